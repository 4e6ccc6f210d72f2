package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * The stub server's blessing calls: blessings (users' and official activities), blesses, the
 * blessing categories with each user's AllowActions bits (2 publish, 4 bless, 32 delete), counts
 * and the upload of blessing images. Lists page by a cursor: the id below which the next rows
 * start, 2147483647 for the first page. Writes answer {errorCode, contents}; errorCode 16 tells
 * a user whose phone is not verified. Categories and official activities start from stubs/data.
 */
class BlessingApi {
    static final int PUBLISH = 2, BLESS = 4, DELETE = 32;
    /** Blessings of this category are the "important" ones the index carousel shows. */
    static final int IMPORTANT_CATEGORY = 11, IMPORTANT_COUNT = 3;

    static class Blessing {
        int id, category, stat;
        String message, images, userId, title;
        boolean official;
        long created;
    }

    static class Bless {
        int id, blessingId;
        String userId, images, message;
        boolean blessedByOfficial;
        long created;
    }

    private static final Gson WITH_NULLS = new GsonBuilder().serializeNulls().create();
    static final Map<Integer, Blessing> BLESSINGS = new ConcurrentHashMap<>();
    static final Map<Integer, Bless> BLESSES = new ConcurrentHashMap<>();
    static final List<JsonObject> CATEGORIES = new ArrayList<>();
    private static int nextBlessingId = 1, nextBlessId = 1;
    /** The official account (stubs/data/official_account.json): it publishes the activities and puts the master mark. */
    static final String OFFICIAL;

