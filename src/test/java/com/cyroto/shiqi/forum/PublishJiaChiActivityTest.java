package com.cyroto.shiqi.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.plus.activity.PublishJiaChiActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static com.cyroto.shiqi.forum.Forum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PublishJiaChiActivityTest {

    @Test
    public void aBlessingWithAPictureIsPostedAndComesFirstInItsLists() throws Exception {
        TestServer.start();
        signIn("eve", true);
        cacheCategories();
        ActivityController<PublishJiaChiActivity> controller = Robolectric.buildActivity(PublishJiaChiActivity.class,
                new Intent().putExtra("blessType", 2)).setup();
        PublishJiaChiActivity activity = controller.get();
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        controller.newIntent(new Intent().putStringArrayListExtra("files", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        pass(300);
        ((EditText) activity.findViewById(R.id.bless_text)).setText("with a picture");
        activity.findViewById(R.id.publish_btn).performClick();
        TestServer.idleUntil(activity::isFinishing, 20000);

        JSONObject first = newest(1).getJSONObject(0);
        assertEquals("with a picture", first.getString("Message"));
        assertEquals(2, first.getInt("BlessingCategory"));
        assertFalse(call("GET", first.getString("Images"), null, null).isEmpty());
        assertEquals(first.getInt("BlessingId"), new org.json.JSONArray(call("GET",
                "/api/Blessings/Ref/2147483647/Size/1/Category/2/UserId/null", null, null)).getJSONObject(0).getInt("BlessingId"));
        assertEquals("y", MyApplication.getMyApplication().getSharedPreferences().getString("isSucceedPublish", null));
    }
}
