/*
 * Named-key accessors layered on the inherited helpers, so these values live in the "settings"
 * file. The two newInstance methods hand out the preferences and editor held by the application
 * object instead of this class's cached instance.
 */
package com.cyroto.shiqi.util;

import android.content.SharedPreferences;

import com.cyroto.shiqi.application.MyApplication;

public class SharedPreferencesUtils extends SharePreferenceUtil {

	public static SharedPreferences newInstanceSharedPreferences() {
		return MyApplication.getMyApplication().getSharedPreferences();
	}

	public static SharedPreferences.Editor newInstanceEditor() {
		return MyApplication.getMyApplication().getEditor();
	}

	public static String getUUID() {
		return getString("UUID", null);
	}

	public static void putUUID(String uuid) {
		putString("UUID", uuid);
	}

	public static boolean getWeaSwitch() {
		return getBoolean("weaSwitch", false);
	}

	public static void putWeaSwitch(boolean weaSwitch) {
		putBoolean("weaSwitch", weaSwitch);
	}

	public static String getTokenKey() {
		// Returns null until something stores "tokenKey"; no setter for it is defined here.
		return getString("tokenKey", null);
	}

	public static boolean isSucceedToken() {
		return getBoolean("isSucceedToken", false);
	}

	public static void putSucceedToken(boolean isSucceedToken) {
		putBoolean("isSucceedToken", isSucceedToken);
	}
	
	public static void putWallpaperUpdateTime(String date) {
		putString("wallpaperUpdateTime", date);
	}
	
	public static String getWallpaperUpdateTime() {
		// Returns "1970-01-01" before any update time has been stored.
		return getString("wallpaperUpdateTime", "1970-01-01");
	}

}
