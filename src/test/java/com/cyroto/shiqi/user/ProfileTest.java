/*
 * Robolectric tests of the profile screen, reached the way a user gets there from the Me tab of
 * MainActivity, and of the two password-reset paths. openProfile seeds an account in the stub,
 * stores its login in the preferences, opens the Me tab, clicks the header and builds
 * UserInfoActivity from the launched intent. It leaves MainActivity paused in the main field so
 * that meTabName and the avatar test can resume it and see what the profile changed. Avatar tests
 * feed real PNG files through the gallery and camera flows; password tests drive the server's
 * pages with browse() and finish by logging in with the new password.
 */
package com.cyroto.shiqi.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.user.activity.EditUserInfoActivity;
import com.cyroto.shiqi.user.activity.ForgetPwdActivity;
import com.cyroto.shiqi.user.activity.GetNewPwdActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.user.activity.UserInfoActivity;
import com.cyroto.shiqi.user.model.ForgetPwdModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.Accounts;

import static com.cyroto.shiqi.user.LoginTest.logIn;
import static com.cyroto.shiqi.user.LoginTest.prefs;
import static com.cyroto.shiqi.user.LoginTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives Bitmaps real pixels, which the gallery test reads back by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Set by openProfile and used by meTabName and the gallery test, so those need openProfile
     * called earlier in the same test.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** A signed-in user taps the Me tab's header: the profile opens. */
    private ActivityController<UserInfoActivity> openProfile(String name) {
        String id = Accounts.addUser(name, "secret1", false);
        prefs().edit().putString("userInfo", id + "," + name).putString("username", name)
                .putString("tokenKey", Accounts.issueToken(id)).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.mine).performClick();
        // The header is clicked only once the Me tab's content is visible.
        TestServer.idleUntil(() -> main.get().findViewById(R.id.user_layout).isShown(), 15000);
        main.get().findViewById(R.id.user_layout).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
        // Pausing main mirrors it going behind the profile; resuming it later makes it show the
        // profile's changes.
        main.pause();
        return Robolectric.buildActivity(UserInfoActivity.class, open).setup();
    }

    private String meTabName() {
        // Resumes the paused main screen before reading its name, so what it shows is the current
        // name.
        main.resume();
        return ((TextView) main.get().findViewById(R.id.user_name)).getText().toString();
    }

    private static EditUserInfoActivity editNickName(UserInfoActivity profile, String nickName) {
        profile.findViewById(R.id.nick_name_layout).performClick();
        // Opens the editor from the profile's launch intent, then types and saves; callers wait
        // for it themselves, since a refused name keeps the editor open.
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        type(edit, R.id.nick_name, nickName);
        edit.findViewById(R.id.save_btn).performClick();
        return edit;
    }

    @Test
    public void anAvatarPickedFromTheGalleryShowsOnTheMeTab() throws Exception {
        UserInfoActivity profile = openProfile("tang").get();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting a gallery row gives the content URI that the picker result will carry; its
        // DATA column gives the file that must hold the image.
        Uri inGallery = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picture;
        try (Cursor row = profile.getContentResolver().query(inGallery, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The cursor starts before the first row; moveToNext puts it on the one just inserted.
            row.moveToNext();
            picture = new File(row.getString(0));
        }
        // The media folder may not exist yet, so it is created before the file is written.
        picture.getParentFile().mkdirs();
        // A 40x40 solid red PNG lets the shown avatar be checked by pixel colour.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Granted before the click so the picker flow goes on to the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.user_icon).performClick();
        // The avatar click opens a popup window whose select_picture entry starts the gallery
        // pick.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_picture).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Hands back the gallery row's URI as the picked image; the app then asks for confirmation
        // in an AlertDialog.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(inGallery));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the save, and userIcon appears in the preferences once it is
        // done.
        TestServer.idleUntil(() -> prefs().getString("userIcon", null) != null, 15000);

        main.resume();
        ImageView icon = (ImageView) main.get().findViewById(R.id.user_icon);
        // Polls the centre pixel of the Me tab's icon until it is near pure red; the limits of 240
        // and 16 allow for scaling and colour conversion.
        TestServer.idleUntil(() -> {
            Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
        }, 15000);
    }

    @Test
    public void aPhotoTakenWhileTheProfileWasRecreatedIsOfferedAsAvatar() throws Exception {
        ActivityController<UserInfoActivity> profile = openProfile("qian");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // External storage is reported as mounted for the camera option.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        profile.get().findViewById(R.id.user_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera saves its picture while the system recreates the profile behind it
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // recreate destroys and rebuilds the profile, so only what it saved across that reaches
        // the result.
        profile.recreate();
        // The result carries no data intent, as when a camera writes straight to EXTRA_OUTPUT, so
        // the rebuilt profile must find the picture from what it kept and then show its
        // confirmation dialog.
        shadowOf(profile.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theProfileOfAnAccountWithAnEmptyNicknameOpens() {
        // The empty nickname is given to the stub as the account name as well.
        UserInfoActivity profile = openProfile("").get();
        assertEquals("", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aChangedNicknameShowsOnTheProfileAndTheMeTab() {
        ActivityController<UserInfoActivity> profile = openProfile("song");
        EditUserInfoActivity edit = editNickName(profile.get(), "宋小明");
        // Waits until the editor finishes, which happens after the save is answered.
        TestServer.idleUntil(edit::isFinishing, 15000);
        // Pausing and resuming makes the profile show the name again.
        profile.pause().resume();
        assertEquals("宋小明", ((TextView) profile.get().findViewById(R.id.user_name)).getText().toString());
        assertEquals("宋小明", meTabName());
    }

    @Test
    public void aNicknameWithSymbolsIsRefused() {
        EditUserInfoActivity edit = editNickName(openProfile("yuan").get(), "yuan!");
        // Checked at once with no wait, so the refusal comes before any request is answered.
        assertEquals("昵称中包含特殊符号，请修改后重试", ShadowToast.getTextOfLatestToast());
        // The editor stays open and the Me tab keeps the original name.
        assertFalse(edit.isFinishing());
        assertEquals("yuan", meTabName());
    }

    /** Gets the page, or posts a form to it as a browser does (urlencoded fields); gives the answer. */
    private static String browse(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With no form the request is a GET; with one, setDoOutput makes HttpURLConnection send a
        // POST.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The fields are written as given, without URL encoding, so callers pass plain ASCII
            // values.
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // An error status makes getInputStream throw, so each browse() either succeeds or fails
        // the test.
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        return body.toString("UTF-8");
    }

    /** A user registered with a phone. */
    private static void registerWithPhone(String phone, String name) throws Exception {
        // Sends the SMS, confirms the code read from the stub, then registers; a failing step
        // throws in browse().
        browse("http://api.example:806/api/Sms/Send/V2/" + phone + "/smstype/1", null);
        browse("http://api.example:806/api/Account/CAPTCHA", "ObjectId=" + phone + "&VerificationType=1&CAPTCHA="
                + Accounts.smsCode(phone, 1));
        browse("http://api.example:806/api/Account/Register/Phone",
                "PhoneNumber=" + phone + "&UserName=" + name + "&Password=secret1&ConfirmPassword=secret1");
    }

    @Test
    public void theForgottenPasswordPageResetsThePasswordBySms() throws Exception {
        registerWithPhone("13700000009", "han");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The WebView must load the URL given by ForgetPwdModel; the test then fetches that page
        // directly as a browser would.
        String url = shadowOf((WebView) forget.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(new ForgetPwdModel().getWebUrl(), url);

        String page = browse(url, null);
        // The page is a POST form with a code field.
        assertTrue(page.contains("<form method=\"post\">") && page.contains("name=\"code\""));
        // Posting the phone with action=send asks for the code.
        assertTrue(browse(url, "phone=13700000009&action=send").contains("验证码已发送"));
        // The code is read with 2 as the second argument, not the 1 used when registering.
        String code = Accounts.smsCode("13700000009", 2);
        assertTrue(browse(url, "phone=13700000009&code=" + code + "&password=newpass1&confirm=newpass1&action=reset")
                .contains("密码已重置"));

        // A login with the old password now gets the wrong-credentials toast.
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(old, R.id.user_text, "han");
        type(old, R.id.pwd_text, "secret1");
        old.findViewById(R.id.login_btn).performClick();
        TestServer.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // The new password logs in, and userInfo ends with the name.
        logIn(new Intent(), "han", "newpass1");
        assertTrue(prefs().getString("userInfo", "").endsWith(",han"));
    }

    @Test
    public void theNewPasswordScreenSendsThePhoneAndItsCodeWithTheReset() throws Exception {
        registerWithPhone("13700000008", "feng");

        GetNewPwdActivity reset = Robolectric.buildActivity(GetNewPwdActivity.class).setup().get();
        // The phone number goes into the screen's username field.
        type(reset, R.id.username, "13700000008");
        reset.findViewById(R.id.check_btn).performClick();
        TestServer.idleUntil(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // Here the code is read with 1 as the second argument, as at registration.
        type(reset, R.id.check_text, Accounts.smsCode("13700000008", 1));
        type(reset, R.id.new_pwd, "newpass2");
        reset.findViewById(R.id.complete_btn).performClick();
        // Waits for the success toast before trying the new password.
        TestServer.idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        logIn(new Intent(), "feng", "newpass2");
        assertTrue(prefs().getString("userInfo", "").endsWith(",feng"));
    }
}
