package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The stub server's answer (Q&A) calls: the categories (starting data in stubs/data), the questions
 * and answers users post (ForumPosts), their favourites and the read history of each user. State
 * is kept in memory. Permission is a per-caller bit mask: 2 reply (any signed-in user), 4 edit and
 * 8 delete (the post's author), 32 shield (the author of the question, over it and its answers).
 * Status 0 normal, 1 shielded, 2 deleted; a post of status 1 or 2 shows only to who may undo it.
 */
class AnswerApi {

    static class Post {
        int id, followId, categoryId, status, readCount;
        String userId, userName, date, subject, body, images, keywords;
    }

    static class Favorite {
        int id, postId;
        String userId, date;
        boolean cancelled;
    }

    static class Read {
        int id, postId;
        String userId, date;
    }

    static final List<Post> POSTS = new ArrayList<>();
    static final List<Favorite> FAVORITES = new ArrayList<>();
    static final List<Read> READS = new ArrayList<>();
    static JsonArray categories;

    static void register(StubServer s) {
        s.route("GET", "806 /api/ForumPostCategories", (req, m) -> req.json(categories()));
        s.route("GET", "806 /api/ForumPosts/Ref/(-?\\d+)/Size/(\\d+)/Category/(\\d+)", (req, m) ->
                req.json(questions(Accounts.userOf(req), null, Integer.parseInt(m.group(1)),
                        Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))));
        s.route("GET", "806 /api/ForumPosts/Search/([^/]*)/Ref/(-?\\d+)/Size/(\\d+)/Category/(\\d+)", (req, m) -> {
            int ref = Integer.parseInt(m.group(2));
            req.json(questions(Accounts.userOf(req), URLDecoder.decode(m.group(1), "UTF-8"),
                    ref == 0 ? Integer.MAX_VALUE : ref, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))));
        });
        s.route("GET", "806 /api/ForumPosts/Post/(\\d+)/Floor/(\\d+)/Size/(\\d+)", (req, m) ->
                req.json(thread(Accounts.userOf(req), Integer.parseInt(m.group(1)),
                        Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))));
        s.route("POST", "806 /api/ForumPosts/V2", AnswerApi::publish);
        s.route("PUT", "806 /api/ForumPosts", AnswerApi::edit);
        s.route("PUT", "806 /api/ForumPosts/(\\d+)/Status/([012])", AnswerApi::status);
        s.route("POST", "806 /api/ForumPostFavorites", AnswerApi::favorite);
        s.route("PUT", "806 /api/ForumPostFavorites/(\\d+)", AnswerApi::cancelFavorite);
    }

    static synchronized JsonArray categories() throws IOException {
        if (categories == null) {
            try (Reader r = new InputStreamReader(new FileInputStream("stubs/data/answer_categories.json"),
                    StandardCharsets.UTF_8)) {
                categories = JsonParser.parseReader(r).getAsJsonArray();
            }
        }
        return categories;
    }

    static synchronized Post post(int id) {
        for (Post p : POSTS) if (p.id == id) return p;
        return null;
    }

    static Post question(Post p) {
        return p.followId == 0 ? p : post(p.followId);
    }

    static int permission(Post p, String user) {
        if (user == null) return 0;
        int bits = 2;
        if (user.equals(p.userId)) bits |= 4 | 8;
        Post q = question(p);
        if (q != null && user.equals(q.userId)) bits |= 32;
        return bits;
    }

    static boolean visible(Post p, String user) {
        return p.status == 0 || (p.status == 1 && (permission(p, user) & 32) != 0)
                || (p.status == 2 && (permission(p, user) & 8) != 0);
    }

    static synchronized int favoriteOf(String user, int postId) {
        for (Favorite f : FAVORITES)
            if (!f.cancelled && f.postId == postId && f.userId.equals(user)) return f.id;
        return 0;
    }

    static synchronized boolean hasRead(String user, int postId) {
        for (Read r : READS) if (r.postId == postId && r.userId.equals(user)) return true;
        return false;
    }

    /** A post as the app reads it, with the caller's permission, favourite and read marks. */
    static synchronized JsonObject toJson(Post p, String user) {
        JsonObject o = new JsonObject();
        o.addProperty("ForumPostId", p.id);
        o.addProperty("FollowId", p.followId);
        o.addProperty("MainCategoryId", p.categoryId);
        o.addProperty("UserId", p.userId);
        o.addProperty("UserName", p.userName);
        if (p.images != null) o.addProperty("Images", p.images);
        o.addProperty("Levels", 0);
        o.addProperty("Date", p.date);
        o.addProperty("Status", p.status);
        o.addProperty("Permission", permission(p, user));
        o.addProperty("ReadCount", p.readCount);
        o.addProperty("VoteCount", 0);
        o.addProperty("Priority", 0);
        o.addProperty("IsTop", false);
        o.addProperty("IsHot", false);
        o.addProperty("Subject", p.subject);
        o.addProperty("Body", p.body);
        o.addProperty("FloorNumber", p.followId == 0 ? 0 : floorOf(p));
        if (p.keywords != null) o.addProperty("Keywords", p.keywords);
        int replies = 0;
        for (Post a : POSTS) if (a.followId == p.id && a.status == 0) replies++;
        o.addProperty("ReplyCount", replies);
        o.addProperty("isFavorite", user == null ? 0 : favoriteOf(user, p.id));
        o.addProperty("isRead", user != null && hasRead(user, p.id) ? 1 : 0);
        return o;
    }

    static synchronized int floorOf(Post answer) {
        int floor = 0;
        for (Post a : POSTS) {
            if (a.followId == answer.followId) floor++;
            if (a == answer) break;
        }
        return floor;
    }

    /** Questions newest first below the cursor, of one category (0: all), matching the key word. */
    static synchronized JsonArray questions(String user, String keyword, int ref, int size, int category) {
        JsonArray out = new JsonArray();
        for (int i = POSTS.size() - 1; i >= 0 && out.size() < size; i--) {
            Post p = POSTS.get(i);
            if (p.followId != 0 || p.id >= ref || !visible(p, user)) continue;
            if (category != 0 && p.categoryId != category) continue;
            if (keyword != null && !(p.subject + "\n" + p.body).toLowerCase().contains(keyword.toLowerCase())) continue;
            out.add(toJson(p, user));
        }
        for (int i = 0; i < out.size(); i++) out.get(i).getAsJsonObject().addProperty("RowNumber", i + 1);
        return out;
    }

    /** The question, then its answers after the given floor; counts the caller's read. */
    static synchronized JsonArray thread(String user, int id, int floor, int size) {
        JsonArray out = new JsonArray();
        Post q = post(id);
        if (q != null) q = question(q); // an answer's id (My replies) opens its question's thread
        if (q == null || !visible(q, user)) return out;
        id = q.id;
        if (floor == 0) {
            q.readCount++;
            if (user != null) {
                Read r = new Read();
                r.id = READS.size() + 1;
                r.postId = id;
                r.userId = user;
                r.date = now();
                READS.add(r);
            }
        }
        out.add(toJson(q, user));
        int n = 0;
        for (Post a : POSTS) {
            if (a.followId != id || !visible(a, user) || floorOf(a) <= floor) continue;
            if (n++ == size) break;
            out.add(toJson(a, user));
        }
        return out;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean knownCategory(int id) throws IOException {
        for (JsonElement c : categories())
            if (c.getAsJsonObject().get("ForumPostCategoryId").getAsInt() == id) return true;
        return false;
    }

    /** The caller's user id; without a valid token answers 401 and gives null. */
    static String signedIn(Req req) throws IOException {
        String user = Accounts.userOf(req);
        if (user == null) req.status(401, "Authorization has been denied for this request.");
        return user;
    }

    /** Publishes a question (FollowId 0) or an answer to the question FollowId. */
    static void publish(Req req, java.util.regex.Matcher m) throws IOException {
        String user = signedIn(req);
        if (user == null) return;
        if (!Accounts.isPhoneVerified(user)) {
            req.result(16, "请先完成实名认证", null);
            return;
        }
        JsonObject b = req.json();
        String subject = text(b, "Subject"), body = text(b, "Body");
        if ((subject == null || subject.trim().isEmpty()) && (body == null || body.trim().isEmpty())) {
            req.result(1, "题目和内容不能为空", null);
            return;
        }
        int followId = b.has("FollowId") ? b.get("FollowId").getAsInt() : 0;
        synchronized (AnswerApi.class) {
            Post p = new Post();
            if (followId != 0) {
                Post q = post(followId);
                if (q == null || q.followId != 0 || q.status == 2) {
                    req.result(1, "问题不存在或已被删除", null);
                    return;
                }
                p.categoryId = q.categoryId;
            } else {
                p.categoryId = b.has("MainCategoryId") ? b.get("MainCategoryId").getAsInt() : 0;
                if (!knownCategory(p.categoryId)) {
                    req.result(1, "分类不存在", null);
                    return;
                }
            }
            p.id = POSTS.isEmpty() ? 1 : POSTS.get(POSTS.size() - 1).id + 1;
            p.followId = followId;
            p.userId = user;
            p.userName = Accounts.nameOf(user) == null ? user : Accounts.nameOf(user);
            p.date = now();
            p.subject = subject == null ? "" : subject;
            p.body = body == null ? "" : body;
            p.images = text(b, "Images");
            p.keywords = text(b, "Keywords");
            POSTS.add(p);
            req.result(0, followId == 0 ? "发表成功" : "回复成功", String.valueOf(p.id));
        }
    }

    /** Edits the subject, body, pictures (and, for a question, the category) of a post. */
    static void edit(Req req, java.util.regex.Matcher m) throws IOException {
        String user = signedIn(req);
        if (user == null) return;
        JsonObject b = req.json();
        synchronized (AnswerApi.class) {
            Post p = b.has("ForumPostId") ? post(b.get("ForumPostId").getAsInt()) : null;
            if (p == null || (permission(p, user) & 4) == 0) {
                req.result(1, "对不起，您尚无此权限", null);
                return;
            }
            if (p.followId == 0 && b.has("MainCategoryId")) {
                int category = b.get("MainCategoryId").getAsInt();
                if (!knownCategory(category)) {
                    req.result(1, "分类不存在", null);
                    return;
                }
                p.categoryId = category;
            }
            if (text(b, "Subject") != null) p.subject = text(b, "Subject");
            if (text(b, "Body") != null) p.body = text(b, "Body");
            p.images = text(b, "Images");
            req.result(0, "修改成功", String.valueOf(p.id));
        }
    }

    /** Shields (1), deletes (2) or restores (0) a post: shielding needs bit 32, deleting bit 8. */
    static void status(Req req, java.util.regex.Matcher m) throws IOException {
        String user = signedIn(req);
        if (user == null) return;
        int status = Integer.parseInt(m.group(2));
        synchronized (AnswerApi.class) {
            Post p = post(Integer.parseInt(m.group(1)));
            int from = p == null ? 0 : p.status;
            int need = status == 2 || (status == 0 && from == 2) ? 8 : 32;
            if (p == null || (permission(p, user) & need) == 0) {
                req.result(1, "对不起，您尚无此权限", null);
                return;
            }
            p.status = status;
            req.result(0, status == 0 ? "已恢复" : status == 1 ? "已屏蔽" : "已删除", null);
        }
    }

    static void favorite(Req req, java.util.regex.Matcher m) throws IOException {
        String user = signedIn(req);
        if (user == null) return;
        JsonObject b = req.json();
        synchronized (AnswerApi.class) {
            Post p = b.has("PostId") ? post(b.get("PostId").getAsInt()) : null;
            if (p == null || !visible(p, user)) {
                req.result(1, "帖子不存在", null);
                return;
            }
            int existing = favoriteOf(user, p.id);
            if (existing != 0) {
                req.result(0, "已收藏", String.valueOf(existing));
                return;
            }
            Favorite f = new Favorite();
            f.id = FAVORITES.size() + 1;
            f.postId = p.id;
            f.userId = user;
            f.date = now();
            FAVORITES.add(f);
            req.result(0, "收藏成功", String.valueOf(f.id));
        }
    }

    static void cancelFavorite(Req req, java.util.regex.Matcher m) throws IOException {
        String user = signedIn(req);
        if (user == null) return;
        int id = Integer.parseInt(m.group(1));
        synchronized (AnswerApi.class) {
            for (Favorite f : FAVORITES) {
                if (f.id == id && !f.cancelled && f.userId.equals(user)) {
                    f.cancelled = true;
                    req.result(0, "已取消收藏", null);
                    return;
                }
            }
        }
        req.result(1, "收藏不存在", null);
    }
}
