/*
 * Robolectric tests of registration by phone and by mail and of logging in afterwards. askForCode
 * drives the first registration screen until the stub Accounts holds the SMS code, which the tests
 * then type back, and nextScreen waits for a launch without consuming it. The helpers type, logIn
 * and prefs come from LoginTest. Each later screen is built with Robolectric, mostly from the
 * intent the previous screen launched.
 */
package com.cyroto.shiqi.user;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.settings.AppClauseActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.user.activity.RegisterFormerActivity;
import com.cyroto.shiqi.user.activity.RegisterMidActivity;
import com.cyroto.shiqi.user.activity.RegisterUserMailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.Accounts;

import static com.cyroto.shiqi.user.LoginTest.logIn;
import static com.cyroto.shiqi.user.LoginTest.prefs;
import static com.cyroto.shiqi.user.LoginTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static String nextScreen(android.app.Activity activity) {
        // Peeks rather than takes, so the same intent can still be taken with
        // getNextStartedActivity afterwards, as the phone test does.
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000);
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    /** Asks for the SMS code of the first step and waits until the server has sent it. */
    private static RegisterFormerActivity askForCode(String phone) {
        RegisterFormerActivity former = Robolectric.buildActivity(RegisterFormerActivity.class).setup().get();
        type(former, R.id.iphone_num, phone);
        former.findViewById(R.id.check_sms).performClick();
        // Waits on the stub instead of a toast, so the code exists before the caller reads it.
        TestServer.idleUntil(() -> Accounts.smsCode(phone, 1) != null, 15000);
        return former;
    }

    @Test
    public void registerByPhoneThenANewRunLogsInAndTheMeTabShowsTheName() {
        RegisterFormerActivity former = askForCode("13700000003");
        // The terms link launches AppClauseActivity, which is then built from that intent to check
        // that it sets up.
        former.findViewById(R.id.service).performClick();
        Intent toClause = shadowOf(former).getNextStartedActivity();
        assertEquals(AppClauseActivity.class.getName(), toClause.getComponent().getClassName());
        Robolectric.buildActivity(AppClauseActivity.class, toClause).setup();
        type(former, R.id.sms_num, Accounts.smsCode("13700000003", 1));
        former.findViewById(R.id.next_btn).performClick();
        assertEquals(RegisterMidActivity.class.getName(), nextScreen(former));

        // Takes the intent that nextScreen only peeked and builds the second step from it.
        Intent toMid = shadowOf(former).getNextStartedActivity();
        RegisterMidActivity mid = Robolectric.buildActivity(RegisterMidActivity.class, toMid).setup().get();
        // Registers zheng beforehand so the first attempt meets the name-taken toast.
        Accounts.addUser("zheng", "secret1", false);
        type(mid, R.id.user_text, "zheng");
        type(mid, R.id.pwd_text, "secret1");
        ((CheckBox) mid.findViewById(R.id.checkbox)).setChecked(true);
        mid.findViewById(R.id.register_btn).performClick();
        TestServer.idleUntil(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // another name goes through with the phone still cleared
        type(mid, R.id.user_text, "zhou");
        mid.findViewById(R.id.register_btn).performClick();
        // The second name is accepted and the app moves on to the main screen.
        assertEquals(MainActivity.class.getName(), nextScreen(mid));
        assertTrue(prefs().getString("userInfo", "").endsWith(",zhou"));
        // Only the login is kept; the password is not stored in the preferences.
        assertNull(prefs().getString("password", null));

        // a new run of the app: nothing kept on the phone, the same server; the Me tab of the main screen
        prefs().edit().clear().commit();
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = run.get();
        main.findViewById(R.id.mine).performClick();
        TextView name = (TextView) main.findViewById(R.id.user_name);
        TestServer.idleUntil(name::isShown, 15000);
        // Signed out, the Me tab shows the login prompt 点击登录 where the name would be.
        assertEquals("点击登录", name.getText().toString());
        main.findViewById(R.id.user_layout).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        run.pause();
        // Main stays paused while logIn runs and is resumed after it, so it then shows zhou.
        logIn(toLogin, "zhou", "secret1");
        run.resume();
        assertEquals("zhou", name.getText().toString());
    }

    @Test
    public void aWrongSmsCodeStaysOnTheFirstStep() {
        RegisterFormerActivity former = askForCode("13700000004");
        String code = Accounts.smsCode("13700000004", 1);
        // Types a six-digit code that differs from the real one: 999999, or 999998 when the real
        // code is 999999.
        type(former, R.id.sms_num, code.equals("999999") ? "999998" : "999999");
        former.findViewById(R.id.next_btn).performClick();
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // No next screen was launched.
        assertNull(shadowOf(former).getNextStartedActivity());
    }

    @Test
    public void registerByMailRefusesAnUnqualifiedNameThenRegisters() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_btn).performClick();
        assertEquals(RegisterFormerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Built fresh instead of from the login's intent; for the login only the launch target is
        // checked.
        RegisterFormerActivity former = Robolectric.buildActivity(RegisterFormerActivity.class).setup().get();
        former.findViewById(R.id.email_register).performClick();
        assertEquals(RegisterUserMailActivity.class.getName(), shadowOf(former).getNextStartedActivity().getComponent().getClassName());
        RegisterUserMailActivity mail = Robolectric.buildActivity(RegisterUserMailActivity.class).setup().get();
        type(mail, R.id.email_text, "wu@example.com");
        // A name with a space and a "!" is refused with a toast, checked right after the click
        // with no wait.
        type(mail, R.id.user_text, "wu wu!");
        type(mail, R.id.pwd_text, "secret1");
        ((CheckBox) mail.findViewById(R.id.checkbox)).setChecked(true);
        mail.findViewById(R.id.next_btn).performClick();
        assertEquals("请输入正确的用户名格式", ShadowToast.getTextOfLatestToast());

        type(mail, R.id.user_text, "wuwu");
        mail.findViewById(R.id.next_btn).performClick();
        // Once the name is valid the app goes to the main screen and userInfo ends with the new
        // name.
        assertEquals(MainActivity.class.getName(), nextScreen(mail));
        assertTrue(prefs().getString("userInfo", "").endsWith(",wuwu"));
    }
}
