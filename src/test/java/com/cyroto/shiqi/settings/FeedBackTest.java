/*
 * Tests the settings screens against the local test server, which setUp starts before each test.
 * The feedback test first submits text without a category and then with one, and reads what the
 * server received from Misc.feedBacks. The update tests set the update.version system property to
 * 1.1 and follow the check-version screen to its offer dialog. From there one test goes through
 * the download service to the installer intent, and the other through a denied storage permission.
 * tearDown clears the property so later tests run without it.
 */
package com.cyroto.shiqi.settings;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.settings.service.DownLoadService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import stub.Misc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("update.version");
    }

    @Test
    public void theChosenCategoryAndTheTextAreSent() {
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView weather = (TextView) feedBack.findViewById(R.id.wea_text);
        // Waits until the category label has text, so the clicks below land on a filled-in screen.
        TestServer.idleUntil(() -> weather.getText().length() > 0, 15000);
        ((EditText) feedBack.findViewById(R.id.feed)).setText("预报偏差较大");
        feedBack.findViewById(R.id.submit).performClick();
        // Submitting with no category chosen is refused with this toast.
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());

        // Clicking the weather label chooses that category, which the server records as Category
        // 2.
        weather.performClick();
        feedBack.findViewById(R.id.submit).performClick();
        TestServer.idleUntil(feedBack::isFinishing, 15000);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The newest recorded entry is read, so entries left by other submissions do not affect
        // the check.
        JsonObject sent = Misc.feedBacks().get(Misc.feedBacks().size() - 1);
        assertEquals("预报偏差较大", sent.get("Body").getAsString());
        assertEquals(2, sent.get("Category").getAsInt());
    }

    @Test
    public void aboutUsOpensTheUpdateCheckAndTheTerms() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.check_version).performClick();
        assertEquals(CheckVersionActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.app_clause).performClick();
        assertEquals(AppClauseActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateCheckOffersANewerVersionAndItsPackageOpensInTheInstaller() throws Exception {
        System.setProperty("update.version", "1.1");
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted up front so the download can go ahead without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.check_version).performClick();
        // The intent recorded from the About Us click is reused, so CheckVersionActivity is built
        // exactly as it was launched.
        CheckVersionActivity check = Robolectric.buildActivity(CheckVersionActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        check.findViewById(R.id.switch_btn_one).performClick();
        // The offer dialog appears only after the version request answers, so the test polls for
        // it.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 15000);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper delivers the positive button's work, which leaves a started
        // service recorded on the check screen.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric only records started services, so the service is built from the recorded
        // intent and its start command is run by hand with startId 1.
        Robolectric.buildService(DownLoadService.class, shadowOf(check).getNextStartedService()).create().startCommand(0, 1);
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data path must point to a file holding exactly the bytes of the served
        // update package.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/update.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void theUpdateScreenKeepsTheNotifyChoiceAndADeniedPermissionLetsTheUpdateBeAskedAgain() {
        ActivityController<CheckVersionActivity> first = Robolectric.buildActivity(CheckVersionActivity.class).setup();
        ((Switch) first.get().findViewById(R.id.switch_btn_three)).setChecked(false);
        // Destroying the first screen and building a fresh one shows that the notify switch's
        // state is stored, not just held by the activity.
        first.pause().stop().destroy();
        CheckVersionActivity check = Robolectric.buildActivity(CheckVersionActivity.class).setup().get();
        assertFalse(((Switch) check.findViewById(R.id.switch_btn_three)).isChecked());

        System.setProperty("update.version", "1.1");
        check.findViewById(R.id.switch_btn_one).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 15000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer sets the application's download flag, and the denied storage result
        // clears it again, so the update can be offered once more.
        assertTrue(MyApplication.getMyApplication().isFinishDownLoad());
        check.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(MyApplication.getMyApplication().isFinishDownLoad());
    }
}
