package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * The stub server's wallpaper calls, answered from stubs/data/wallpaper: wallpapers.json (the
 * wallpapers and stickers with their content type, sub-categories, date, counts and image file in
 * images/) and categories.json (the sub-categories). Each image goes into the Images store under
 * its NameHash and its Url. Lists hold the items of the asked content types (a bit mask:
 * 1, 2, 4, 8) and sub-category (0: all) dated on or after the asked day, newest first, with the
 * width and height the request asks for (Images/Hash then serves the image at most that size).
 */
class WallpaperApi {
    /** NewestList holds this many items of each content type: one row of the list screen. */
    static final int NEWEST_PER_TYPE = 4;
    static final List<JsonObject> WALLPAPERS = new ArrayList<>();
    static final List<JsonObject> CATEGORIES = new ArrayList<>();

    static {
        try {
            File dir = new File("stubs/data/wallpaper");
            for (JsonElement e : read(new File(dir, "categories.json"))) {
                CATEGORIES.add(e.getAsJsonObject());
            }
            for (JsonElement e : read(new File(dir, "wallpapers.json"))) {
                JsonObject w = e.getAsJsonObject();
                byte[] image = Files.readAllBytes(new File(dir, "images/" + w.get("file").getAsString()).toPath());
                Images.putHash(w.get("NameHash").getAsInt(), image);
                Images.putPath(url(w), image);
                WALLPAPERS.add(w);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/wallpaper", e);
        }
        WALLPAPERS.sort(Comparator.comparing((JsonObject w) -> w.get("created").getAsString()).reversed());
    }

    private static JsonArray read(File file) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static void register(StubServer s) {
        s.route("GET", "806 /api/WallPaper/Categories", (req, m) -> {
            String parent = req.param("reference") == null ? "0" : req.param("reference");
            JsonArray list = new JsonArray();
            for (JsonObject c : CATEGORIES) {
                if (c.get("parent").getAsString().equals(parent)) {
                    JsonObject o = new JsonObject();
                    o.add("id", c.get("id"));
                    o.add("name", c.get("name"));
                    list.add(o);
                }
            }
            req.ok(list);
        });
        s.route("GET", "806 /api/Image/NewestList/width/(\\d+)/height/(\\d+)/type/(\\d+)/category/(\\d+)", (req, m) -> {
            JsonArray list = new JsonArray();
            for (int type = 1; type <= 8; type <<= 1) {
                if ((type & Integer.parseInt(m.group(3))) != 0) {
                    int count = 0;
                    for (JsonObject w : select(type, m.group(4), 0)) {
                        if (count++ < NEWEST_PER_TYPE) {
                            list.add(item(w, m.group(1), m.group(2)));
                        }
                    }
                }
            }
            req.ok(list);
        });
        s.route("GET", "806 /api/Image/(?:ImageList|WallPaperList)/hash/\\d+/updated/([\\d-]+)"
                + "/minw/\\d+/minh/\\d+/maxw/(\\d+)/maxh/(\\d+)/type/(\\d+)/category/(\\d+)", (req, m) -> {
            long since;
            try {
                since = day().parse(m.group(1)).getTime();
            } catch (ParseException e) {
                req.result(1, "日期格式错误", null);
                return;
            }
            JsonArray list = new JsonArray();
            for (JsonObject w : select(Integer.parseInt(m.group(4)), m.group(5), since)) {
                list.add(item(w, m.group(2), m.group(3)));
            }
            req.ok(list);
        });
    }

    /** The items of the content types in the mask and of the sub-category (0: all) since the time. */
    private static List<JsonObject> select(int typeMask, String category, long since) throws ParseException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : WALLPAPERS) {
            boolean inCategory = category.equals("0");
            for (JsonElement c : w.getAsJsonArray("Categories")) {
                inCategory |= c.getAsString().equals(category);
            }
            if ((w.get("type").getAsInt() & typeMask) != 0 && inCategory && created(w) >= since) {
                list.add(w);
            }
        }
        return list;
    }

    /** An item as the app reads it. */
    private static JsonObject item(JsonObject w, String width, String height) throws ParseException {
        JsonObject o = new JsonObject();
        String date = "/Date(" + created(w) + ")/";
        for (String key : new String[]{"ID", "NameHash", "Name", "Description", "Categories", "Labels"}) {
            o.add(key, w.get(key));
        }
        o.addProperty("CreateDateUtc", date);
        o.addProperty("PublishDateUtc", date);
        o.addProperty("Width", Integer.parseInt(width));
        o.addProperty("Height", Integer.parseInt(height));
        o.addProperty("IsPortrait", Integer.parseInt(height) > Integer.parseInt(width));
        o.addProperty("Url", url(w));
        o.addProperty("ThumbUrl", url(w));
        o.addProperty("FullPath", url(w));
        o.addProperty("imageContentsType", w.get("type").getAsInt());
        JsonObject stat = new JsonObject();
        for (String key : new String[]{"Download", "Rate", "Vote"}) {
            stat.add(key, w.get(key));
        }
        o.add("Stat", stat);
        return o;
    }

    private static String url(JsonObject w) {
        return "/images/wallpaper/" + w.get("file").getAsString();
    }

    private static long created(JsonObject w) throws ParseException {
        return day().parse(w.get("created").getAsString()).getTime();
    }

    private static SimpleDateFormat day() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
