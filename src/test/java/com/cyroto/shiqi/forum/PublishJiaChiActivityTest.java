/*
 * Drives blessing publishing end to end under Robolectric. A new user reaches the publish screen
 * through the login redirect from the forum index. It then picks a picture from a media store row
 * the test creates, previews it and publishes. The index list, the category list and a bless from
 * another account are then checked against the server. Two shorter tests cover the 2000-character
 * cap on the words field and the category spinner filling from the server when nothing is cached.
 * Native graphics mode is on so the JPEG written for the picker decodes to a real bitmap.
 */
package com.cyroto.shiqi.forum;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.forum.activity.SpaceImageDetailActivity;
import com.cyroto.shiqi.forum.plus.activity.ImgFileListActivity;
import com.cyroto.shiqi.forum.plus.activity.PublishJiaChiActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.Accounts;

import static com.cyroto.shiqi.forum.Forum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview decodes the picked file
public class PublishJiaChiActivityTest {

    @Test
    public void aNewUserLogsInPublishesAPictureSeesItFirstInTheListsAndAnotherAccountBlessesIt() throws Exception {
        // The account exists before the login form is filled; the last argument is the verified
        // flag, as in AnswerCalls.user.
        Accounts.addUser("eve", "secret1", true);
        ForumFragment forum = showForum();
        Activity home = forum.getActivity();
        RecyclerView index = (RecyclerView) page(forum, "index").getView().findViewById(R.id.recycler_list);
        // Clicking the row while logged out starts LoginActivity for a result, which Robolectric
        // captures instead of launching.
        row(index, 0).findViewById(R.id.view_group).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.user_text)).setText("eve");
        ((EditText) login.findViewById(R.id.pwd_text)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        TestServer.idleUntil(login::isFinishing, 15000);
        // Feeding login's result code back to the home activity lets it go on to start the publish
        // screen, whose intent is taken next.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        // The controller is kept so the picker's outgoing intent can later be delivered to this
        // same activity through newIntent.
        ActivityController<PublishJiaChiActivity> controller = Robolectric.buildActivity(PublishJiaChiActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        PublishJiaChiActivity activity = controller.get();

        // the gallery holds one picture: ImgFileListActivity picks it and hands it back
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting a media row makes the resolver assign it a file path in the DATA column, which
        // is read back and then filled with real image bytes.
        Uri inGallery = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picture;
        try (Cursor row = activity.getContentResolver().query(inGallery, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToNext();
            picture = new File(row.getString(0));
        }
        // mkdirs creates the directory so the output stream can open the file.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 60×40 image; the preview is later checked for width 60.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Read permission is granted before the picker starts, since the picker reads the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView pictures = (GridView) activity.findViewById(R.id.listView);
        // Clicking the first grid cell opens a popup whose select_picture item starts the picker.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_picture).performClick();
        ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ListView) picker.findViewById(R.id.listView)).setItemChecked(0, true);
        picker.findViewById(R.id.submit).performClick();
        // The picker's next intent goes to the existing publish activity rather than a new one.
        controller.newIntent(shadowOf(picker).getNextStartedActivity());
        // A short pause so the grid shows the picked picture before it is tapped again.
        pass(300);

        // a tap on the picture shows it full screen
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        SpaceImageDetailActivity preview = Robolectric.buildActivity(SpaceImageDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        // Width 60 shows the preview decoded the very file written above.
        assertEquals(60, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        ((EditText) activity.findViewById(R.id.bless_text)).setText("with a picture");
        activity.findViewById(R.id.publish_btn).performClick();
        // The screen finishes once publishing completes; the wait allows 20 s, longer than
        // elsewhere.
        TestServer.idleUntil(activity::isFinishing, 20000);
        JSONObject first = newest(1).getJSONObject(0);
        // Fetching the stored image path returns a non-empty body, so the picture reached the
        // server.
        assertFalse(call("GET", first.getString("Images"), null, null).isEmpty());

        // back on the forum tab: first in the index list and in its category's list
        main.pause().resume();
        // The new blessing is expected at position 1 of the index, so the adapter must first hold
        // more than one item.
        TestServer.idleUntil(() -> index.getAdapter().getItemCount() > 1 && "with a picture".equals(message(row(index, 1))), 15000);
        forum.getView().findViewById(R.id.jiachi_layout).performClick();
        pass(300);
        // Category 1 is where the blessing was posted, so that category's list is the one checked
        // next.
        assertEquals(1, first.getInt("BlessingCategory"));
        // The bless page's first child fragment holds the category list.
        RecyclerView category = (RecyclerView) page(forum, "bless").getChildFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.jia_chi_list);
        TestServer.idleUntil(() -> category.getAdapter().getItemCount() > 0 && "with a picture".equals(message(row(category, 0))), 15000);

        // another account blesses it from the index list
        signIn("fay", true);
        forum.getView().findViewById(R.id.bbc_layout).performClick();
        pass(300);
        row(index, 1).findViewById(R.id.jiachi_icon).performClick();
        // Polls the server's bless count for this blessing until it reads 1.
        TestServer.idleUntil(() -> "1".equals(call("GET", "/api/Blesses/BlessCount/" + first.getInt("BlessingId"), null, null)), 15000);
    }

    @Test
    public void textPastedPastTheLimitIntoTheEmptyWordsKeepsTheFirst2000Characters() throws Exception {
        TestServer.start();
        signIn("hal", true);
        // Categories are cached here, unlike the last test, so the screen has them on opening.
        cacheCategories();
        PublishJiaChiActivity activity = Robolectric.buildActivity(PublishJiaChiActivity.class,
                new Intent().putExtra("blessType", 1)).setup().get();
        EditText words = (EditText) activity.findViewById(R.id.bless_text);
        StringBuilder pasted = new StringBuilder();
        // 2100 characters, 100 over the limit.
        for (int i = 0; i < 2100; i++) pasted.append('字');
        words.setText(pasted);
        // Only the length is checked: 2100 pasted leaves 2000.
        assertEquals(2000, words.length());
    }

    @Test
    public void withNoCachedCategoriesThePublishScreenFetchesThem() throws Exception {
        TestServer.start();
        signIn("ida", true);
        // Nothing is cached, so the spinner stays empty until the screen's own request returns.
        PublishJiaChiActivity activity = Robolectric.buildActivity(PublishJiaChiActivity.class,
                new Intent().putExtra("blessType", 1)).setup().get();
        Spinner categories = (Spinner) activity.findViewById(R.id.spinner);
        // Waits up to 15 s for the spinner's adapter to gain an entry.
        TestServer.idleUntil(() -> categories.getAdapter().getCount() > 0, 15000);
    }
}
