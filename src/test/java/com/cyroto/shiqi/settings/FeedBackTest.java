package com.cyroto.shiqi.settings;

import android.widget.EditText;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Misc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void theChosenCategoryAndTheTextAreSent() {
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView weather = (TextView) feedBack.findViewById(R.id.wea_text);
        TestServer.idleUntil(() -> weather.getText().length() > 0, 15000);
        ((EditText) feedBack.findViewById(R.id.feed)).setText("预报偏差较大");
        feedBack.findViewById(R.id.submit).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());

        weather.performClick();
        feedBack.findViewById(R.id.submit).performClick();
        TestServer.idleUntil(feedBack::isFinishing, 15000);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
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
}
