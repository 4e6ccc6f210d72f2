package com.cyroto.shiqi.forum;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;

import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.util.ObjectSaveUtil;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.Accounts;

import static org.robolectric.Shadows.shadowOf;

/** What the forum's tests share: users signed in as the app keeps them, the server, the tab host. */
final class Forum {
    private Forum() {
    }

    /** A new user, signed in as the app keeps it (prefs userInfo and tokenKey); gives the token. */
    static String signIn(String name, boolean phoneVerified) {
        String id = Accounts.addUser(name, "secret1", phoneVerified);
        String tokenKey = Accounts.issueToken(id);
        MyApplication.getMyApplication().getEditor().putString("userInfo", id + "," + name)
                .putString("tokenKey", tokenKey).commit();
        return tokenKey.split(",")[0];
    }

    /** The categories as the blessing tab caches them for the signed-in user, with their AllowActions. */
    static List<BlessingCategories> cacheCategories() throws Exception {
        String userId = MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null).split(",")[0];
        JSONArray array = new JSONArray(call("GET", "/api/BlessingCategories/UserId/" + userId, null, null));
        List<BlessingCategories> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            BlessingCategories category = new BlessingCategories();
            category.setBlessingCategoryId(array.getJSONObject(i).getInt("BlessingCategoryId"));
            category.setName(array.getJSONObject(i).getString("Name"));
            category.setAllowActions(array.getJSONObject(i).getInt("AllowActions"));
            categories.add(category);
        }
        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories", categories, MyApplication.getMyApplication());
        return categories;
    }

    /** Calls the API as another phone would; gives the reply's text. */
    static String call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:806" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void publish(String token, int category, String message) throws Exception {
        call("POST", "/api/Blessings/V2", "{\"Message\":\"" + message + "\",\"Images\":null,\"BlessingCategory\":"
                + category + "}", token);
    }

    /** The newest blessings the server lists, all categories. */
    static JSONArray newest(int size) throws Exception {
        return new JSONArray(call("GET", "/api/Blessings/Ref/2147483647/Size/" + size + "/UserId/null", null, null));
    }

    /** The app's main screen of the last showForum(). */
    static ActivityController<MainActivity> main;

    /** The forum tab of the app's main screen, tapped: ForumFragment with its four pages. */
    static ForumFragment showForum() {
        TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.forum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForumFragment) return (ForumFragment) fragment;
        }
        throw new AssertionError("no forum tab");
    }

    static Fragment page(ForumFragment forum, String tag) {
        return forum.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Lets time pass on the main looper (animations, smooth scrolls) in small steps. */
    static void pass(long millis) {
        for (long t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row's view once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        pass(200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String message(View row) {
        return ((TextView) row.findViewById(R.id.message_text)).getText().toString();
    }

    /** Scrolls a list to its end and lets it come to rest, as a finger would. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        pass(200);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        pass(3000);
    }
}
