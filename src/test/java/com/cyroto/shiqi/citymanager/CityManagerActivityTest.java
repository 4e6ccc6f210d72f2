/*
 * Exercises the city manager screen under Robolectric against the TestServer that each test
 * starts, driving it only through its views. A test types into the search box, reads back the
 * suggestion rows, and clicks a row's add button. It then checks the results in four places: the
 * in-memory list from getList, the "cities" preference (names joined by "@"), the cityList table,
 * and the result intent. setUp builds a fresh activity for each test; the third test destroys it
 * and builds another after seeding preferences, so the new screen starts from that data.
 */
package com.cyroto.shiqi.citymanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The zh-rCN qualifier makes resources resolve as on a device set to simplified Chinese, which the
 * Chinese texts asserted below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CityManagerActivityTest {
    private ActivityController<CityManagerActivity> controller;
    private CityManagerActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        // setup() runs create, start and resume and makes the activity visible, so the views exist
        // before findViewById is called on them.
        controller = Robolectric.buildActivity(CityManagerActivity.class).setup();
        activity = controller.get();
    }

    /** Types into the search box (each edit searches) and gives the suggestions shown. */
    private List<String> type(String text) {
        ((EditText) activity.findViewById(R.id.search_et_input)).setText(text);
        return suggestions();
    }

    /**
     * Gives the R.id.city text of every suggestion row, in list order.
     */
    private List<String> suggestions() {
        ListView tips = activity.findViewById(R.id.search_lv_tips);
        // Robolectric does no real layout, so the list would have no children; populateItems
        // builds a child view for each adapter item so they can be read.
        shadowOf(tips).populateItems();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tips.getChildCount(); i++) {
            shown.add(((TextView) tips.getChildAt(i).findViewById(R.id.city)).getText().toString());
        }
        return shown;
    }

    /**
     * Needs the rows already built by suggestions() (type calls it); otherwise getChildAt returns
     * null and the click throws.
     */
    private void addSuggestion(int position) {
        ListView tips = activity.findViewById(R.id.search_lv_tips);
        tips.getChildAt(position).findViewById(R.id.add).performClick();
    }

    @Test
    public void searchesTheLocalCitiesInEnglishAndChineseAddsOneAndSavesTheList() {
        // The form depends on the query's script: an English prefix gives "English,(Chinese)", a
        // Chinese name gives "Chinese.(English)".
        assertEquals(Collections.singletonList("Hangzhou,(杭州)"), type("Hang"));
        assertEquals(Collections.singletonList("杭州.(Hangzhou)"), type("杭州"));
        // Adds the row found by the Chinese search; the list stores the Chinese name only.
        addSuggestion(0);
        type("Harb");
        addSuggestion(0);
        // Added cities are appended in the order they were added.
        assertEquals(Arrays.asList("杭州", "哈尔滨"), activity.getList());

        // Back saves the list as names joined by "@" and returns the first city, 杭州, as the "city"
        // extra of the result.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("杭州@哈尔滨", MyApplication.getMyApplication().getSharedPreferences().getString("cities", null));
        assertEquals("杭州", shadowOf(activity).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void aCityFoundOnlyOnlineIsSuggestedOnceAndStoredWithEmptyColumnsAndItsStationKey() {
        // Counts every request the app's queue finishes whose URL contains "/geolookup/", that is,
        // each online lookup.
        AtomicInteger searches = new AtomicInteger();
        MyApplication.getMyApplication().getRequestQueue().addRequestFinishedListener(
                request -> { if (request.getUrl().contains("/geolookup/")) searches.incrementAndGet(); });
        // "Atlantis" has no local match. Typing it starts one lookup, and the enter key starts a
        // second.
        type("Atlantis");
        activity.findViewById(R.id.search_et_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Waits for both lookups to finish; the city must still be suggested only once, not once
        // per lookup.
        TestServer.idleUntil(() -> searches.get() == 2, 30000);
        assertEquals(Collections.singletonList("Atlantis(,CN)"), suggestions());
        addSuggestion(0);

        // An online city is stored with empty city_c and loc and a qwz key that starts with
        // "zmw:".
        SQLiteDatabase db = MyApplication.getMyApplication().getDbManager().getDb();
        Cursor c = db.rawQuery("select city_c, loc, qwz from cityList where city_e = ?", new String[]{"Atlantis(,CN)"});
        assertTrue(c.moveToNext());
        assertEquals("", c.getString(0));
        assertEquals("", c.getString(1));
        assertTrue(c.getString(2).startsWith("zmw:"));
        c.close();
        db.close();

        // A query that matches neither locally nor online ends in the single no-match row once the
        // lookup has answered.
        type("1234");
        TestServer.idleUntil(() -> suggestions().size() > 0, 30000);
        assertEquals(Collections.singletonList("无匹配城市"), suggestions());
    }

    @Test
    public void removesReordersAddsTheCurrentCityAndSwitchesLocating() throws Exception {
        // Tears down the setUp activity so a new one is built after the preferences and current
        // city are seeded, which it then shows.
        controller.pause().stop().destroy();
        MyApplication.getMyApplication().getSharedPreferences().edit().putString("cities", "上海@杭州@哈尔滨").commit();
        MyApplication.getMyApplication().setCurrentCity("北京");
        activity = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        // With a current city set, the current-city bar is shown, and its add button appends that
        // city to the end of the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.current_city_lay).getVisibility());
        activity.findViewById(R.id.add).performClick();
        assertEquals(Arrays.asList("上海", "杭州", "哈尔滨", "北京"), activity.getList());

        DragSortListView list = activity.findViewById(R.id.dslv);
        shadowOf(list).populateItems();
        // Removes row 0. Trace: [上海,杭州,哈尔滨,北京] becomes [杭州,哈尔滨,北京]; drop(2,0) then moves 北京 to the
        // front, giving [北京,杭州,哈尔滨].
        list.getChildAt(0).findViewById(R.id.v).performClick();
        // Reads the private drop listener the activity registered and calls it directly, as a
        // finished drag would.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(list)).drop(2, 0);
        assertEquals(Arrays.asList("北京", "杭州", "哈尔滨"), activity.getList());
        // The reordered list is already in preferences without pressing back.
        assertEquals("北京@杭州@哈尔滨", MyApplication.getMyApplication().getSharedPreferences().getString("cities", null));

        activity.findViewById(R.id.switch_btn).performClick();
        // getBoolean defaults to true here, so reading false proves the switch wrote switchStatus.
        assertFalse(MyApplication.getMyApplication().getSharedPreferences().getBoolean("switchStatus", true));
    }
}
