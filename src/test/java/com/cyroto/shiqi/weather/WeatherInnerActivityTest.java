/*
 * Robolectric tests, run with the zh-rCN qualifier, of the weather detail activity as it is
 * reached from MainActivity's weather tab. The first test seeds two cities and taps the tab's
 * today page. Robolectric only records the activity that tap starts, so the test rebuilds the
 * detail activity from that intent. It then picks day 3, opens two index screens, switches city
 * and presses back, and finally hands the result back to MainActivity to check that the tab
 * follows.
 */
package com.cyroto.shiqi.weather;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.weather.entity.TenDaysWeatherEntity;
import com.cyroto.shiqi.weather.fragment.WeatherFragment;
import com.cyroto.shiqi.weather.fragment.WeatherMainFragment;
import com.cyroto.shiqi.weather.weatherinner.CarWashActivity;
import com.cyroto.shiqi.weather.weatherinner.UltravioletRayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather detail screen, opened from the tab's day page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WeatherInnerActivityTest {

    @Before
    public void setUp() {
        // Granting fine location on the shadow application makes the app's permission checks see
        // it as granted before any activity is built.
        TestServer.start();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the root
     * has no such view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDaysAndIndexesAndReturnsTheChosenCityAndDay() {
        // The order in "上海@杭州" matters, because city pager item 1 is later expected to make 杭州 the
        // main city; commit() writes synchronously, before MainActivity starts.
        MyApplication.getMyApplication().getSharedPreferences().edit()
                .putString("cities", "上海@杭州").putBoolean("switchStatus", false).commit();
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        WeatherFragment tab = null;
        // If several WeatherFragments were present, the last one wins; weatherTab copies it
        // because lambdas need an effectively final variable.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherFragment) tab = (WeatherFragment) f;
        }
        WeatherFragment weatherTab = tab;
        TestServer.idleUntil(() -> today(weatherTab) != null && text(today(weatherTab), R.id.week).startsWith("星期"), 30000);
        today(weatherTab).findViewById(R.id.fragment_lay).performClick();
        // Kept as open because the result is later delivered back against this same request
        // intent.
        Intent open = shadowOf(main).getNextStartedActivity();

        WeatherInnerActivity inner = Robolectric.buildActivity(WeatherInnerActivity.class, open).setup().get();
        RecyclerView strip = inner.findViewById(R.id.wea_list);
        // Ten adapter items means the whole ten-day strip is filled, and a non-empty dress text is
        // taken as the sign that the index texts are set.
        TestServer.idleUntil(() -> strip.getAdapter().getItemCount() == 10 && !text(inner.getWindow().getDecorView(), R.id.dress_text).isEmpty(), 30000);
        assertTrue(text(inner.getWindow().getDecorView(), R.id.car_wash_text).matches("适宜|较不适宜|不适宜"));
        assertEquals("该城市不限号", text(inner.getWindow().getDecorView(), R.id.car_limit_text));
        assertFalse(text(inner.getWindow().getDecorView(), R.id.ultraviolet_text).isEmpty());

        // findViewHolderForAdapterPosition gives null, and this line throws, if the fourth item
        // has not been laid out.
        strip.findViewHolderForAdapterPosition(3).itemView.performClick();
        ViewPager days = inner.findViewById(R.id.wea_inner_viewpager);
        assertEquals(3, days.getCurrentItem());
        inner.findViewById(R.id.car_wash_lay).performClick();
        // Each getNextStartedActivity call consumes one recorded intent, so the UV check below
        // sees only the second click's intent.
        Intent index = shadowOf(inner).getNextStartedActivity();
        assertEquals(CarWashActivity.class.getName(), index.getComponent().getClassName());
        assertEquals(3, index.getIntExtra("index", -1));
        inner.findViewById(R.id.ultraviolet_ray_lay).performClick();
        assertEquals(UltravioletRayActivity.class.getName(), shadowOf(inner).getNextStartedActivity().getComponent().getClassName());

        ViewPager cities = inner.findViewById(R.id.loc_viewpager);
        cities.setCurrentItem(1);
        // Advances the main looper by 600 ms of simulated time, so work that the page change posts
        // with a delay of up to that long gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestServer.idleUntil(() -> "杭州".equals(MyApplication.getMyApplication().getMainCity()), 5000);

        // The back key goes straight to onKeyDown, which must set result code 2 with 杭州 and day 3
        // in the "entity" extra.
        inner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(inner).getResultIntent();
        assertEquals(2, shadowOf(inner).getResultCode());
        TenDaysWeatherEntity back = (TenDaysWeatherEntity) result.getSerializableExtra("entity");
        assertEquals("杭州", back.getCity());
        assertEquals(3, back.getDateIndex());

        started.pause().stop();
        Parcel parcel = Parcel.obtain(); // as on a device, the tab gets a copy of the detail's result
        result.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        // The copy arrives with code 2 while MainActivity is stopped; restart, resume and an idle
        // then let the tab act on it.
        shadowOf(main).receiveResult(open, 2, Intent.CREATOR.createFromParcel(parcel));
        started.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("杭州", MyApplication.getMyApplication().getMainCity());
        assertEquals(3, ((ViewPager) weatherTab.getView().findViewById(R.id.frameLayout)).getCurrentItem());
        assertEquals(3, ((ViewPager) weatherTab.getView().findViewById(R.id.wea_small_lay)).getCurrentItem());
    }

    @Test
    public void aBlankDayTappedBeforeAnyWeatherDoesNothing() {
        // No server wait follows, so the entity carries a city but no forecast when the day is
        // tapped.
        MyApplication.getMyApplication().getSharedPreferences().edit().putString("cities", "上海").commit();
        TenDaysWeatherEntity none = new TenDaysWeatherEntity();
        none.setCity("上海");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WeatherInnerActivity.class).putExtra("type", none);
        WeatherInnerActivity inner = Robolectric.buildActivity(WeatherInnerActivity.class, open).setup().get();
        RecyclerView strip = inner.findViewById(R.id.wea_list);
        strip.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(0, ((ViewPager) inner.findViewById(R.id.wea_inner_viewpager)).getCurrentItem());
    }

    /**
     * Gives the view of the WeatherMainFragment whose "weatherItem" has index 0, or null; a
     * fragment lacking "weatherItem" makes getIndex throw NullPointerException.
     */
    private static View today(WeatherFragment tab) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof WeatherMainFragment && f.getView() != null && f.getArguments() != null
                    && ((TenDaysWeatherEntity) f.getArguments().getSerializable("weatherItem")).getIndex() == 0) {
                return f.getView();
            }
        }
        return null;
    }
}
