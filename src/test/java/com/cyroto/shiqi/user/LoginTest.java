/*
 * Tests logging in against the test server and what LoginActivity writes to shared preferences. It
 * also supplies the type, logIn and prefs helpers, which AuthenticationTest reuses. logIn builds
 * the activity with the caller's intent, fills in both fields, clicks login and polls until the
 * activity finishes, so callers can then read its result code. The tests cover a good login with
 * the result each kind of caller gets, repeated wrong passwords, and a token that is already
 * expired when issued.
 */
package com.cyroto.shiqi.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Accounts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * The view under the given id must be an EditText, or the cast fails.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity (started with the given intent) and waits until it closes. */
    static LoginActivity logIn(Intent intent, String name, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.user_text, name);
        type(login, R.id.pwd_text, pwd);
        login.findViewById(R.id.login_btn).performClick();
        // Only a successful login finishes the activity, as the wrong-password test shows, so this
        // wait is where a failed login stalls.
        TestServer.idleUntil(login::isFinishing, 15000);
        return login;
    }

    static SharedPreferences prefs() {
        return MyApplication.getMyApplication().getSharedPreferences();
    }

    @Test
    public void logInSavesTheAccountAndAnswersEachCaller() {
        String id = Accounts.addUser("lin", "secret1", false);
        LoginActivity login = logIn(new Intent(), "lin", "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // userInfo stores the server's id and the name joined by a comma, and the password itself
        // is not stored.
        assertEquals(id + ",lin", prefs().getString("userInfo", null));
        assertEquals("lin", prefs().getString("username", null));
        assertNull(prefs().getString("password", null));
        // The token is only checked to contain a comma, not to have a particular value.
        assertTrue(prefs().getString("tokenKey", "").contains(","));

        // PlusInfoActivity asks with the forResult extra and gets result code 2
        Intent plusInfo = new Intent().putExtra("forResult", true);
        // With the forResult extra the result code becomes 2 instead of RESULT_OK, which is -1.
        assertEquals(2, shadowOf(logIn(plusInfo, "lin", "secret1")).getResultCode());
    }

    @Test
    public void wrongPasswordStaysAndTheThirdFailureShowsTheDialog() {
        Accounts.addUser("wang", "secret1", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_text, "wang");
        type(login, R.id.pwd_text, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        TestServer.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
        login.findViewById(R.id.login_btn).performClick();
        // The second failure is detected by the toast count rather than by text, since its text
        // can match the first toast.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() >= 2, 15000);
        // Two failures show only toasts; the dialog must still be absent before the third click.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        login.findViewById(R.id.login_btn).performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
        assertFalse(login.isFinishing());
        // Repeated failures leave no user info saved.
        assertNull(prefs().getString("userInfo", null));
    }

    @Test
    public void anExpiredTokenSendsTheUserBackToLogin() {
        Accounts.addUser("qian", "secret1", false);
        long lifetime = Accounts.tokenLifetimeMillis;
        // A lifetime of minus nine hours makes the token already expired when login issues it; the
        // finally block restores the shared static so other tests get normal tokens.
        Accounts.tokenLifetimeMillis = -9L * 60 * 60 * 1000;
        try {
            logIn(new Intent(), "qian", "secret1");
        } finally {
            Accounts.tokenLifetimeMillis = lifetime;
        }
        Intent verify = new Intent().putExtra("isNeeded", true);
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, verify).setup().get();
        type(auth, R.id.iphone_num, "13800000001");
        // The test expects a return to LoginActivity rather than any check of these values.
        type(auth, R.id.sms_num, "123456");
        auth.findViewById(R.id.next_btn).performClick();
        TestServer.idleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null, 15000);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        // Being sent back to login also clears the stored user info.
        assertNull(prefs().getString("userInfo", null));
    }
}
