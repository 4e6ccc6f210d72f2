package com.cyroto.shiqi.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.forum.answer.activity.AnswerInfoActivity;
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

import static com.cyroto.shiqi.user.LoginTest.logIn;
import static com.cyroto.shiqi.user.LoginTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeListsTest {

    private String token;

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Another client's call to the API (what other users and screens post), with the given token. */
    private static String call(String method, String path, String bearer, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:806" + path).openConnection();
        c.setRequestMethod(method);
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        return body.toString("UTF-8");
    }

    /** A user logged in through the login screen; its token is kept for the calls above. */
    private void logInAs(String name) {
        Accounts.addUser(name, "secret1", true);
        logIn(new Intent(), name, "secret1");
        token = prefs().getString("tokenKey", null).split(",")[0];
    }

    private static int question(String bearer, String subject) throws Exception {
        String answer = call("POST", "/api/ForumPosts/V2", bearer,
                "{\"Subject\":\"" + subject + "\",\"Body\":\"正文\",\"MainCategoryId\":1}");
        return Integer.parseInt(answer.replaceAll(".*\"reference\":\"(\\d+)\".*", "$1"));
    }

    private static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_list);
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.getChildCount() == rows, 15000);
        return list;
    }

    private static String subjectOf(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.user_name)).getText().toString();
    }

    @Test
    public void myPostsListsTheUsersQuestionsOpensOneAndDeletes() throws Exception {
        logInAs("chen");
        String other = Accounts.issueToken(Accounts.addUser("other1", "secret1", true)).split(",")[0];
        question(token, "第一问");
        question(other, "别人的问题");
        question(token, "第二问");

        MyForumsActivity mine = Robolectric.buildActivity(MyForumsActivity.class).setup().get();
        RecyclerView list = list(mine, 2);
        assertEquals("第二问", subjectOf(list, 0));
        list.getChildAt(1).findViewById(R.id.layout_content).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(AnswerInfoActivity.class.getName(), open.getComponent().getClassName());

        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        list = list(mine, 1);
        assertEquals("第一问", subjectOf(list, 0));
        assertFalse(call("GET", "/api/ForumPosts/Ref/2147483647/Size/10/Category/0", other, null).contains("第二问"));
    }

    @Test
    public void repliesFavouritesAndHistoryListWhatTheUserDid() throws Exception {
        logInAs("lin2");
        String other = Accounts.issueToken(Accounts.addUser("other2", "secret1", true)).split(",")[0];
        int asked = question(other, "别人问");
        call("POST", "/api/ForumPosts/V2", token, "{\"Body\":\"我的回答\",\"FollowId\":" + asked + "}");
        call("POST", "/api/ForumPostFavorites", token, "{\"PostId\":" + asked + "}");
        call("GET", "/api/ForumPosts/Post/" + asked + "/Floor/0/Size/10", token, null);

        assertEquals(1, list(Robolectric.buildActivity(MyAnswerActivity.class).setup().get(), 1).getChildCount());
        FavoritesForumActivity favourites = Robolectric.buildActivity(FavoritesForumActivity.class).setup().get();
        assertEquals("别人问", ((TextView) list(favourites, 1).getChildAt(0).findViewById(R.id.message_text)).getText().toString());
        HistoryScanActivity history = Robolectric.buildActivity(HistoryScanActivity.class).setup().get();
        assertEquals("别人问", subjectOf(list(history, 1), 0));

        // unfavouriting from the list removes it on the server
        list(favourites, 1).getChildAt(0).findViewById(R.id.tv_delete).performClick();
        list(favourites, 0);
        assertEquals("[]", call("GET", "/api/ForumPostFavorites/MyFavorites/Ref/2147483647/Size/10/Category/0", token, null));
    }

    @Test
    public void blessingsPublishedAndJoinedAreListedAndDeleted() throws Exception {
        logInAs("he");
        String other = Accounts.issueToken(Accounts.addUser("other3", "secret1", true)).split(",")[0];
        call("POST", "/api/Blessings/V2", token, "{\"Message\":\"我的加持\",\"BlessingCategory\":1}");
        call("POST", "/api/Blessings/V2", other, "{\"Message\":\"别人的加持\",\"BlessingCategory\":1}");
        String theirs = call("GET", "/api/Blessings/Ref/2147483647/Size/10/UserId/null", null, null)
                .replaceAll(".*\"BlessingId\":(\\d+),\"Message\":\"别人的加持\".*", "$1");
        call("POST", "/api/Blesses/V2", token, "{\"BlessingId\":" + theirs + ",\"BlessingMessage\":\"\"}");

        MyBlessesActivity joined = Robolectric.buildActivity(MyBlessesActivity.class).setup().get();
        RecyclerView joinedList = list(joined, 1);
        assertEquals("别人的加持", ((TextView) joinedList.getChildAt(0).findViewById(R.id.message_text)).getText().toString());

        MyBlessingActivity published = Robolectric.buildActivity(MyBlessingActivity.class).setup().get();
        RecyclerView list = list(published, 1);
        assertEquals("我的加持", ((TextView) list.getChildAt(0).findViewById(R.id.message_text)).getText().toString());
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        list(published, 0);
        assertFalse(call("GET", "/api/Blessings/Ref/2147483647/Size/10/UserId/null", null, null).contains("我的加持"));
    }

    @Test
    public void anExpiredLoginOnAListSendsTheUserToLogin() {
        String id = Accounts.addUser("xu", "secret1", true);
        prefs().edit().putString("userInfo", id + ",xu").putString("tokenKey", "old,1").commit();
        MyForumsActivity mine = Robolectric.buildActivity(MyForumsActivity.class).setup().get();
        TestServer.idleUntil(() -> shadowOf(mine).peekNextStartedActivity() != null, 15000);
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs().getString("userInfo", null));
    }

    @Test
    public void theMainScreenSwitchesTabsAndTheFirstBackAsksAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine).performClick();
        TestServer.idleUntil(() -> main.findViewById(R.id.user_name) != null
                && main.findViewById(R.id.user_name).isShown(), 15000);
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        main.findViewById(R.id.shiqi).performClick();
        TestServer.idleUntil(() -> !main.findViewById(R.id.user_name).isShown(), 15000);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
