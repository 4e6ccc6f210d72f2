/*
 * Robolectric tests for the Me tab's personal lists (the user's questions, replies, favourites,
 * history, and the blessings they published or joined) and for the main screen's tabs. Each test
 * starts the in-process TestServer and seeds it over plain HTTP with call(), both as the signed-in
 * user from signIn and as other accounts from otherUser. It then builds a list activity and waits
 * in list() until its RecyclerView holds the expected row count. Clicked rows are checked by the
 * activity they launch, and deletes are checked both on screen and by asking the server again.
 */
package com.cyroto.shiqi.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.forum.answer.activity.AnswerInfoActivity;
import com.cyroto.shiqi.forum.plus.PlusInfoActivity;
import com.cyroto.shiqi.settings.AboutUsActivity;
import com.cyroto.shiqi.settings.FeedBackActivity;
import com.cyroto.shiqi.user.activity.FavoritesForumActivity;
import com.cyroto.shiqi.user.activity.HistoryScanActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.user.activity.MyAnswerActivity;
import com.cyroto.shiqi.user.activity.MyBlessesActivity;
import com.cyroto.shiqi.user.activity.MyBlessingActivity;
import com.cyroto.shiqi.user.activity.MyForumsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.Accounts;

import static com.cyroto.shiqi.user.LoginTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeListsTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any call() or activity, because both send their requests
        // to this server.
        TestServer.start();
    }

    /** Another client's call to the API (what users post in the forum), with the given token. */
    private static String call(String method, String path, String bearer, String json) throws Exception {
        // The screens' lists show what is posted here, so this address must be the one the screens
        // load from.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:806" + path).openConnection();
        c.setRequestMethod(method);
        // A null bearer sends the request with no login, as the public blessing listing in
        // blessing() does.
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        // Output and the JSON content type are set only when there is a body; without one the
        // request carries none.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection throws an IOException here on an error status, so a refused call fails
        // the test instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // Copies 4096-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        // Decoded as UTF-8 so that Chinese subjects and messages in the reply can be matched.
        return body.toString("UTF-8");
    }

    /** A user signed in on the phone as the login keeps it; returns the bearer token. */
    private static String signIn(String name) {
        String id = Accounts.addUser(name, "secret1", true);
        String tokenKey = Accounts.issueToken(id);
        // Writes the same preference keys a login leaves behind: userInfo as "id,name", the
        // username, and the whole issued token string.
        prefs().edit().putString("userInfo", id + "," + name).putString("username", name)
                .putString("tokenKey", tokenKey).commit();
        // The issued token is comma-separated and its first field is the bearer value; for example
        // a token "abc,xyz" gives "abc".
        return tokenKey.split(",")[0];
    }

    private static String otherUser(String name) {
        // Registers another account without touching the phone's preferences, so the signed-in
        // user stays the one from signIn.
        return Accounts.issueToken(Accounts.addUser(name, "secret1", true)).split(",")[0];
    }

    private static int question(String bearer, String subject) throws Exception {
        String answer = call("POST", "/api/ForumPosts/V2", bearer,
                "{\"Subject\":\"" + subject + "\",\"Body\":\"正文\",\"MainCategoryId\":1}");
        // Keeps only the digits of the reply's reference field; if the reply lacks that field,
        // replaceAll leaves the text unchanged and parseInt throws, failing the test.
        return Integer.parseInt(answer.replaceAll(".*\"reference\":\"(\\d+)\".*", "$1"));
    }

    /** Publishes a blessing as the user; returns its id. */
    private static String blessing(String bearer, String message) throws Exception {
        // The publish reply is ignored; the new id is found by reading the anonymous listing back.
        call("POST", "/api/Blessings/V2", bearer, "{\"Message\":\"" + message + "\",\"BlessingCategory\":1}");
        // Takes the BlessingId directly followed by this exact message, so each message must be
        // unique among listed blessings; with no match the whole body comes back.
        return call("GET", "/api/Blessings/Ref/2147483647/Size/10/UserId/null", null, null)
                .replaceAll(".*\"BlessingId\":(\\d+),\"Message\":\"" + message + "\".*", "$1");
    }

    private static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_list);
        // Waits up to 15000 ms until the adapter reports exactly rows items and views are
        // attached; for zero it also needs every old child gone, so text() and clicks never hit a
        // stale or missing row.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && (rows == 0) == (list.getChildCount() == 0), 15000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // row is a child index, which equals the adapter position only while the list is scrolled
        // to the top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity consumes the intent, so successive calls check successive
        // launches in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myPostsListsTheUsersQuestionsOpensOneAndDeletes() throws Exception {
        String token = signIn("chen");
        String other = otherUser("other1");
        // Twelve questions in all: the user's first, one by another user that must not appear,
        // then the user's second to eleventh, so the user owns eleven, one more than a page of
        // ten.
        question(token, "第一问");
        question(other, "别人的问题");
        for (int i = 2; i <= 11; i++) question(token, "第" + i + "问");

        MyForumsActivity mine = Robolectric.buildActivity(MyForumsActivity.class).setup().get();
        RecyclerView list = list(mine, 10);
        // Newest first: 第11问, posted last, is row 0.
        assertEquals("第11问", text(list, 0, R.id.user_name));
        list.getChildAt(1).findViewById(R.id.layout_content).performClick();
        assertEquals(AnswerInfoActivity.class.getName(), started(mine));
        // scrolling to the end loads the next page
        list.smoothScrollToPosition(9);
        // Waits for the eleventh row, the second page appended once the list reaches position 9,
        // the last row of the first page.
        list(mine, 11);

        list.scrollToPosition(0);
        // Waits until child 0 is again adapter position 0, so that the delete below removes the
        // top row, 第11问.
        TestServer.idleUntil(() -> list.getChildAdapterPosition(list.getChildAt(0)) == 0, 15000);
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // After the delete the list drops back to ten and 第10问 becomes row 0.
        assertEquals("第10问", text(list(mine, 10), 0, R.id.user_name));
        // Read as the other user, the server's question listing no longer holds the deleted
        // question.
        assertFalse(call("GET", "/api/ForumPosts/Ref/2147483647/Size/10/Category/0", other, null).contains("第11问"));
    }

    @Test
    public void repliesFavouritesAndHistoryListWhatTheUserDid() throws Exception {
        String token = signIn("lin2");
        // The question belongs to another account, so the user's lists can only show it through
        // the reply, favourite and view made below.
        int asked = question(otherUser("other2"), "别人问");
        // A post with FollowId and no Subject is the user's reply to that question.
        call("POST", "/api/ForumPosts/V2", token, "{\"Body\":\"我的回答\",\"FollowId\":" + asked + "}");
        call("POST", "/api/ForumPostFavorites", token, "{\"PostId\":" + asked + "}");
        // Reading the thread with the user's token is what the history list later shows.
        call("GET", "/api/ForumPosts/Post/" + asked + "/Floor/0/Size/10", token, null);

        MyAnswerActivity replies = Robolectric.buildActivity(MyAnswerActivity.class).setup().get();
        // The single row is the reply; its click launches the thread, which is then built from
        // that intent.
        list(replies, 1).getChildAt(0).findViewById(R.id.layout_content).performClick();
        Activity thread = Robolectric.buildActivity(AnswerInfoActivity.class, shadowOf(replies).getNextStartedActivity()).setup().get();
        RecyclerView answers = (RecyclerView) thread.findViewById(R.id.answer_list);
        // Two children: the question and the one reply.
        TestServer.idleUntil(() -> answers.getChildCount() == 2, 15000);
        // The title is shown behind two U+3000 ideographic spaces.
        assertEquals("\u3000\u3000别人问", text(answers, 0, R.id.question_title));
        assertEquals("我的回答", text(answers, 1, R.id.answer_content));
        HistoryScanActivity history = Robolectric.buildActivity(HistoryScanActivity.class).setup().get();
        assertEquals("别人问", text(list(history, 1), 0, R.id.user_name));

        // unfavouriting from the list removes it on the server
        FavoritesForumActivity favourites = Robolectric.buildActivity(FavoritesForumActivity.class).setup().get();
        RecyclerView favouriteList = list(favourites, 1);
        assertEquals("别人问", text(favouriteList, 0, R.id.message_text));
        favouriteList.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // Waits for the favourites list to empty after the delete click.
        list(favourites, 0);
        // The server now returns an empty JSON array for the user's favourites.
        assertEquals("[]", call("GET", "/api/ForumPostFavorites/MyFavorites/Ref/2147483647/Size/10/Category/0", token, null));
    }

    @Test
    public void blessingsPublishedAndJoinedAreListedOpenedAndDeleted() throws Exception {
        String token = signIn("he");
        String other = otherUser("other3");
        blessing(token, "我的加持");
        String theirs = blessing(other, "别人的加持");
        // The user publishes one blessing and joins the other account's, with an empty
        // BlessingMessage.
        call("POST", "/api/Blesses/V2", token, "{\"BlessingId\":" + theirs + ",\"BlessingMessage\":\"\"}");

        MyBlessesActivity joined = Robolectric.buildActivity(MyBlessesActivity.class).setup().get();
        // The joined list holds only the other account's blessing, not the user's own.
        RecyclerView joinedList = list(joined, 1);
        assertEquals("别人的加持", text(joinedList, 0, R.id.message_text));
        joinedList.getChildAt(0).findViewById(R.id.layout_content).performClick();
        assertEquals(PlusInfoActivity.class.getName(), started(joined));
        // cancelling the bless: the server forgets it
        joinedList.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // On screen the joined list is empty after the cancel click.
        list(joined, 0);
        // The user id is read from userInfo as written by signIn, the part before the comma.
        assertEquals("[]", call("GET", "/api/Blesses/UserId/" + prefs().getString("userInfo", "").split(",")[0]
                + "/Ref/2147483647/Size/10", token, null));

        MyBlessingActivity published = Robolectric.buildActivity(MyBlessingActivity.class).setup().get();
        // The published list holds only the user's own blessing.
        RecyclerView list = list(published, 1);
        assertEquals("我的加持", text(list, 0, R.id.message_text));
        list.getChildAt(0).findViewById(R.id.layout_content).performClick();
        assertEquals(PlusInfoActivity.class.getName(), started(published));
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        list(published, 0);
        // The anonymous listing no longer contains the deleted blessing.
        assertFalse(call("GET", "/api/Blessings/Ref/2147483647/Size/10/UserId/null", null, null).contains("我的加持"));
    }

    @Test
    public void theBlessingListsShowEachBlessingsCount() throws Exception {
        String token = signIn("zhao");
        String other = otherUser("other5");
        String mine = blessing(token, "我的心愿");
        // Each of the two blessings is joined by exactly one other account, so both lists should
        // show a count of 1.
        call("POST", "/api/Blesses/V2", other, "{\"BlessingId\":" + mine + ",\"BlessingMessage\":\"\"}");
        String theirs = blessing(other, "他的心愿");
        call("POST", "/api/Blesses/V2", token, "{\"BlessingId\":" + theirs + ",\"BlessingMessage\":\"\"}");

        MyBlessesActivity joined = Robolectric.buildActivity(MyBlessesActivity.class).setup().get();
        assertEquals("1", text(list(joined, 1), 0, R.id.scan_num));
        MyBlessingActivity published = Robolectric.buildActivity(MyBlessingActivity.class).setup().get();
        assertEquals("1", text(list(published, 1), 0, R.id.scan_num));
    }

    @Test
    public void anExpiredLoginOnAListSendsTheUserToLogin() throws Exception {
        // Each pass signs in again and joins a fresh blessing, so MyBlessesActivity has a row to
        // cancel.
        Class<?>[] lists = {MyForumsActivity.class, HistoryScanActivity.class, MyBlessesActivity.class};
        for (Class<?> screen : lists) {
            String token = signIn("xu");
            // The screen's simple name makes each pass's message unique for the match in
            // blessing().
            String blessing = blessing(otherUser("other4"), "加持" + screen.getSimpleName());
            call("POST", "/api/Blesses/V2", token, "{\"BlessingId\":" + blessing + ",\"BlessingMessage\":\"\"}");
            // Replaces the stored token with one the server never issued, while userInfo still
            // marks the phone as signed in.
            prefs().edit().putString("tokenKey", "old,1").commit();
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            if (screen == MyBlessesActivity.class) {
                // its list needs no login; cancelling a bless does
                list(activity, 1).getChildAt(0).findViewById(R.id.tv_delete).performClick();
            }
            // Waits for a launch, which comes only after the screen's rejected request is
            // answered.
            TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000);
            assertEquals(LoginActivity.class.getName(), started(activity));
            // The rejected login also clears userInfo from the preferences.
            assertNull(prefs().getString("userInfo", null));
        }
    }

    @Test
    public void theMainScreenSwitchesTabsAndTheFirstBackAsksAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine).performClick();
        // The Me tab's content appears after the click, so the wait makes sure my_forums is
        // visible before it is clicked.
        TestServer.idleUntil(() -> main.findViewById(R.id.my_forums) != null
                && main.findViewById(R.id.my_forums).isShown(), 15000);
        main.findViewById(R.id.my_blesses).performClick();
        assertEquals(MyBlessesActivity.class.getName(), started(main));
        main.findViewById(R.id.forum).performClick();
        // The forum tab shows bbc_layout and hides the Me tab's my_forums.
        TestServer.idleUntil(() -> main.findViewById(R.id.bbc_layout).isShown() && !main.findViewById(R.id.my_forums).isShown(), 15000);
        main.findViewById(R.id.shiqi).performClick();
        // The shiqi tab hides the forum layout; the drawer entries clicked next belong to it.
        TestServer.idleUntil(() -> !main.findViewById(R.id.bbc_layout).isShown(), 15000);
        // the weather tab's drawer opens the feedback and about screens
        main.findViewById(R.id.feed_back_lay).performClick();
        assertEquals(FeedBackActivity.class.getName(), started(main));
        main.findViewById(R.id.about_us_lay).performClick();
        assertEquals(AboutUsActivity.class.getName(), started(main));
        // Only the key-up of a back press is sent; a first press shows the 再按一次退出程序 toast instead
        // of closing.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
