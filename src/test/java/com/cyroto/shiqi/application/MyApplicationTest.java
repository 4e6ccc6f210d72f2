/*
 * Checks the application object that Robolectric builds from the manifest. It covers the singleton
 * accessor, the three bundled SQLite files copied into the app's data folder, the database
 * managers, the Volley request queue, the location service and the wallpaper table. Each test
 * first calls TestServer.start so that network traffic reaches the local server. tearDown clears
 * the location system properties that the location test sets, because system properties are
 * JVM-wide and would leak into later tests.
 */
package com.cyroto.shiqi.application;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.Misc;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private MyApplication app;

    @Before
    public void setUp() {
        TestServer.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
    }

    /**
     * rawQuery on a missing table throws, and that exception is what fails the test. The passed
     * database is closed afterwards, so callers hand over a handle they will not reuse.
     */
    private static void assertTable(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("select * from " + table + " limit 1", null);
        c.close();
        db.close();
    }

    @Test
    public void startsFromTheManifestWithEveryPart() {
        assertSame(app, MyApplication.getMyApplication());
        for (String name : new String[]{"city_db.db", "falvcalendar.db", "zangli.db"}) {
            // The copies are checked at the fixed /data/data path of the app's package.
            assertTrue(name, new File("/data/data/com.cyroto.shiqi", name).isFile());
        }
        assertTable(app.getDbManager().getDb(), "cityList");
        assertTable(app.getLdbManager().getDb(), "calendar");
        assertTable(app.getZdbManager().getDb(), "zangli");
        assertNotNull(app.getBitmapUtils());
        assertNotNull(app.getTf());
        assertEquals("无匹配城市", app.getNullAdapter().getItem(0));

        // the request queue reaches the stub server through the proxy setting
        app.getRequestQueue().add(new StringRequest("http://api.example:802/service/sq/user.asmx/AppRegister?token=t-1", null, null));
        // The StringRequest has null listeners, so success is observed on the server side through
        // Misc.isRegistered for token t-1.
        TestServer.idleUntil(() -> Misc.isRegistered("t-1"), 10000);
    }

    @Test
    public void aLaterStartKeepsTheZangliCopy() {
        // A new ZDBManager on an already started app must still find the zangli table, so opening
        // it again must keep the earlier copy intact.
        assertTable(new com.cyroto.shiqi.databases.ZDBManager(app).getDb(), "zangli");
    }

    @Test
    public void locationReportsWhatTheRunSets() {
        final AtomicReference<BDLocation> got = new AtomicReference<>();
        // got::set fits the listener's single method and keeps the last location received.
        BDLocationListener listener = got::set;
        app.locationService.registerListener(listener);
        app.locationService.setLocationOption(app.locationService.getDefaultLocationClientOption());
        app.locationService.start();
        // With no location properties set, the first report carries TypeCriteriaException and no
        // city.
        TestServer.idleUntil(() -> got.get() != null, 2000);
        assertEquals(BDLocation.TypeCriteriaException, got.get().getLocType());
        assertNull(got.get().getCity());

        // These properties supply the location that the next start reports. tearDown removes them
        // again.
        System.setProperty("location.latitude", "39.9");
        System.setProperty("location.longitude", "116.4");
        System.setProperty("location.city", "北京");
        // Cleared so that the wait below ends only on the report from the second start.
        got.set(null);
        app.locationService.start();
        TestServer.idleUntil(() -> got.get() != null, 2000);
        assertEquals("北京", got.get().getCity());
        assertEquals(116.4, got.get().getLongitude(), 1e-9);
    }

    private static WallpaperNewEntity wallpaper(int hash, String created) {
        WallpaperNewEntity w = new WallpaperNewEntity();
        w.setNameHash(hash);
        w.setCreateDateUtc(created);
        w.setName("w" + hash);
        w.setPortrait(true);
        return w;
    }

    @Test
    public void wallpaperListKeepsOneRowPerHashNewestFirst() {
        // Hash 2 appears in both batches. Three distinct hashes must come back as three rows, so a
        // repeated hash adds no row.
        app.getWpdbManager().insertList(Arrays.asList(wallpaper(1, "/Date(1500000000000)/"), wallpaper(2, "/Date(1600000000000)/")));
        app.getWpdbManager().insertList(Arrays.asList(wallpaper(2, "/Date(1600000000000)/"), wallpaper(3, "/Date(1400000000000)/")));
        // The string is appended to the query as raw SQL. Sorting CreateDateUtc descending puts
        // hash 2 (/Date(1600000000000)/) first and hash 3 (/Date(1400000000000)/) last; the
        // strings have equal length, so text order matches number order.
        List<WallpaperNewEntity> list = app.getWpdbManager().queryList(" order by CreateDateUtc desc limit 0,10; ");
        assertEquals(3, list.size());
        assertEquals(2, list.get(0).getNameHash());
        assertEquals(3, list.get(2).getNameHash());
        assertTrue(list.get(0).isPortrait());
    }
}
