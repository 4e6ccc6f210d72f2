/*
 * Checks SMS phone verification against the test server, after logging in through LoginTest's
 * helper. The test requests a code and then sends a code that is sure to differ from it, expecting
 * a refusal and an unverified phone. It then sends the real code, read from the stub account
 * store, and expects the phone to be marked verified.
 */
package com.cyroto.shiqi.user;

import android.content.Intent;
import android.view.View;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Accounts;

import static com.cyroto.shiqi.user.LoginTest.logIn;
import static com.cyroto.shiqi.user.LoginTest.type;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void theSmsCodeVerifiesTheUsersPhoneAndAWrongOneDoesNot() {
        String id = Accounts.addUser("sun", "secret1", false);
        logIn(new Intent(), "sun", "secret1");
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent().putExtra("isNeeded", true)).setup().get();
        type(auth, R.id.iphone_num, "13900000002");
        auth.findViewById(R.id.check_sms).performClick();
        // Waits until the server has issued a code for this number and the screen has confirmed it
        // with a toast.
        TestServer.idleUntil(() -> Accounts.smsCode("13900000002", 5) != null
                && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 15000);

        // Picks whichever of two codes is not the issued one, so the wrong-code path is taken even
        // if the issued code happens to be 000000.
        type(auth, R.id.sms_num, "000000".equals(Accounts.smsCode("13900000002", 5)) ? "111111" : "000000");
        auth.findViewById(R.id.next_btn).performClick();
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertFalse(Accounts.isPhoneVerified(id));

        type(auth, R.id.sms_num, Accounts.smsCode("13900000002", 5));
        auth.findViewById(R.id.next_btn).performClick();
        // The zhezhao view turning visible is the sign taken here that verification went through.
        TestServer.idleUntil(() -> auth.findViewById(R.id.zhezhao).getVisibility() == View.VISIBLE, 15000);
        assertTrue(Accounts.isPhoneVerified(id));
    }
}
