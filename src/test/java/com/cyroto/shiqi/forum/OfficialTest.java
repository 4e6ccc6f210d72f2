/*
 * Tests the forum's official activities: the official tab's list, the OfficialInfoActivity detail
 * screen with its participant grid, joining with a camera photo, the official account's master
 * mark, and a photo result that arrives after the screen is recreated. The test plays the camera.
 * It takes the EXTRA_OUTPUT Uri from the capture intent, writes a small JPEG there, returns
 * RESULT_OK and confirms the dialog that follows. Joins are checked against the server's
 * BlessCount through Forum.call.
 */
package com.cyroto.shiqi.forum;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.official.OfficialInfoActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.cyroto.shiqi.forum.Forum.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfficialTest {

    @Test
    public void theOfficialTabListsTheActivitiesAndAUserJoinsOneWithAPhoto() throws Exception {
        TestServer.start();
        signIn("joy", true);
        ForumFragment forum = showForum();
        forum.getView().findViewById(R.id.official_layout).performClick();
        // The official page's list holds the server's two activities, with "中秋团圆" first.
        RecyclerView list = (RecyclerView) page(forum, "official").getView().findViewById(R.id.official_list);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 2, 15000);
        pass(200);
        assertEquals("中秋团圆", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_card).performClick();
        Intent open = shadowOf(forum.getActivity()).getNextStartedActivity();
        // The row's entity carries the activity's id, used for the count checks and for opening
        // the detail screen with the same intent.
        int id = ((OfficialEntity) open.getSerializableExtra("officialEntity")).getBlessingId();

        OfficialInfoActivity info = Robolectric.buildActivity(OfficialInfoActivity.class, open).setup().get();
        // The participant counter is found inside the grid view.
        TextView joined = (TextView) info.findViewById(R.id.official_info_list).findViewById(R.id.per_num);
        TestServer.idleUntil(() -> "已参与人员(0):".equals(joined.getText().toString()), 15000);
        // Grants read access to storage and mounts external storage before the join button is
        // tapped; its popup offers the take-photo choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.fab_btn).performClick();
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 15000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();

        // The capture intent carries the Uri where the picture is to be saved.
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes an 80×60 JPEG to that path, as the camera would.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the result to the screen and then confirms the dialog it opens; the join is sent
        // only after that.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GridView grid = (GridView) info.findViewById(R.id.official_info_list);
        // The counter shows 1 and the grid has more than one item once the new participant is
        // listed.
        TestServer.idleUntil(() -> "已参与人员(1):".equals(joined.getText().toString()) && grid.getAdapter().getCount() > 1, 20000);
        assertEquals("1", call("GET", "/api/Blesses/BlessCount/" + id, null, null));

        // A second tap on the same activity gives the already-joined toast.
        info.findViewById(R.id.fab_btn).performClick();
        TestServer.idleUntil(() -> "您已参与此活动".equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    @Test
    public void theGridPagesNineAtATimeAndTheOfficialAccountMarksAParticipant() throws Exception {
        TestServer.start();
        // Ten users each join activity 1 through the API with an image, one more than a page of
        // nine.
        for (int i = 0; i < 10; i++) {
            call("POST", "/api/Blesses/V2", "{\"BlessingId\":1,\"Images\":\"/upload/official/spring.png\",\"BlessId\":0}",
                    signIn("p" + i, true));
        }
        // Signs in as the official account through the login screen; finishing marks success.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_text)).setText("官方");
        ((EditText) login.findViewById(R.id.pwd_text)).setText("official1");
        login.findViewById(R.id.login_btn).performClick();
        TestServer.idleUntil(login::isFinishing, 15000);
        OfficialEntity entity = new OfficialEntity();
        entity.setBlessingId(1);
        OfficialInfoActivity info = Robolectric.buildActivity(OfficialInfoActivity.class,
                new Intent().putExtra("officialEntity", entity)).setup().get();
        GridView grid = (GridView) info.findViewById(R.id.official_info_list);
        // The grid holds three leading items plus the first page of nine: 3 + 9 = 12. Scrolling to
        // the end loads the tenth: 3 + 10.
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 3 + 9, 15000);
        grid.smoothScrollToPosition(grid.getAdapter().getCount() - 1);
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 3 + 10, 15000);

        grid.setSelection(0);
        pass(300);
        // Child 3 is the first participant, after the three leading items.
        ImageView master = (ImageView) grid.getChildAt(3).findViewById(R.id.master);
        master.performClick();
        assertEquals("图标点亮表示大师已加持", ShadowToast.getTextOfLatestToast());
        // The newest join of activity 1 must show BlessedByOfficial on the server.
        TestServer.idleUntil(() -> call("GET", "/api/Blesses/Blessings/1/RefBlessId/2147483647/Size/1", null, null)
                .contains("\"BlessedByOfficial\":true"), 15000);
        // The refresh button reloads the grid, and the first participant's mark turns to
        // master_pre.
        info.findViewById(R.id.refresh_btn).performClick();
        TestServer.idleUntil(() -> grid.getChildAt(3) != null && shadowOf(((ImageView) grid.getChildAt(3)
                .findViewById(R.id.master)).getDrawable()).getCreatedFromResId() == R.drawable.master_pre, 15000);
    }

    @Test
    public void aPhotoTakenWhileTheActivityScreenWasRecreatedJoinsIt() throws Exception {
        TestServer.start();
        signIn("kay", true);
        // Reads the count first so that the final check looks only for one more join.
        int before = Integer.parseInt(call("GET", "/api/Blesses/BlessCount/1", null, null));
        OfficialEntity entity = new OfficialEntity();
        entity.setBlessingId(1);
        ActivityController<OfficialInfoActivity> info = Robolectric.buildActivity(OfficialInfoActivity.class,
                new Intent().putExtra("officialEntity", entity)).setup();
        TextView joined = (TextView) info.get().findViewById(R.id.official_info_list).findViewById(R.id.per_num);
        TestServer.idleUntil(() -> joined.getText().toString().startsWith("已参与人员("), 15000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.get().findViewById(R.id.fab_btn).performClick();
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 15000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(info.get()).getNextStartedActivityForResult().intent;
        // the camera saves its picture while the system recreates the screen behind it
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Recreates the screen after the photo is written, so the result goes to the new instance;
        // the join must still go through.
        info.recreate();
        shadowOf(info.get()).receiveResult(camera, Activity.RESULT_OK, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> String.valueOf(before + 1).equals(call("GET", "/api/Blesses/BlessCount/1", null, null)), 20000);
    }
}
