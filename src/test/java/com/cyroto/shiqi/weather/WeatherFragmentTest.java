/*
 * Runs the weather tab of MainActivity under Robolectric against TestServer in the zh-rCN locale.
 * It covers location, the version check, city switching, the linked day and calendar pagers, card
 * reordering by drag, share, and a station with no observation. Location and update.version come
 * in as system properties that tearDown clears. start grants location, builds the activity, finds
 * the WeatherFragment and waits until today's big or small page shows weather. Page lookups filter
 * the tab's child fragments by kind and by the day index in their TenDaysWeatherEntity argument,
 * taking the last match.
 */
package com.cyroto.shiqi.weather;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.citymanager.CityManagerActivity;
import com.cyroto.shiqi.settings.AboutUsActivity;
import com.cyroto.shiqi.settings.FeedBackActivity;
import com.cyroto.shiqi.settings.service.DownLoadService;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.wallpaper.WallpaperManagerActivity;
import com.cyroto.shiqi.weather.entity.TenDaysWeatherEntity;
import com.cyroto.shiqi.weather.fragment.WeatherFragment;
import com.cyroto.shiqi.weather.fragment.WeatherMainFragment;
import com.cyroto.shiqi.weather.fragment.WeatherSmallFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 时气 tab from the app's main screen, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WeatherFragmentTest {
    /**
     * The controller is kept so tests can recreate, pause, stop, restart and resume the same
     * activity.
     */
    private ActivityController<MainActivity> started;
    private MainActivity activity;
    private WeatherFragment tab;

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // System properties outlive a test in the same JVM, so they are cleared after each one.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
        System.clearProperty("update.version");
    }

    private SharedPreferences prefs() {
        return MyApplication.getMyApplication().getSharedPreferences();
    }

    /**
     * Location comes in as three system properties. Tests that skip this get the fallback that
     * withoutALocationFallsBackToTheSavedCity checks.
     */
    private void locateIn(String city, String lat, String lon) {
        System.setProperty("location.latitude", lat);
        System.setProperty("location.longitude", lon);
        System.setProperty("location.city", city);
    }

    /** Starts the app's main screen (location allowed) and waits for today's weather. */
    private void start() {
        // Location is granted before setup so that the first location request at start-up is
        // allowed.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        started = Robolectric.buildActivity(MainActivity.class).setup();
        activity = started.get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherFragment) tab = (WeatherFragment) f;
        }
        // Some saved card orders leave only the small page filled for today, so either condition
        // counts as loaded.
        TestServer.idleUntil(() -> dayShown(0).startsWith("星期") || !smallShown().isEmpty(), 30000);
    }

    /** The weather text of today's small page, "" while it has none. */
    private String smallShown() {
        View page = page(WeatherSmallFragment.class, 0);
        return page == null ? "" : text(page, R.id.wea_text);
    }

    private ViewPager pager(int id) {
        return tab.getView().findViewById(id);
    }

    /** The shown page of a day (big or small kind), or null while it has no weather. */
    private View page(Class<? extends Fragment> kind, int day) {
        // Matches by class, attached with a view, and the day index in the weatherItem argument.
        // reduce keeps the last match because an older page for the same day can remain in the
        // fragment manager after a reload.
        Fragment page = tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> kind.isInstance(f) && f.isAdded() && f.getView() != null && f.getArguments() != null
                        && ((TenDaysWeatherEntity) f.getArguments().getSerializable("weatherItem")).getIndex() == day)
                .reduce((a, b) -> b).orElse(null);
        return page == null ? null : page.getView();
    }

    /** The week label of the big page of a day, "" while it has no weather. */
    private String dayShown(int day) {
        View page = page(WeatherMainFragment.class, day);
        return page == null ? "" : text(page, R.id.week);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLocatedCitysWeatherRegistersTheTokenAndChecksTheVersion() {
        locateIn("杭州", "30.27", "120.16");
        start();
        assertEquals("杭州", text(tab.getView(), R.id.city_name));
        assertEquals("杭州", prefs().getString("locationCity", null));
        // The AQI view turns visible only after its own reply, which can come later than the day's
        // weather.
        TestServer.idleUntil(() -> page(WeatherMainFragment.class, 0).findViewById(R.id.aqi).getVisibility() == View.VISIBLE, 30000);
        TestServer.idleUntil(SharedPreferencesUtils::isSucceedToken, 30000);
        // Forty 50 ms steps advance the main looper by two seconds, so any dialog would be posted
        // before the null check.
        for (int i = 0; i < 40; i++) { // the version check answers on a background task
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionIsOfferedAndYesStartsItsDownload() {
        // With update.version at 1.1, a 版本更新 dialog is expected, and its positive button starts
        // DownLoadService.
        System.setProperty("update.version", "1.1");
        // The storage permission is granted up front so that the download can start without a
        // permission prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 30000);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本更新", text(offer.getWindow().getDecorView(), R.id.alertTitle));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
        // The apkUrl ends with port 806 and the file name built from version 1.1.
        assertTrue(download.getStringExtra("apkUrl").endsWith(":806/apk/shiqi-1.1.apk"));
    }

    @Test
    public void anOlderMajorVersionWithAHigherMinorIsNotOffered() {
        // 0.9 must not count as newer, even though its minor part is higher, because its major
        // part is lower.
        System.setProperty("update.version", "0.9");
        start();
        TestServer.idleUntil(SharedPreferencesUtils::isSucceedToken, 30000);
        for (int i = 0; i < 40; i++) { // the version check answers on a background task
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutALocationFallsBackToTheSavedCity() {
        // With no location properties set, the saved city 北京 is shown and a toast reports the
        // failed location.
        start();
        assertEquals("北京", text(tab.getView(), R.id.city_name));
        assertEquals("定位失败，请手动添加城市", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedMainScreenShowsOneTabAtATime() {
        start();
        // After recreation three fragments are restored. After a tab click exactly one is not
        // hidden, so restored tabs do not overlap.
        started.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity again = started.get();
        assertEquals(3, again.getSupportFragmentManager().getFragments().size());
        again.findViewById(R.id.mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());
    }

    @Test
    public void theDayPagersMoveWithTheCalendarPagers() {
        start();
        ViewPager calendar = pager(R.id.calendar_main);
        int today = calendar.getCurrentItem();
        // Moving the day pager to 3 moves both calendar pagers to today + 3. Moving cal_main_lay
        // to today + 5 brings the day pagers back to its offset from today, which is 5.
        pager(R.id.frameLayout).setCurrentItem(3);
        assertEquals(today + 3, calendar.getCurrentItem());
        assertEquals(today + 3, pager(R.id.cal_main_lay).getCurrentItem());
        pager(R.id.cal_main_lay).setCurrentItem(today + 5);
        assertEquals(5, pager(R.id.frameLayout).getCurrentItem());
        assertEquals(5, pager(R.id.wea_small_lay).getCurrentItem());
    }

    @Test
    public void withOnlyTheLocatedCityTheDayHandedBackFromTheDetailIsShown() {
        locateIn("杭州", "30.27", "120.16");
        start();
        int today = pager(R.id.calendar_main).getCurrentItem();
        pager(R.id.frameLayout).setCurrentItem(2);
        TestServer.idleUntil(() -> dayShown(2).startsWith("星期"), 30000);
        // Tapping day 2 opens WeatherInnerActivity. Moving its pager to 6 and pressing back sets
        // the result that the main screen must apply.
        page(WeatherMainFragment.class, 2).findViewById(R.id.fragment_lay).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        WeatherInnerActivity inner = Robolectric.buildActivity(WeatherInnerActivity.class, open).setup().get();
        ((ViewPager) inner.findViewById(R.id.wea_inner_viewpager)).setCurrentItem(6);
        inner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The result is delivered while the main screen is stopped and applied on restart and
        // resume. It uses request code 2 against the Intent the tab started.
        started.pause().stop();
        shadowOf(activity).receiveResult(open, 2, shadowOf(inner).getResultIntent());
        started.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, pager(R.id.frameLayout).getCurrentItem());
        assertEquals(6, pager(R.id.wea_small_lay).getCurrentItem());
        assertEquals(today + 6, pager(R.id.calendar_main).getCurrentItem());
    }

    @Test
    public void swipingTheCityPagerLoadsThatCitysWeather() {
        // Two saved cities are joined by '@' with switchStatus false. The first becomes the main
        // city and the city pager is visible.
        prefs().edit().putString("cities", "上海@哈尔滨").putBoolean("switchStatus", false).commit();
        start();
        assertEquals("上海", MyApplication.getMyApplication().getMainCity());
        ViewPager cities = pager(R.id.loc_viewpager);
        assertEquals(View.VISIBLE, cities.getVisibility());
        cities.setCurrentItem(1);
        // 600 ms of looper time lets the page change settle before the city switch is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestServer.idleUntil(() -> "哈尔滨".equals(MyApplication.getMyApplication().getMainCity()), 5000);
        TestServer.idleUntil(() -> dayShown(0).startsWith("星期"), 30000);
    }

    @Test
    public void pullToRefreshReloadsTheWeather() throws Exception {
        start();
        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.refresh_layout);
        TestServer.idleUntil(SharedPreferencesUtils::isSucceedToken, 30000);
        // The stored mListener is read by reflection and called directly, which starts the same
        // reload a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The spinner is already on right after the call, so the listener itself turns it on. The
        // wait then needs it off and today's weather back.
        assertTrue(refresh.isRefreshing());
        TestServer.idleUntil(() -> !refresh.isRefreshing() && dayShown(0).startsWith("星期"), 30000);
    }

    @Test
    public void theDrawersLinksOpenTheirScreensAndSwitchTheWeatherSource() {
        start();
        tab.getView().findViewById(R.id.city_lay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityManagerActivity.class.getName(), next.getComponent().getClassName());
        // Each drawer link is paired with its expected screen by position in the two arrays.
        int[] links = {R.id.about_us_lay, R.id.feed_back_lay, R.id.wall_lay};
        Class<?>[] screens = {AboutUsActivity.class, FeedBackActivity.class, WallpaperManagerActivity.class};
        for (int i = 0; i < links.length; i++) {
            tab.getView().findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The source button toggles sourceId from "1" to "2" and back.
        tab.getView().findViewById(R.id.weather_source_btn).performClick();
        assertEquals("2", MyApplication.getMyApplication().getSourceId());
        tab.getView().findViewById(R.id.weather_source_btn).performClick();
        assertEquals("1", MyApplication.getMyApplication().getSourceId());
    }

    @Test
    public void tappingTheSmallCardsCityShowsTheNextCity() {
        // With this card order the test uses today's small page. Tapping its city switches the
        // main city to the next saved one at once and shows 请稍候....
        prefs().edit().putString("cities", "上海@哈尔滨").putBoolean("switchStatus", false)
                .putString("childPosition", "1,0,2").commit();
        start();
        View small = page(WeatherSmallFragment.class, 0);
        small.findViewById(R.id.city_lay).performClick();
        assertEquals("请稍候...", ShadowToast.getTextOfLatestToast());
        assertEquals("哈尔滨", MyApplication.getMyApplication().getMainCity());
        assertEquals("哈尔滨", text(small, R.id.loc_text));
        TestServer.idleUntil(() -> !smallShown().isEmpty(), 30000);
    }

    @Test
    public void aCityTheServiceAnswersWithAnErrorLeavesTheSmallCardClickable() {
        // 无名镇 is a city the service answers with an error. The small card's city area must turn
        // clickable again after that reply.
        prefs().edit().putString("cities", "上海@无名镇").putBoolean("switchStatus", false)
                .putString("childPosition", "1,0,2").commit();
        start();
        View cityLay = page(WeatherSmallFragment.class, 0).findViewById(R.id.city_lay);
        cityLay.performClick();
        assertEquals("无名镇", MyApplication.getMyApplication().getMainCity());
        TestServer.idleUntil(cityLay::isClickable, 15000);
    }

    @Test
    public void theBlanksOfAFailedCityLoadAreNotTakenForItsWeatherOnTheNextVisit() {
        prefs().edit().putString("cities", "上海@哈尔滨").putBoolean("switchStatus", false)
                .putString("childPosition", "1,0,2").commit();
        start();
        // Points the proxy at port 1 so that the click's load fails and leaves the small page
        // blank; the port is restored in finally.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            page(WeatherSmallFragment.class, 0).findViewById(R.id.city_lay).performClick();
            TestServer.idleUntil(() -> smallShown().isEmpty(), 30000);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Two more taps cycle through both cities. Each must bring a new small page that shows
        // weather, so the blanks from the failed load are not reused.
        for (String city : new String[]{"上海", "哈尔滨"}) {
            View before = page(WeatherSmallFragment.class, 0);
            before.findViewById(R.id.city_lay).performClick();
            assertEquals(city, MyApplication.getMyApplication().getMainCity());
            TestServer.idleUntil(() -> page(WeatherSmallFragment.class, 0) != before && !smallShown().isEmpty(), 30000);
        }
    }

    @Test
    public void theCardsKeepTheirSavedOrderAndADragReordersThem() throws Exception {
        // The order 2,0,1 puts the wallpaper card first, which shows the wallpaper toolbar and
        // hides the weather one.
        prefs().edit().putString("childPosition", "2,0,1").commit();
        start();
        ViewGroup cards = tab.getView().findViewById(R.id.parent_layout);
        assertEquals("wallpaperView", cards.getChildAt(0).getTag());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.wall_toobal).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.wea_toobal).getVisibility());

        // the weather card, dragged over the lower half of the last card, ends last
        View weather = cards.getChildAt(1);
        page(WeatherSmallFragment.class, 0).findViewById(R.id.main_layout).performLongClick();
        // DragGroupView's nested DragState is built by reflection around the weather card and
        // passed as each event's local state.
        java.lang.reflect.Constructor<?> state = Class.forName("com.cyroto.shiqi.weight.DragGroupView$DragState")
                .getDeclaredConstructor(View.class);
        state.setAccessible(true);
        Object drag = state.newInstance(weather);
        // Every card gets DRAG_STARTED and DRAG_ENDED. LOCATION and DROP at y equal to the last
        // card's height put the pointer on its lower half, so the weather card goes after it.
        for (int i = 0; i < 3; i++) cards.getChildAt(i).dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, drag));
        View last = cards.getChildAt(2);
        last.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_LOCATION, last.getHeight(), drag));
        last.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, last.getHeight(), drag));
        for (int i = 0; i < 3; i++) cards.getChildAt(i).dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, drag));

        // The saved order becomes 2,1,0. The front card shows its first child, while the card now
        // last hides its first child and shows its second.
        assertEquals("2,1,0", prefs().getString("childPosition", null));
        assertEquals(View.VISIBLE, ((ViewGroup) cards.getChildAt(0)).getChildAt(0).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) cards.getChildAt(2)).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, ((ViewGroup) cards.getChildAt(2)).getChildAt(1).getVisibility());
    }

    private static DragEvent dragEvent(int action, float y, Object state) {
        return DragEventBuilder.newBuilder().setAction(action).setY(y).setLocalState(state).build();
    }

    @Test
    public void shareReachesTheTabsPermissionAnswerAndSharesTheScreen() {
        // Mounted storage is needed for the shared image file. The first share, without the
        // storage permission, ends with the 您未授予该权限 toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        View share = tab.getView().findViewById(R.id.share);
        share.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("您未授予该权限", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, share starts a chooser that wraps an image/png send
        // whose stream URI points to an existing file.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", shared.getType());
        assertTrue(new java.io.File(((android.net.Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
    }

    @Test
    public void aStationWithoutObservationShowsADashForTheCurrentTemperature() {
        // This station code is inserted straight into cityList, and the same string serves as the
        // only saved city.
        String city = "Atlantis(,CN)";
        SQLiteDatabase db = MyApplication.getMyApplication().getDbManager().getDb();
        db.execSQL("insert into cityList(city_e,qwz,loc,city_c) values(?,?,?,?)",
                new Object[]{city, "zmw:00000.9.12345", "", ""});
        db.close();
        prefs().edit().putString("cities", city).putBoolean("switchStatus", false).commit();
        start();
        View today = page(WeatherMainFragment.class, 0);
        // The current temperature shows "-°", while the high/low still reads as two numbers,
        // either of which may be negative.
        assertEquals("-°", text(today, R.id.wea_text));
        assertTrue(text(today, R.id.temp).matches("-?\\d+°/-?\\d+°"));
    }
}
