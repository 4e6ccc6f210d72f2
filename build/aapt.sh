#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and makes R with
# Debian's aapt over the app's resources and theirs; writes Robolectric's test_config.properties.
set -euo pipefail
base="$1"; t="$base/target"
mkdir -p "$t/aars" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$base/src/main/assets"
res_args=(-S "$base/src/main/res"); pkgs=()
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); dir="$t/aars/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$dir/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" "${res_args[@]}" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.cyroto.shiqi
PROPS
# The helpers copy their databases into the device's data folder, which this host lacks; each build
# starts it empty, as a new install, so that no copy of an older build's database stays.
rm -rf /data/data/com.cyroto.shiqi 2>/dev/null; mkdir -p /data/data/com.cyroto.shiqi 2>/dev/null || true
