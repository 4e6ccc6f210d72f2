/*
 * Checks the splash screen's work on shared preferences and its timed hand-over to MainActivity.
 * Both tests seed the preferences before building LaunchActivity, because the activity reads them
 * during setup. A stored version of 0 differs from the app's version, so the old token is cleared
 * and the current version is saved; a matching version leaves the token as it was.
 */
package com.cyroto.shiqi.launch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.util.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void splashStoresTheVersionAndOpensMainAfterASecond() {
        SharedPreferences prefs = MyApplication.getMyApplication().getSharedPreferences();
        // commit writes synchronously, so the values are in place before the activity is built.
        prefs.edit().putInt("app_version", 0).putString("tokenKey", "old").commit();
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        assertEquals(ToolUtils.getVersion(activity), prefs.getInt("app_version", -1));
        assertNull(prefs.getString("tokenKey", null));
        // Only a positive stored value is checked, not any particular height.
        assertTrue(prefs.getInt("heightText", 0) > 0);

        // Nothing has started at 900 ms and MainActivity has started by 1100 ms, which brackets
        // the hand-over delay around one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSameVersionKeepsTheSettings() {
        SharedPreferences prefs = MyApplication.getMyApplication().getSharedPreferences();
        prefs.edit().putInt("app_version", ToolUtils.getVersion(MyApplication.getMyApplication()))
                .putString("tokenKey", "kept").commit();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals("kept", prefs.getString("tokenKey", null));
    }
}
