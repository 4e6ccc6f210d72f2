package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;

/**
 * The stub server's calls of the Me tab: a user's own lists, read from the other areas' stores
 * (AnswerApi's posts, favourites and reads; BlessingApi's blessings and blesses), newest first
 * below the cursor Ref (2147483647 for the first page); deleting a user's own blessing; and the
 * feedback categories (stubs/data/feedback_categories.txt, one a line, an asmx ArrayOfString).
 */
public class MineApi {
    static void register(StubServer s) {
        s.route("GET", "802 /service/sq/feedback.asmx/getFeedBackCategories", (req, m) -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<ArrayOfString xmlns=\"http://tempuri.org/\">");
            for (String line : Files.readAllLines(new File("stubs/data/feedback_categories.txt").toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) xml.append("<string>").append(line.trim()).append("</string>");
            }
            req.send(200, "text/xml; charset=utf-8", xml.append("</ArrayOfString>").toString().getBytes(StandardCharsets.UTF_8));
        });
        s.route("GET", "806 /api/ForumPosts/MyPosts/Ref/(\\d+)/Size/(\\d+)/Category/\\d+", (req, m) -> myPosts(req, m, true));
        s.route("GET", "806 /api/ForumPosts/MyReplies/Ref/(\\d+)/Size/(\\d+)/Category/\\d+", (req, m) -> myPosts(req, m, false));
        s.route("GET", "806 /api/ForumPostFavorites/MyFavorites/Ref/(\\d+)/Size/(\\d+)/Category/\\d+", MineApi::myFavorites);
        s.route("GET", "806 /api/ForumPostReads/MyReads/Ref/(\\d+)/Size/(\\d+)/Category/\\d+", MineApi::myReads);
        s.route("GET", "806 /api/Blessings/UserId/([^/]+)/RefBlessingId/(\\d+)/Size/(\\d+)", MineApi::myBlessings);
        s.route("PUT", "806 /api/Blessings/Delete/(\\d+)/UserId/([^/]+)", MineApi::deleteBlessing);
        s.route("GET", "806 /api/Blessings/Official/UserId/([^/]*)", (req, m) -> {
            JsonArray array = new JsonArray();
            for (BlessingApi.Blessing b : blessings(b -> b.official, Integer.MAX_VALUE, Integer.MAX_VALUE)) {
                array.add(BlessingApi.toJson(b, Accounts.userOf(req), BlessingApi.iso()));
            }
            req.json(array);
        });
        s.route("GET", "806 /api/Blesses/UserId/([^/]+)/Ref/(\\d+)/Size/(\\d+)", MineApi::myBlesses);
    }

    /** The token user's questions (mine) or answers (replies), without the deleted ones. */
    private static void myPosts(Req req, Matcher m, boolean questions) throws Exception {
        String user = AnswerApi.signedIn(req);
        if (user == null) return;
        int ref = Integer.parseInt(m.group(1)), size = Integer.parseInt(m.group(2));
        JsonArray array = new JsonArray();
        synchronized (AnswerApi.class) {
            for (int i = AnswerApi.POSTS.size() - 1; i >= 0 && array.size() < size; i--) {
                AnswerApi.Post p = AnswerApi.POSTS.get(i);
                if (!user.equals(p.userId) || p.id >= ref || p.status == 2 || (p.followId == 0) != questions) continue;
                JsonObject o = AnswerApi.toJson(p, user);
                o.addProperty("RowNumber", array.size() + 1);
                if (!questions) {
                    // a reply opens its question: it is gone when the question is
                    AnswerApi.Post q = AnswerApi.question(p);
                    o.addProperty("Status", q == null ? 2 : Math.max(p.status, q.status));
                    int favorites = 0;
                    for (AnswerApi.Favorite f : AnswerApi.FAVORITES) if (!f.cancelled && f.postId == p.id) favorites++;
                    o.addProperty("FavoriteCount", favorites);
                }
                array.add(o);
            }
        }
        req.json(array);
    }

    private static void myFavorites(Req req, Matcher m) throws Exception {
        String user = AnswerApi.signedIn(req);
        if (user == null) return;
        int ref = Integer.parseInt(m.group(1)), size = Integer.parseInt(m.group(2));
        JsonArray array = new JsonArray();
        synchronized (AnswerApi.class) {
            for (int i = AnswerApi.FAVORITES.size() - 1; i >= 0 && array.size() < size; i--) {
                AnswerApi.Favorite f = AnswerApi.FAVORITES.get(i);
                AnswerApi.Post p = AnswerApi.post(f.postId);
                if (f.cancelled || !user.equals(f.userId) || f.id >= ref || p == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("ForumPostfavoriteId", f.id);
                o.addProperty("PostId", p.id);
                o.addProperty("Levels", 0);
                o.addProperty("UserId", user);
                o.addProperty("Date", f.date);
                o.addProperty("Anonymous", false);
                o.addProperty("Public", true);
                o.addProperty("Subject", p.subject);
                o.addProperty("PostOwnerId", p.userId);
                o.addProperty("PostOwnerUserName", p.userName);
                o.addProperty("Status", p.status);
                o.addProperty("FollowId", p.followId);
                o.addProperty("MainCategoryId", p.categoryId);
                array.add(o);
            }
        }
        req.json(array);
    }

    /** The posts the token user opened, each once (at its latest read). */
    private static void myReads(Req req, Matcher m) throws Exception {
        String user = AnswerApi.signedIn(req);
        if (user == null) return;
        int ref = Integer.parseInt(m.group(1)), size = Integer.parseInt(m.group(2));
        JsonArray array = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        synchronized (AnswerApi.class) {
            for (int i = AnswerApi.READS.size() - 1; i >= 0 && array.size() < size; i--) {
                AnswerApi.Read r = AnswerApi.READS.get(i);
                if (!user.equals(r.userId) || seen.contains(r.postId)) continue;
                seen.add(r.postId);
                AnswerApi.Post p = AnswerApi.post(r.postId);
                if (r.id >= ref || p == null || !AnswerApi.visible(p, user)) continue;
                JsonObject o = AnswerApi.toJson(p, user);
                o.add("PostId", o.remove("ForumPostId"));
                o.addProperty("ForumPostReadId", r.id);
                o.addProperty("RowNumber", array.size() + 1);
                array.add(o);
            }
        }
        req.json(array);
    }

    private static void myBlessings(Req req, Matcher m) throws Exception {
        String owner = m.group(1);
        JsonArray array = new JsonArray();
        for (BlessingApi.Blessing b : blessings(b -> !b.official && b.stat == 0 && b.userId.equals(owner),
                Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))) {
            array.add(BlessingApi.toJson(b, Accounts.userOf(req), BlessingApi.iso()));
        }
        req.json(array);
    }

    /** Hides the token user's own blessing; the answer is the blessing (it holds "BlessingId"). */
    private static void deleteBlessing(Req req, Matcher m) throws Exception {
        Accounts.User user = Accounts.requireUser(req);
        if (user == null) return;
        BlessingApi.Blessing b = BlessingApi.BLESSINGS.get(Integer.parseInt(m.group(1)));
        if (b == null || b.official || !b.userId.equals(user.id)) {
            req.result(1, "加持不存在", null);
            return;
        }
        b.stat = 1;
        req.json(BlessingApi.toJson(b, user.id, BlessingApi.iso()));
    }

    /** The blesses a user made, each with the blessing it joined. */
    private static void myBlesses(Req req, Matcher m) throws Exception {
        String user = m.group(1);
        int ref = Integer.parseInt(m.group(2)), size = Integer.parseInt(m.group(3));
        List<BlessingApi.Bless> rows = new ArrayList<>();
        for (BlessingApi.Bless bless : BlessingApi.BLESSES.values()) {
            BlessingApi.Blessing b = BlessingApi.BLESSINGS.get(bless.blessingId);
            if (bless.userId.equals(user) && bless.id < ref && b != null && b.stat == 0) rows.add(bless);
        }
        rows.sort((a, b) -> b.id - a.id);
        JsonArray array = new JsonArray();
        for (BlessingApi.Bless bless : rows.subList(0, Math.min(size, rows.size()))) {
            BlessingApi.Blessing b = BlessingApi.BLESSINGS.get(bless.blessingId);
            JsonObject o = new JsonObject();
            o.addProperty("BlessId", bless.id);
            o.addProperty("BlessingId", b.id);
            o.addProperty("BlessingMessage", b.message);
            o.addProperty("Images", bless.images);
            o.addProperty("Title", b.title);
            o.addProperty("BlessingUserName", b.official ? "官方" : Accounts.nameOf(b.userId));
            o.addProperty("UserId", b.userId);
            o.addProperty("BlessDatetime", BlessingApi.iso().format(new Date(bless.created)));
            o.addProperty("BlessingImages", b.images);
            o.addProperty("BlessedByOfficial", bless.blessedByOfficial);
            o.addProperty("BlessingCount", BlessingApi.count(b.id));
            o.addProperty("Count", BlessingApi.count(b.id));
            array.add(o);
        }
        req.json(array);
    }

    private static List<BlessingApi.Blessing> blessings(Predicate<BlessingApi.Blessing> which, int ref, int size) {
        List<BlessingApi.Blessing> rows = new ArrayList<>();
        for (BlessingApi.Blessing b : BlessingApi.BLESSINGS.values()) if (b.id < ref && which.test(b)) rows.add(b);
        rows.sort((a, b) -> b.id - a.id);
        return rows.subList(0, Math.min(size, rows.size()));
    }
}
