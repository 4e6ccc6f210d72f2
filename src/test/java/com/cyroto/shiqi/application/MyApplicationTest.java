package com.cyroto.shiqi.application;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsFromTheManifestWithEveryPart() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getMyApplication());
        System.out.println("data dir " + android.os.Environment.getDataDirectory());
        SQLiteDatabase city = app.getDbManager().getDb();
        System.out.println(city.getPath());
        Cursor c = city.rawQuery("select city_e from cityList", null);
        c.close();
        city.close();
        assertNotNull(app.getBitmapUtils());
        assertNotNull(app.getRequestQueue());
        assertNotNull(app.locationService);
    }
}
