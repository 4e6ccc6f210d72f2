/*
 * Drives the blessing detail screen under Robolectric against the test server. Each test creates
 * blessings through the server and opens the detail screen with an entity built from the newest
 * row, then checks layouts, clicks, and what those clicks leave in the shared preferences and on
 * the server. The open helper waits until the date field is filled, so later assertions run on a
 * loaded page. The tests that look at the delete control cache the categories first, and the third
 * test shows the control's visibility following bit 32 of those cached categories.
 */
package com.cyroto.shiqi.forum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.plus.PlusInfoActivity;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.imagebrowse.ImageBrowseActivity;
import com.cyroto.shiqi.util.ObjectSaveUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.cyroto.shiqi.forum.Forum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlusInfoActivityTest {
    /**
     * Application preferences the screen writes counts and flags into; the first test reads them
     * back after each click.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestServer.start();
        prefs = MyApplication.getMyApplication().getSharedPreferences();
    }

    /** The detail of the newest blessing, opened from a category's list. */
    private static PlusInfoActivity open() throws Exception {
        // newest(1) yields an array whose first row is the most recently published blessing; its
        // fields are copied into the entity the way a category list would pass it.
        JSONObject row = newest(1).getJSONObject(0);
        JiaChiEntity entity = new JiaChiEntity();
        entity.setBlessingId(row.getInt("BlessingId"));
        entity.setMessage(row.getString("Message"));
        entity.setImages(row.getString("Images"));
        entity.setBlessingCateGory(row.getInt("BlessingCategory"));
        // The "witch" extra is "info" for an opening from a category's list; the second test uses
        // "blessing" for the user's own list.
        PlusInfoActivity activity = Robolectric.buildActivity(PlusInfoActivity.class,
                new Intent().putExtra("witch", "info").putExtra("jiaChiEntity", entity)).setup().get();
        // The date field is filled only once the detail has loaded, so waiting on it (up to 15 s)
        // keeps the assertions from racing the load.
        TestServer.idleUntil(() -> ((TextView) activity.findViewById(R.id.tv_date_three)).length() > 0, 15000);
        return activity;
    }

    @Test
    public void theDetailBlessesAndHandsTheListsTheNewCountThenItsWriterDeletesIt() throws Exception {
        // A text-only blessing, so the no-picture layout is the one expected to be visible.
        publish(signIn("fay", true), 3, "only words");
        int id = newest(1).getJSONObject(0).getInt("BlessingId");
        // Categories are cached here because the delete control depends on the cached
        // allowed-action bits.
        cacheCategories();
        PlusInfoActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_img_layout).getVisibility());
        assertEquals("only words", ((TextView) activity.findViewById(R.id.three_content)).getText().toString());

        activity.findViewById(R.id.three_jiachi_icon).performClick();
        // Waiting for innerBlessedCount to reach 1 means the bless request finished before the
        // server's count is read.
        TestServer.idleUntil(() -> prefs.getInt("innerBlessedCount", 0) == 1, 15000);
        assertEquals("1", call("GET", "/api/Blesses/BlessCount/" + id, null, null));
        // blessedCount also reaches 1 after the single bless.
        assertEquals(1, prefs.getInt("blessedCount", 0));

        activity.findViewById(R.id.delete_layout).performClick();
        // The delete click opens a popup, and clicking its content view confirms the delete.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        TestServer.idleUntil(activity::isFinishing, 15000);
        // "y" under blessingDelete is the flag the screen leaves after a delete.
        assertEquals("y", prefs.getString("blessingDelete", null));
        // The newest row now has another id, so the server no longer holds this blessing.
        assertNotEquals(id, newest(1).getJSONObject(0).getInt("BlessingId"));
    }

    @Test
    public void picturesShowWithTheWordsOrAloneAndOpenFullScreen() throws Exception {
        // Posted straight through the API with two image paths joined by "|".
        call("POST", "/api/Blessings/V2", "{\"Message\":\"two pictures\",\"BlessingCategory\":1,"
                + "\"Images\":\"/upload/official/spring.png|/upload/official/autumn.png\"}", signIn("ivy", true));
        PlusInfoActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.three_img_text_layout).getVisibility());
        assertEquals("two pictures", ((TextView) activity.findViewById(R.id.one_content)).getText().toString());
        // With two pictures the third slot is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.one_image_three).getVisibility());
        activity.findViewById(R.id.one_image_two).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // Tapping the second picture hands index 1 and the full path list to the full-screen
        // browser.
        assertEquals(1, browse.getIntExtra("position", 0));
        assertEquals("/upload/official/autumn.png", browse.getStringArrayListExtra("imgs").get(1));

        // a blessing with pictures and no words, as the user's own list hands it over
        JiaChiEntity picturesOnly = new JiaChiEntity();
        picturesOnly.setImages("/upload/official/spring.png");
        PlusInfoActivity alone = Robolectric.buildActivity(PlusInfoActivity.class,
                new Intent().putExtra("witch", "blessing").putExtra("jiaChiEntity", picturesOnly)).setup().get();
        assertEquals(View.VISIBLE, alone.findViewById(R.id.three_img_layout).getVisibility());
        assertEquals(View.GONE, alone.findViewById(R.id.three_img_text_layout).getVisibility());
    }

    @Test
    public void deletingNeedsTheCategorysDeleteBit() throws Exception {
        publish(signIn("gus", true), 3, "kept");
        List<BlessingCategories> categories = cacheCategories();
        // Clearing bit 32 removes the delete permission from every category; for example 63 & ~32
        // = 31.
        for (BlessingCategories category : categories) category.setAllowActions(category.getAllowActions() & ~32);
        // Saved back under the cache key, so open() sees the stripped bits.
        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories", categories, MyApplication.getMyApplication());
        assertEquals(View.GONE, open().findViewById(R.id.delete_layout).getVisibility());
    }
}