    static {
        JsonObject account = JsonParser.parseString(new String(dataFile("official_account.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        OFFICIAL = Accounts.addUser(account.get("UserName").getAsString(), account.get("Password").getAsString(), true);
        for (JsonElement e : readData("blessing_categories.json")) CATEGORIES.add(e.getAsJsonObject());
        for (JsonElement e : readData("official_activities.json")) {
            JsonObject o = e.getAsJsonObject();
            Blessing b = new Blessing();
            b.id = o.get("BlessingId").getAsInt();
            b.title = o.get("Title").getAsString();
            b.message = o.get("Message").getAsString();
            b.images = o.get("Images").getAsString();
            Images.putPath(b.images, dataFile(o.get("File").getAsString()));
            b.category = o.get("BlessingCategory").getAsInt();
            b.userId = OFFICIAL;
            b.official = true;
            b.created = parse(iso(), o.get("CreateDateTime").getAsString());
            BLESSINGS.put(b.id, b);
            nextBlessingId = Math.max(nextBlessingId, b.id + 1);
        }
    }

    private static JsonArray readData(String name) {
        return JsonParser.parseString(new String(dataFile(name), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static byte[] dataFile(String name) {
        try {
            return Files.readAllBytes(new File("stubs/data", name).toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stubs/data/" + name, e);
        }
    }

    static void register(StubServer s) {
        s.route("GET", "806 /api/BlessingCategories/UserId/([^/]*)", (req, m) -> send(req, categories(user(m.group(1)))));
        s.route("GET", "806 /api/BlessingCategories", (req, m) -> send(req, categories(null)));
        s.route("GET", "806 /api/Blessings/Official//UserId/([^/]*)", (req, m) ->
                send(req, list(user(m.group(1)), true, null, Integer.MAX_VALUE, Integer.MAX_VALUE)));
        s.route("GET", "806 /api/Blessings/Official/Page/(\\d+)/Size/(\\d+)/UserId/([^/]*)", BlessingApi::officialPage);
        s.route("GET", "806 /api/Blessings/Important/UserId/([^/]*)", (req, m) ->
                send(req, list(user(m.group(1)), false, IMPORTANT_CATEGORY, Integer.MAX_VALUE, IMPORTANT_COUNT)));
        s.route("GET", "806 /api/Blessings/Ref/(\\d+)/Size/(\\d+)(?:/Category/(\\d+))?/UserId/([^/]*)", (req, m) ->
                send(req, list(user(m.group(4)), false, m.group(3) == null ? null : Integer.valueOf(m.group(3)),
                        Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)))));
        s.route("GET", "806 /api/Blessings/V2/(\\d+)", BlessingApi::detail);
        s.route("POST", "806 /api/Blessings/V2", BlessingApi::publish);
        s.route("PUT", "806 /api/Blessings/V2", BlessingApi::change);
        s.route("POST", "806 /api/Blessings/UploadImage", BlessingApi::upload);
        s.route("POST", "806 /api/Blesses/V2", BlessingApi::bless);
        s.route("GET", "806 /api/Blesses/BlessId/(\\d+)/UserId/([^/]*)", (req, m) -> {
            Bless bless = blessOf(Integer.parseInt(m.group(1)), user(m.group(2)));
            req.status(200, String.valueOf(bless == null ? 0 : bless.id));
        });
        s.route("GET", "806 /api/Blesses/BlessCount/(\\d+)", (req, m) ->
                req.status(200, String.valueOf(count(Integer.parseInt(m.group(1))))));
        s.route("GET", "806 /api/Blesses/Blessings/(\\d+)/RefBlessId/(\\d+)/Size/(\\d+)", BlessingApi::participants);
        s.route("GET", "806 /api/Blesses/Cancel/(\\d+)", (req, m) -> {
            Bless bless = BLESSES.get(Integer.parseInt(m.group(1)));
            String userId = Accounts.userOf(req);
            if (bless != null && bless.userId.equals(userId)) BLESSES.remove(bless.id);
            req.status(bless != null && bless.userId.equals(userId) ? 200 : 404, "");
        });
    }

    /** A user id from a path: null for "null" or an id no account has. */
    private static String user(String pathId) {
        return Accounts.nameOf(pathId) == null ? null : pathId;
    }

    /** The AllowActions bits the user has in a category: none for a guest. */
    static int allowActions(String userId, int category) {
        if (userId == null) return 0;
        for (JsonObject c : CATEGORIES) {
            if (c.get("BlessingCategoryId").getAsInt() == category) return c.get("AllowActions").getAsInt();
        }
        return 0;
    }

    private static JsonArray categories(String userId) {
        JsonArray array = new JsonArray();
        for (JsonObject c : CATEGORIES) {
            JsonObject o = c.deepCopy();
            o.addProperty("AllowActions", allowActions(userId, c.get("BlessingCategoryId").getAsInt()));
            array.add(o);
        }
        return array;
    }

    /** Newest first: the blessings below the cursor, of one kind and (when given) one category. */
    private static List<Blessing> select(boolean official, Integer category, int ref, int size) {
        List<Blessing> rows = new ArrayList<>();
        for (Blessing b : BLESSINGS.values()) {
            if (b.official == official && b.stat == 0 && b.id < ref && (category == null || b.category == category)) rows.add(b);
        }
        rows.sort((a, b) -> b.id - a.id);
        return rows.subList(0, Math.min(size, rows.size()));
    }

    private static JsonArray list(String userId, boolean official, Integer category, int ref, int size) {
        JsonArray array = new JsonArray();
        for (Blessing b : select(official, category, ref, size)) array.add(toJson(b, userId, iso()));
        return array;
    }

    private static void officialPage(Req req, Matcher m) throws Exception {
        int page = Integer.parseInt(m.group(1)), size = Integer.parseInt(m.group(2));
        List<Blessing> all = select(true, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            JsonObject o = toJson(all.get(i), user(m.group(3)), iso());
            o.addProperty("Title", all.get(i).title);
            array.add(o);
        }
        send(req, array);
    }

    private static void detail(Req req, Matcher m) throws Exception {
        Blessing b = BLESSINGS.get(Integer.parseInt(m.group(1)));
        if (b == null) {
            req.result(1, "加持不存在", null);
            return;
        }
        JsonObject o = new JsonObject();
        o.add("reference", toJson(b, Accounts.userOf(req), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
        send(req, o);
    }

    static JsonObject toJson(Blessing b, String userId, SimpleDateFormat dates) {
        JsonObject o = new JsonObject();
        o.addProperty("BlessingId", b.id);
        o.addProperty("Message", b.message);
        o.addProperty("Images", b.images);
        o.addProperty("UserId", b.userId);
        o.addProperty("CreateDateTime", dates.format(new Date(b.created)));
        o.addProperty("BlessingCategory", b.category);
        o.addProperty("BlessedByOfficial", false);
        o.addProperty("isOfficial", b.official);
        o.addProperty("Count", count(b.id));
        o.addProperty("Stat", b.stat);
        String name = Accounts.nameOf(b.userId);
        o.addProperty("PublishByUserName", name != null ? name : "官方");
        o.addProperty("BlessedByUser", blessOf(b.id, userId) != null);
        return o;
    }

    /**
     * The writer of a write request, or null once answered: 401 without a valid token, errorCode
     * 16 for a phone not verified, 1 without the category's permission bit.
     */
    private static String writer(Req req, int category, int action) throws Exception {
        Accounts.User user = Accounts.requireUser(req);
        if (user == null) return null;
        if (!Accounts.isPhoneVerified(user.id)) {
            req.result(16, "请先完成实名认证", null);
            return null;
        }
        if ((allowActions(user.id, category) & action) == 0) {
            req.result(1, "对不起，您尚无此权限", null);
            return null;
        }
        return user.id;
    }

    private static void publish(Req req, Matcher m) throws Exception {
        JsonObject body = req.json();
        int category = body.has("BlessingCategory") ? body.get("BlessingCategory").getAsInt() : 0;
        String userId = writer(req, category, PUBLISH);
        if (userId == null) return;
        String message = text(body, "Message"), images = text(body, "Images");
        if (message != null && message.length() > 2000) {
            req.result(1, "内容不能超过2000字", null);
            return;
        }
        Blessing b = new Blessing();
        synchronized (BlessingApi.class) {
            b.id = nextBlessingId++;
        }
        b.category = category;
        b.message = message;
        b.images = images == null || images.isEmpty() ? null : images.replaceAll("\\|+$", "");
        b.userId = userId;
        b.created = System.currentTimeMillis();
        BLESSINGS.put(b.id, b);
        req.result(0, "发表成功", null);
    }

    /** Changes a blessing's state; Stat 1 hides it (the app's delete). Only its writer may. */
    private static void change(Req req, Matcher m) throws Exception {
        JsonObject body = req.json();
        Blessing b = BLESSINGS.get(body.get("BlessingId").getAsInt());
        String userId = b == null ? null : writer(req, b.category, DELETE);
        if (b == null || userId == null) {
            if (!req.answered) req.result(1, "加持不存在", null);
            return;
        }
        if (!b.userId.equals(userId)) {
            req.result(1, "对不起，您尚无此权限", null);
            return;
        }
        b.stat = body.get("Stat").getAsInt();
        req.result(0, "删除成功", null);
    }

    /**
     * A bless: a user's bless of a blessing (once each), a participation in an official activity
     * (with Images), or the master mark its publisher puts on a participant's bless (BlessId of
     * that bless, no message).
     */
    private static void bless(Req req, Matcher m) throws Exception {
        JsonObject body = req.json();
        Blessing b = BLESSINGS.get(body.get("BlessingId").getAsInt());
        String userId = b == null ? null : writer(req, b.category, BLESS);
        if (b == null || userId == null) {
            if (!req.answered) req.result(1, "加持不存在", null);
            return;
        }
        Bless marked = BLESSES.get(body.has("BlessId") ? body.get("BlessId").getAsInt() : 0);
        if (marked != null && marked.blessingId == b.id && text(body, "BlessingMessage") == null) {
            if (!b.userId.equals(userId)) {
                req.result(1, "对不起，您尚无此权限", null);
                return;
            }
            marked.blessedByOfficial = true;
            req.result(0, "已标记", null);
            return;
        }
        if (blessOf(b.id, userId) != null) {
            req.result(1, b.official ? "您已参与此活动" : "您已加持过了", null);
            return;
        }
        Bless bless = new Bless();
        synchronized (BlessingApi.class) {
            bless.id = nextBlessId++;
        }
        bless.blessingId = b.id;
        bless.userId = userId;
        bless.images = text(body, "Images");
        bless.message = text(body, "BlessingMessage");
        bless.created = System.currentTimeMillis();
        BLESSES.put(bless.id, bless);
        req.result(0, b.official ? "参与成功" : "加持成功", null);
    }

    /** Newest first: the blesses of an official activity below the cursor that carry a photo. */
    private static void participants(Req req, Matcher m) throws Exception {
        int blessingId = Integer.parseInt(m.group(1)), ref = Integer.parseInt(m.group(2));
        List<Bless> rows = new ArrayList<>();
        for (Bless bless : BLESSES.values()) {
            if (bless.blessingId == blessingId && bless.id < ref && bless.images != null) rows.add(bless);
        }
        rows.sort((a, b) -> b.id - a.id);
        JsonArray array = new JsonArray();
        for (Bless bless : rows.subList(0, Math.min(Integer.parseInt(m.group(3)), rows.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("BlessId", bless.id);
            o.addProperty("BlessingId", bless.blessingId);
            o.addProperty("UserId", bless.userId);
            o.addProperty("Images", bless.images);
            o.addProperty("BlessedByUserName", Accounts.nameOf(bless.userId));
            o.addProperty("BlessDatetime", iso().format(new Date(bless.created)));
            o.addProperty("BlessingMessage", bless.message);
            o.addProperty("BlessedByOfficial", bless.blessedByOfficial);
            array.add(o);
        }
        send(req, array);
    }

    /** Stores an uploaded picture; the reply is its path as a JSON string. */
    private static void upload(Req req, Matcher m) throws Exception {
        if (Accounts.requireUser(req) == null) return;
        JsonObject body = req.json();
        byte[] data = Base64.getMimeDecoder().decode(body.get("base64stream").getAsString());
        String path = "/upload/blessing/" + java.util.UUID.randomUUID() + ".jpg";
        Images.putPath(path, data);
        req.json(Req.GSON.toJson(path));
    }

    static Bless blessOf(int blessingId, String userId) {
        for (Bless bless : BLESSES.values()) {
            if (bless.blessingId == blessingId && bless.userId.equals(userId)) return bless;
        }
        return null;
    }

    static int count(int blessingId) {
        int n = 0;
        for (Bless bless : BLESSES.values()) if (bless.blessingId == blessingId) n++;
        return n;
    }

    /** Answers JSON keeping null members (the app reads "Images" even when a blessing has none). */
    private static void send(Req req, JsonElement json) throws java.io.IOException {
        req.json(WITH_NULLS.toJson(json));
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static SimpleDateFormat iso() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static long parse(SimpleDateFormat format, String text) {
        try {
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(text, e);
        }
    }
}
