/*
 * Shows a month grid or a one-row week grid for a date passed in the "calendar" intent extra, plus
 * a detail panel of per-day fields read from SQLite for the selected day. Every navigation (swipe,
 * today button, date picker, cell tap, arror click) builds a fresh GridView through addGridView
 * and gives it a new CalendarAdapter built from the static month offset jumpMonth. The new grid is
 * added at flipper index 1, shown, and then index 0 is removed. The visibility of the arror
 * ImageView is the mode flag: visible means week view, where dataList holds seven consecutive
 * table rows read by getWeekData, and gone means month view. Selecting a day runs getDataFromDB,
 * which reads two databases into one CalendarEntity for setData; setData fills the panel and pages
 * the yi and ji texts after layout. The share menu item screenshots the window, asking for storage
 * permission first where needed, and back or the toolbar arrow returns today's date with result
 * code 4.
 */
package com.cyroto.shiqi.calendar;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.calendar.adapter.CalendarAdapter;
import com.cyroto.shiqi.calendar.entity.CalendarEntity;
import com.cyroto.shiqi.calendar.entity.CalendarInnerEntity;
import com.cyroto.shiqi.calendar.fragment.CalendarInnerFragment;
import com.cyroto.shiqi.databases.LDBManager;
import com.cyroto.shiqi.databases.ZDBManager;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.util.CalendarUtils;
import com.cyroto.shiqi.weight.FriendlyScrollView;
import com.cyroto.shiqi.weight.TimeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The static jumpMonth and jumpYear outlive any one instance, so onCreate and onDestroy both zero
 * them. Every other field is per-instance state that the click, fling, layout and date-picker
 * callbacks below read and write in turn.
 */
public class CalendarInnerActivity extends AppCompatActivity {
    /**
     * Month label text, as "YYYY年M月", saved when a cell is tapped or today is pressed. The arror
     * handler compares it with the current label to decide whether the rebuilt month grid should
     * be given the selected day again.
     */
    private String currentDateText;
    // 滑动手势
    private GestureDetector gestureDetector = null;
    /**
     * Page scroller that gets the same GestureDetector as each grid, so flings over the flipper
     * area page the calendar. A month-view cell tap scrolls it back to the top.
     */
    private FriendlyScrollView friendlyScrollView;
    // 添加gridview

    private GridView gridView = null;

    /**
     * Today's year, month and day, parsed in the constructor. Every CalendarAdapter is built
     * relative to year_c and month_c, with jumpMonth as the month offset from there.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    /**
     * Today as "yyyy-M-d" with no zero padding; the constructor and the today button split it on
     * "-".
     */
    private String currentDate = "";

    // 自定义控件适配器
    private CalendarAdapter calV = null;

    /**
     * Holds the visible grid. Navigation adds the new grid at index 1, switches to it and removes
     * index 0, so the flipper has one child between transitions.
     */
    private ViewFlipper flipper = null;
    /**
     * Single toast reused by showToast so messages replace each other instead of queueing.
     */
    private Toast mToast;

    private TextView currentMonth = null;

    private int gvFlag = 0;

    private ImageView today;
    /**
     * Months from today's month (year_c, month_c) to the month the adapter shows; positive means
     * later. It is static, so it outlives the activity and is reset in onCreate and onDestroy.
     * jumpYear is passed next to it but the shown code only ever sets it to 0.
     */
    private static int jumpMonth = 0;
    private static int jumpYear = 0;
    /**
     * Grid cell index of the selected day in the month grid; getWeekData turns it into a weekday
     * column 1-7 to find the week's first row. It is -1 until a day is selected.
     */
    private int pos = -1;
    /**
     * The arror image. Its visibility is the mode flag read everywhere: VISIBLE means the one-row
     * week view, GONE the month view. Clicking it goes back to the month view.
     */
    private ImageView imageView;

    /**
     * Detail panel views that setData fills for the selected day.
     */
    private TextView date;
    private TextView chinaDate;
    private TextView week;
    private TextView jieQi;
    private TextView fadingJieRi;
    private TextView time;
    private TextView yiData;
    private TextView jiData;
    private TextView hairData;
    private TextView nongJieRi;
    private TextView chongData;
    private TextView cutHair;
    private TextView jiShi;
    private TextView xiongShi;

    private TextView jiText;
    private TextView xiongText;
    private TextView cutFinger;
    private TextView cutFingerText;

    /**
     * Page arrows for the yi and ji texts. They stay hidden until the layout split in setData
     * makes a second page, and every new selection hides them again.
     */
    private ImageView nextYi;

    private ImageView nextJi;

    /**
     * Shows the drawable that jixiongMap gives for the day's jixiong value.
     */
    private ImageView jixiong;
    private TimeView timeView;
    /**
     * Block holding the month label and the flipper. Its height is always set to the grid rows
     * plus 45dp, which is 40dp more than the flipper's rows plus 5dp.
     */
    private LinearLayout linearLayout;
    /**
     * Set when a forward week swipe gives a week that starts on the last day of a 30- or 31-day
     * month. The next forward swipe into such a month clears it.
     */
    private boolean shouldAdd;
    /**
     * Set when a backward week swipe gives a week that ends on day 01; the next backward swipe
     * clears it.
     */
    private boolean shoudJian;

    /**
     * Outer layout. In week mode it is resized to the sum of the measured heights of linearLayout
     * and bottomLay, and its background is set to R.color.NULL.
     */
    private LinearLayout totalLay;
    private LinearLayout bottomLay;
    private Typeface tf;

    /**
     * The current week's CalendarInnerEntity rows in table order, as read by getWeekData. Near the
     * end of the table it can hold fewer than seven. Week swipes and week-cell taps take their
     * dates from it.
     */
    private List<CalendarInnerEntity> dataList;
    /**
     * Day offset, in steps of 7, from the week holding pointDate to the week on screen. It returns
     * to 0 whenever the week or month grid is rebuilt from a fixed date.
     */
    private int smallIndex = 0;
    /**
     * yyyyMM of the last month counted into jumpMonth. Week swipes compare the new week's month
     * with it, so jumpMonth moves once per month boundary crossed.
     */
    private String nextWeekDate;
    /**
     * Maps the calendar row's jixiong value to a drawable resource id.
     */
    private HashMap<String, Integer> jixiongMap;
    /**
     * Keyed by the zangli day text zd; gives hairData unless one of three fixed zm+zd dates
     * applies.
     */
    private HashMap<String, String> chMap;
    /**
     * Keyed by the same zd day text; gives the hairdressing text shown in cutFinger.
     */
    private HashMap<String, String> hairMap;

    // 吉时列表
    private List<String> jiList;
    // 凶时列表
    private List<String> xiongList;

    /**
     * Set by week swipes and cleared when the arror, today button or date picker rebuilds the
     * grid.
     */
    private boolean isMove;

    /**
     * yyyyMMdd of the day the week view was opened on. Week swipes re-read their week from it plus
     * smallIndex, and the arror handler takes its year and month.
     */
    private String pointDate;

    // 跳转传入的日期数据
    private String calEn;
    /**
     * Parts of the intent date. yearGet has four digits; onCreate pads monGet and dayGet to two
     * digits before joining them into yyyyMMdd ids.
     */
    private String yearGet;
    private String monGet;
    private String dayGet;
    /**
     * Posts message 819 after storage permission is granted, and that message runs shareMsg again.
     */
    private MyHandler ttsHandler;
    /**
     * True while page one of the ji text is shown and a page two exists. The arrow click flips it
     * and swaps the text.
     */
    private boolean isNextJi;// 忌是否展开
    /**
     * Page one and page two of the ji text, built in setData's layout listener; setData sets them
     * back to null first.
     */
    private String jiDataOne = null;
    private String jiDataTwo = null;
    private boolean isNextYi;// 宜是否展开
    private String yiDataOne = null;
    private String yiDataTwo = null;
    /**
     * Texts keyed by converted month text plus lDayName. getDataFromDB copies it before adding
     * keys, so this map stays as DataManager returned it.
     */
    private HashMap<String, String> nongLiJieRiMap;
    /**
     * Maps a dayZhu value to one int per hour index. In getJiData a 1 sends that index to jiList
     * and any other value to xiongList.
     */
    private HashMap<String, int[]> jiXiongMap;
    /**
     * Used only to measure widths. Its first four characters, two characters and two spaces, are
     * one item slot, and its first two are one two-character word. This matches the double spaces
     * getDataFromDB puts between items.
     */
    private static String defaultData = "开业  婚嫁";
    /**
     * Give the calendar database (tables calendar, ji, yi) and the zangli database. Each reading
     * method closes the database it got before returning.
     */
    private LDBManager ldbManager;
    private ZDBManager zdbManager;
    /**
     * True until the first swipe or arror click. While it is true, the arror handler recomputes
     * jumpMonth from pointDate's month.
     */
    private boolean isFirstLanuch;
    /**
     * width is the default display's width in pixels. gdWidth and bdWidth are the measured widths
     * of yiData and jiData, taken after layout.
     */
    private int width, gdWidth, bdWidth;
    // 分享
    private FileOutputStream fos = null;
    /**
     * Screenshot folder "ShiQi/shot" under external storage. shareMsg sets it, and the permission
     * result uses it to create the folder.
     */
    private File mdir = null;

    /**
     * Backing list for MyAdapter: a blank fragment, the given fragments, then another blank
     * fragment.
     */
    private List<CalendarInnerFragment> mViews = new ArrayList<>();

    /**
     * Runs before onCreate, so today's date is fixed once per instance, and the date-picker fields
     * also start at today. Example: on 5 March 2024 the format gives "2024-3-5", so year_c is
     * 2024, month_c 3 and day_c 5.
     */
    public CalendarInnerActivity() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); // 当前日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        dialogYear = Integer.parseInt(currentDate.split("-")[0]);
        dialogMonth = Integer.parseInt(currentDate.split("-")[1]);
        dialogDay = Integer.parseInt(currentDate.split("-")[2]);
    }

    /**
     * Reads the intent date, builds that month's grid with the intent day passed in, sizes the
     * layout for its rows, wires every listener, and finally loads the detail panel for the intent
     * date. The parsing expects "YYYY年M月D日" with a four-digit year; any other shape breaks the
     * substring and split calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLanuch = true;
        // jumpMonth and jumpYear are static and may still hold a previous instance's offset.
        if (jumpMonth != 0) {
            jumpMonth = 0;
        }
        if (jumpYear != 0) {
            jumpYear = 0;
        }
        ldbManager = MyApplication.getMyApplication().getLdbManager();
        zdbManager = MyApplication.getMyApplication().getZdbManager();
        StatusBarUtil.setTranslucentStatus(this, R.color.toolbar_title_color);
        setContentView(R.layout.activity_calendar);
        calEn = getIntent().getStringExtra("calendar");
        // Example: "2024年3月5日" gives yearGet "2024", monGet "3" (the text after the 年 at index 4,
        // up to 月) and dayGet "5".
        yearGet = calEn.substring(0, 4);
        monGet = calEn.substring(5, calEn.length()).split("月")[0];
        dayGet = calEn.split("月")[1].split("日")[0];
        // Computed before padding. Example: today in January 2024 and an intent date in November
        // 2023 give (2023 - 2024) * 12 + (11 - 1) = -2.
        jumpMonth = (Integer.valueOf(yearGet) - year_c) * 12
                + (Integer.valueOf(monGet) - month_c);
        // Padding gives the eight-digit ids, such as "20240305", that the calendar table queries
        // and getDays use.
        if (monGet.length() == 1) {
            monGet = String.valueOf("0" + monGet);
        }
        if (dayGet.length() == 1) {
            dayGet = String.valueOf("0" + dayGet);
        }
        // Starts the week month tracker at the intent's yyyyMM, e.g. "202403".
        nextWeekDate = String.valueOf(yearGet + monGet);
        ttsHandler = new MyHandler(this);

        // Shared typeface from the application, applied to each detail text on every setData.
        tf = MyApplication.getMyApplication().getTf();

        nongLiJieRiMap = DataManager.getNongLiJieRi();
        // Screen width in pixels from the default display; every grid-height formula and the
        // adapters use it.
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        // The DataManager maps and the two hour lists are loaded once per instance and read by
        // getDataFromDB, getJiData and setData.
        jiXiongMap = DataManager.getJiXiongArr();
        dataList = new ArrayList<>();
        jiList = new ArrayList<>();
        xiongList = new ArrayList<>();
        chMap = DataManager.getCutHairMap();
        hairMap = DataManager.getHairDressingMap();
        jixiongMap = DataManager.getJiXiongMap();

        // Sets up the toolbar as the action bar before the other views are looked up.
        initView();

        totalLay = (LinearLayout) findViewById(R.id.total_lay);
        bottomLay = (LinearLayout) findViewById(R.id.bottom_lay);
        linearLayout = (LinearLayout) findViewById(R.id.top_lay_cal);
        currentMonth = (TextView) findViewById(R.id.currentMonth); // 显示条（月份）
        flipper = (ViewFlipper) findViewById(R.id.flipper); // 中间的包括日历月份等的view
        imageView = (ImageView) findViewById(R.id.arror);
        today = (ImageView) findViewById(R.id.today); // 今日
        date = (TextView) findViewById(R.id.date);
        chinaDate = (TextView) findViewById(R.id.china_date);
        week = (TextView) findViewById(R.id.week);
        jieQi = (TextView) findViewById(R.id.jieqi);
        time = (TextView) findViewById(R.id.time);
        yiData = (TextView) findViewById(R.id.yi_data);
        jiData = (TextView) findViewById(R.id.ji_data);
        hairData = (TextView) findViewById(R.id.hair);
        nongJieRi = (TextView) findViewById(R.id.nongli_jieri);
        chongData = (TextView) findViewById(R.id.chong_data);
        cutHair = (TextView) findViewById(R.id.cut_hair);
        jiShi = (TextView) findViewById(R.id.ji_shichen);
        xiongShi = (TextView) findViewById(R.id.xiong_shichen);
        jiText = (TextView) findViewById(R.id.ji_text);
        xiongText = (TextView) findViewById(R.id.xiong_text);
        jixiong = (ImageView) findViewById(R.id.ji);
        nextYi = (ImageView) findViewById(R.id.next_yi);
        nextJi = (ImageView) findViewById(R.id.next_ji);
        cutFinger = (TextView) findViewById(R.id.cut_finger);
        cutFingerText = (TextView) findViewById(R.id.cut_finger_text);
        fadingJieRi = (TextView) findViewById(R.id.fading_jieri);
        timeView = (TimeView) findViewById(R.id.time_view);
        friendlyScrollView = (FriendlyScrollView) findViewById(R.id.scroll_view);

        // The activity starts in month view: both page arrows are hidden and arror is gone.
        nextJi.setVisibility(View.INVISIBLE);
        nextYi.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.GONE);
        // One detector is shared by the scroll view and by every grid that addGridView inflates.
        gestureDetector = new GestureDetector(this, new MyGestureListener());
        friendlyScrollView.setGestureDetector(gestureDetector);

        int yG = Integer.valueOf(yearGet);
        int mG = Integer.valueOf(monGet);
        int dG = Integer.valueOf(dayGet);

        // The flipper starts empty, so this first grid goes in at index 0; later grids go in at
        // index 1.
        flipper.removeAllViews();
        // Adapter for the intent month: offset jumpMonth from today's month, intent day dG, mode
        // argument 1. Later paths that mark no day pass day -1 with mode -2 or -1.
        calV = new CalendarAdapter(CalendarInnerActivity.this, getResources(), jumpMonth, jumpYear, year_c, month_c, dG, width, 1);
        addGridView();
        gridView.setAdapter(calV);
        flipper.addView(gridView, 0);

        // The adapter's cell array sets the height: 35 cells means five rows, and any other length
        // is treated as six.
        int rows;
        String[] arr = calV.getDayNumber();
        if(arr.length==35) {
            rows = 5;
        }else {
            rows = 6;
        }
        ViewGroup.LayoutParams params = flipper.getLayoutParams();
        // Flipper height is rows of square cells plus 5dp. Cell size is the screen width minus a
        // 23dp margin per side, divided by 7 with integer division. Example: width 1080 px and
        // dip2px giving 69 px for 23dp: (1080 - 138) / 7 = 134, so five rows give 670 px plus 5dp.
        params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*rows+DensityUtil.dip2px(getBaseContext(),5);
        flipper.setLayoutParams(params);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // -1 is MATCH_PARENT. The height repeats the same row formula with 45dp added instead of
        // 5dp.
        lp.width = -1;
        lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*rows+DensityUtil.dip2px(getBaseContext(),45);
        linearLayout.setLayoutParams(lp);

        // The label is unpadded, e.g. "2024年3月", and the swipe and picker code later split it on 年
        // and 月.
        currentMonth.setText(yG + "年" + mG + "月");

        // Goes back from the week view to the month grid of the month currently shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGridView();
                // pointDate is yyyyMMdd, so characters 0-4 are the year and 4-6 the month.
                int year = Integer.valueOf(pointDate.substring(0, 4));
                int month = Integer.valueOf(pointDate.substring(4, 6));
                // Before any swipe, jumpMonth is rebuilt from pointDate's month. After a swipe the
                // swipe code has already moved it.
                if (isFirstLanuch) {
                    jumpMonth = (year - year_c) * 12 + (month - month_c);
                    isFirstLanuch = false;
                }

                // The selected day is read back from the detail header; "2024年3月5日" gives 5.
                int day = Integer.valueOf(date.getText().toString().split("月")[1].split("日")[0]);

                // If the label still equals the month where a day was last tapped, the rebuilt
                // month gets that day with mode 1. Otherwise it gets day -1 with mode -2.
                if (currentDateText.equals(currentMonth.getText())) {
                    calV = new CalendarAdapter(CalendarInnerActivity.this,
                            getResources(), jumpMonth, jumpYear, year_c, month_c,
                            day, width, 1);
                } else {
                    calV = new CalendarAdapter(CalendarInnerActivity.this,
                            getResources(), jumpMonth, jumpYear, year_c, month_c,
                            -1, width, -2);
                }
                gridView.setAdapter(calV);
                // Index 1 puts the new grid after the current one. showPrevious wraps from index 0
                // round to it, and the old grid at index 0 is then removed.
                flipper.addView(gridView, 1);

                int i;
                String[] arr = calV.getDayNumber();
                if(arr.length==35) {
                    i = 5;
                }else {
                    i = 6;
                }

                ViewGroup.LayoutParams params = flipper.getLayoutParams();
                params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*i+DensityUtil.dip2px(getBaseContext(),5);
                ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
                lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*i+DensityUtil.dip2px(getBaseContext(),45);
                flipper.setLayoutParams(params);
                linearLayout.setLayoutParams(lp);

                flipper.showPrevious();
                flipper.removeViewAt(0);
                imageView.setVisibility(View.GONE);
                // Back in month view, the week offset and the swipe flag start over.
                smallIndex = 0;
                if (isMove) {
                    isMove = false;
                }
            }
        });

        // Jumps to today in one of three cases. If today's month is shown in week view, today's
        // week is rebuilt. If today's month is shown in month view, today is selected and the grid
        // switches to week view. If another month is shown, today's month is rebuilt in month
        // view. In each case the offsets are then zeroed and nextWeekDate set to today's yyyyMM.
        today.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any earlier yi/ji paging is reset, because the panel is about to be reloaded.
                nextJi.setImageResource(R.drawable.cal_go);
                nextYi.setImageResource(R.drawable.cal_go);
                nextYi.setVisibility(View.INVISIBLE);
                nextJi.setVisibility(View.INVISIBLE);
                String mo = String.valueOf(month_c);
                if (mo.length() == 1) {
                    String.valueOf("0" + mo);
                }
                // Stores today's label, so a later arror click rebuilds the month with today
                // passed as the day.
                currentDateText = String.valueOf(year_c + "年" + month_c + "月");
                // 先对比点击时间和跳转时间,如果相等就直接单击，否则需要设定跳转时间
                if (currentMonth.getText().toString().equals(String.valueOf(year_c + "年" + month_c + "月"))) {
                    // Finds today's cell. index counts each scanned cell, and the loop stops at a
                    // cell containing 本月 whose first dot-separated part equals day_c. If no cell
                    // matches, index ends at the last cell.
                    String[] dayNumber = calV.getDayNumber();
                    int index = -1;
                    int i0;
                    for (i0 = 0; i0 < dayNumber.length; i0++) {
                        index++;
                        if (dayNumber[i0].contains("本月")) {
                            int day = Integer.valueOf(dayNumber[i0].split("\\.")[0]);
                            if (day_c == day) {
                                break;
                            }
                        }
                    }
                    // Week view is showing, so today's month is rebuilt and the grid goes straight
                    // to today's week.
                    if (imageView.getVisibility() == View.VISIBLE) {
                        addGridView();

                        String m = String.valueOf(month_c);
                        if (m.length() == 1) {
                            m = "0" + m;
                        }
                        String d = String.valueOf(day_c);
                        if (d.length() == 1) {
                            d = "0" + d;
                        }
                        // Offsets 0 and 0 give today's month; no day is passed (-1, mode -2).
                        calV = new CalendarAdapter(CalendarInnerActivity.this,
                                getResources(), 0, 0, year_c, month_c, -1, width, -2);
                        String[] arr = calV.getDayNumber();
                        int p = -1, k;
                        for (i0 = 0; i0 < arr.length; i0++) {
                            p++;
                            if (arr[i0].contains("本月")) {
                                int dd = Integer
                                        .valueOf(arr[i0].split("\\.")[0]);
                                if (day_c == dd) {
                                    break;
                                }
                            }
                        }
                        // Converts a cell index to a weekday column 1-7 as (p + 1) % 7, with 0
                        // mapped to 7. Example: p = 13 gives 14 % 7 = 0, so column 7, and p = 9
                        // gives column 3. doChange receives the zero-based column.
                        if ((p + 1) % 7 == 0) {
                            k = 7;
                        } else {
                            k = (p + 1) % 7;
                        }
                        calV.doChange(k - 1);
                        calV.setMode(0);
                        // pos and smallIndex must be set before getWeekData, which uses pos to
                        // step back to the week's first row.
                        pos = p;
                        smallIndex = 0;
                        getWeekData(String.valueOf(year_c + m + d), 0);
                        setPointDate(String.valueOf(year_c + m + d));
                        // Passes the seven week rows to the new adapter.
                        calV.setPosition(dataList);
                        currentMonth.setText(year_c + "年" + month_c + "月");
                        gridView.setAdapter(calV);
                        flipper.addView(gridView, 1);

                        ViewGroup.LayoutParams params = flipper.getLayoutParams();
                        // One row high, because the week view shows a single row of cells.
                        params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7+DensityUtil.dip2px(getBaseContext(),5);
                        ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
                        lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7+DensityUtil.dip2px(getBaseContext(),45);
                        flipper.setLayoutParams(params);
                        linearLayout.setLayoutParams(lp);

                        // Today's week slides in from the right with the same animations as a
                        // forward swipe.
                        flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarInnerActivity.this, R.anim.push_left_in));
                        flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarInnerActivity.this, R.anim.push_left_out));
                        flipper.showNext();
                        flipper.removeViewAt(0);
                        getDataFromDB(String.valueOf(year_c + m + d));
                    } else {
                        // Month view of today's month. Only a cell whose third dot-separated part
                        // is 本月 is acted on.
                        if (dayNumber[index].split("\\.")[2].equals("本月")) {
                            String scheduleDay = calV.getDateByClickItem(index);
                            String scheduleYear = calV.getShowYear();
                            String scheduleMonth = calV.getShowMonth();
                            int k;
                            if ((index + 1) % 7 == 0) {
                                k = 7;
                            } else {
                                k = (index + 1) % 7;
                            }
                            calV.doChange(k - 1);
                            calV.setMode(0);
                            calV.notifyDataSetChanged();
                            ViewGroup.LayoutParams params = flipper.getLayoutParams();
                            params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7+DensityUtil.dip2px(getBaseContext(),5);
                            ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
                            lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7+DensityUtil.dip2px(getBaseContext(),45);
                            flipper.setLayoutParams(params);
                            linearLayout.setLayoutParams(lp);

                            ViewGroup.LayoutParams tlp = totalLay.getLayoutParams();
                            tlp.width = -1;
                            // Uses the heights measured in the previous layout pass, because the
                            // params set just above take effect only in the next layout.
                            tlp.height = linearLayout.getHeight()+ bottomLay.getHeight();
                            totalLay.setBackgroundColor(getResources().getColor(R.color.NULL));
                            totalLay.setLayoutParams(tlp);

                            if (scheduleMonth.length() == 1) {
                                scheduleMonth = "0" + scheduleMonth;
                            }
                            if (scheduleDay.length() == 1) {
                                scheduleDay = "0" + scheduleDay;
                            }
                            // Entering week view: the week is anchored on this day, its seven rows
                            // are loaded and arror is shown.
                            if (imageView.getVisibility() != View.VISIBLE) {
                                pos = index;
                                setPointDate(String.valueOf(scheduleYear + scheduleMonth + scheduleDay));

                                getWeekData(String.valueOf(scheduleYear + scheduleMonth + scheduleDay), 0);
                                imageView.setVisibility(View.VISIBLE);
                            }
                            getDataFromDB(String.valueOf(scheduleYear + scheduleMonth + scheduleDay));
                        }
                    }
                } else {
                    // Another month is shown: today's month is rebuilt in month view (day -1, mode
                    // -1) and today's details are loaded.
                    addGridView();
                    int year = Integer.parseInt(currentDate.split("-")[0]);
                    int mon = Integer.parseInt(currentDate.split("-")[1]);
                    int day = Integer.parseInt(currentDate.split("-")[2]);
                    calV = new CalendarAdapter(CalendarInnerActivity.this,
                            getResources(), 0, 0, year, mon, -1, width, -1);
                    gridView.setAdapter(calV);
                    currentMonth.setText(String.valueOf(year + "年" + mon + "月"));
                    flipper.addView(gridView, 1);
                    int i;
                    String[] arr = calV.getDayNumber();
                    if(arr.length==35) {
                        i = 5;
                    }else {
                        i = 6;
                    }
                    ViewGroup.LayoutParams params = flipper.getLayoutParams();
                    params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*i+DensityUtil.dip2px(getBaseContext(),5);
                    ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
                    lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*i+DensityUtil.dip2px(getBaseContext(),45);
                    flipper.setLayoutParams(params);
                    linearLayout.setLayoutParams(lp);
                    flipper.showPrevious();
                    flipper.removeViewAt(0);
                    imageView.setVisibility(View.GONE);
                    String m = "" + mon;
                    if (m.length() == 1) {
                        m = "0" + m;
                    }
                    String d = "" + day;
                    if (d.length() == 1) {
                        d = "0" + d;
                    }
                    // Today's id is padded to yyyyMMdd, e.g. "20240305".
                    getDataFromDB(String.valueOf(year + m + d));
                    if (isMove) {
                        isMove = false;
                    }
                }
                // After any of the three cases, jumpMonth, jumpYear and nextWeekDate all describe
                // today's month.
                String mon = String.valueOf(month_c);
                if (mon.length() == 1) {
                    mon = "0" + mon;
                }
                nextWeekDate = String.valueOf(year_c + mon);
                jumpMonth = 0;
                jumpYear = 0;
            }
        });

        // Toggles the ji text between its two pages. isNextJi is true while page one is shown, so
        // a click shows page two and swaps the icon.
        nextJi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNextJi) {
                    jiData.setText(jiDataTwo);
                    jiData.setTypeface(tf);
                    isNextJi = false;
                    nextJi.setImageResource(R.drawable.cal_back);
                } else {
                    jiData.setText(jiDataOne);
                    jiData.setTypeface(tf);
                    isNextJi = true;
                    nextJi.setImageResource(R.drawable.cal_go);
                }
            }
        });

        nextYi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same two-page toggle for the yi text, using isNextYi, yiDataOne and yiDataTwo.
                if (isNextYi) {
                    yiData.setText(yiDataTwo);
                    yiData.setTypeface(tf);
                    isNextYi = false;
                    nextYi.setImageResource(R.drawable.cal_back);
                } else {
                    yiData.setText(yiDataOne);
                    yiData.setTypeface(tf);
                    isNextYi = true;
                    nextYi.setImageResource(R.drawable.cal_go);
                }
            }
        });

        // Opens a date picker on the shown month. DatePicker months are zero-based, so one is
        // subtracted, and the day starts at 1.
        currentMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String date = currentMonth.getText().toString();
                // The year is the label's first four characters; the month is the text between 年
                // and 月.
                int year = Integer.valueOf(date.substring(0, 4));
                int mon = Integer.valueOf(date.split("年")[1].split("月")[0]) - 1;

                DatePickerDialog pickerDialog = new DatePickerDialog(CalendarInnerActivity.this, Datelistener, year, mon, 1);
                pickerDialog.show();
            }
        });

        // Detail panel for the intent date as yyyyMMdd, e.g. "20240305".
        getDataFromDB(String.valueOf(yearGet + monGet + dayGet));
    }

    /**
     * Pager adapter over the activity's mViews. The constructor appends a blank
     * CalendarInnerFragment, the given fragments and another blank one; getItem and getCount read
     * mViews, not mFragments.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        private List<CalendarInnerFragment> mFragments;

        public MyAdapter(FragmentManager fm, List<CalendarInnerFragment> Fragments) {
            super(fm);
            mFragments = Fragments;
            mViews.add(new CalendarInnerFragment());
            mViews.addAll(mFragments);
            mViews.add(new CalendarInnerFragment());
        }

        @Override
        public Fragment getItem(int arg0) {
            return mViews.get(arg0);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }
    }

    /**
     * 根据输入的月份，判断时间是大了还是小了
     */
    private int judgeBigOrSmall(String curTime, String judgeTime) {
        // Both inputs are yyyyMM. Returns 1 if curTime's month is later, -1 if earlier and 0 if
        // equal; ("202404", "202403") gives 1. Week swipes use it to decide when jumpMonth moves.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        Date date0 = null;
        Date date1 = null;

        try {
            date0 = sdf.parse(curTime);
            date1 = sdf.parse(judgeTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(date0);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        long time0 = cal0.getTimeInMillis();
        long time1 = cal1.getTimeInMillis();

        if (time0 > time1) {
            return 1;// 大了
        } else if (time0 < time1) {
            return -1;// 小了
        }
        return 0;// 等于
    }

    /**
     * 判断时间是否在属于可滑动时间
     */
    private String judgeTime(String curTime, int direct, int mode) {
        // direct picks the bounds: date0 is the upper limit and date2 the lower. For -1 they are
        // 20491223 and 19000229, for 1 they are 20491101 and 19000229, for 2 they are 20491218 and
        // 19000302, and otherwise 20491223 and 19000305. SimpleDateFormat parses leniently by
        // default, so 19000229 rolls over to 1 March 1900.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date0 = null;
        Date date1 = null;
        Date date2 = null;

        try {
            if (direct == -1) {
                date0 = sdf.parse("20491223");
                date2 = sdf.parse("19000229");
            } else if (direct == 1) {
                date0 = sdf.parse("20491101");
                date2 = sdf.parse("19000229");
            } else if (direct == 2) {
                date0 = sdf.parse("20491218");
                date2 = sdf.parse("19000302");
            } else {
                date0 = sdf.parse("20491223");
                date2 = sdf.parse("19000305");
            }
            date1 = sdf.parse(curTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // mode then picks the checks. Example: enterNextMonth passes direct 1, mode 0 and the
        // first of the shown month. For December 2049, 20491201 is after 20491101, so "big" comes
        // back; for November 2049, 20491101 is not after it, so "ok".
        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(date0);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        long time0 = cal0.getTimeInMillis();
        long time1 = cal1.getTimeInMillis();
        long time2 = cal2.getTimeInMillis();

        if (mode == 0) {// 只允许往大走,并且太大了
            if (time1 > time0) {
                return "big";// 大了
            }
        } else if (mode == 1) {// 只允许往小里走,并且太小了
            if (time1 < time2) {
                return "small";// 小了
            }
        } else {// 可以来回滑动
            if (time1 > time0) {
                return "big";// 大了
            } else if (time1 < time2) {
                return "small";// 小了
            }
        }
        return "ok";// 在范围内
    }

    /**
     * Wraps judgeTime: "small" or "big" shows a toast and returns false, and "ok" returns true.
     * Callers pass the date they are leaving, such as the first of the shown month or the first
     * day of the shown week, not the date they move to.
     */
    private boolean isShouleMove(int direct, int mode, String currTime) {
        String witch = judgeTime(currTime, direct, mode);
        if (witch.equals("small")) {
            showToast("时间最小可选取到1900/03/01，请重新操作");
            // 不能滑动
            return false;
        } else if (witch.equals("big")) {
            showToast("时间最大可选取到2049/12/25，请重新操作");
            // 不能滑动
            return false;
        } else {
            return true;
        }
    }

    // 根据输入日期，得出其在日历表中的行偏移
    private int getDays(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date0 = null;
        Date date1 = null;
        int day;

        try {
            date0 = sdf.parse("19000101");
            date1 = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(date0);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        long time0 = cal0.getTimeInMillis();
        long time1 = cal1.getTimeInMillis();

        // Whole days since 1900-01-01, minus 32, used as the row offset into the calendar table.
        // Example: 19000305 is 63 days after 1 January, giving 63 - 1 - 31 = 31. Rounded, since a
        // zone's offset change (summer time, China's 1900s offset) shifts the difference by hours.
        day = (int) (Math.round((time1 - time0) / (1000d * 60 * 60 * 24)) - 1 - 31);

        return day;
    }

    /**
     * Reads into dataList the seven table rows of the week that holds id, shifted by index days.
     * pos's column k (1-7) is how far id sits from the week start, so i = getDays(id) - k + 1 +
     * index is the first row. Example: pos 9 gives k 3, so the read starts two rows before id's
     * row; index 7 moves it a week later.
     */
    private void getWeekData(String id, int index) {
        int i;
        int k;
        if ((pos + 1) % 7 == 0) {
            k = 7;
        } else {
            k = (pos + 1) % 7;
        }
        i = getDays(id) - k + 1 + index;
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }

        SQLiteDatabase falDb = ldbManager.getDb();
        // Rows are taken by position with LIMIT offset,7, not by id. The calendar table must
        // therefore keep one row per consecutive day in the order getDays assumes. Near the
        // table's end fewer than seven rows come back.
        String sql = "select * from calendar limit " + i + ",7";
        Cursor cursor = falDb.rawQuery(sql, null);
        CalendarInnerEntity calendarEntity;
        while (cursor.moveToNext()) {
            calendarEntity = new CalendarInnerEntity();
            calendarEntity.setId(cursor.getString(cursor.getColumnIndex("id")));
            calendarEntity.setLid(cursor.getString(cursor.getColumnIndex("lid")));
            calendarEntity.setWeek(cursor.getString(cursor.getColumnIndex("week")));
            calendarEntity.setWeekName(cursor.getString(cursor.getColumnIndex("weekName")));
            calendarEntity.setlYear(cursor.getString(cursor.getColumnIndex("lYear")));
            calendarEntity.setlMonth(cursor.getString(cursor.getColumnIndex("lMonth")));
            calendarEntity.setlDay(cursor.getString(cursor.getColumnIndex("lDay")));
            calendarEntity.setlYearName(cursor.getString(cursor.getColumnIndex("lYearName")));
            calendarEntity.setlMonthName(cursor.getString(cursor.getColumnIndex("lMonthName")));
            calendarEntity.setlDayName(cursor.getString(cursor.getColumnIndex("lDayName")));
            calendarEntity.setYearZhu(cursor.getString(cursor.getColumnIndex("yearZhu")));
            calendarEntity.setMonthZhu(cursor.getString(cursor.getColumnIndex("monthZhu")));
            calendarEntity.setDayZhu(cursor.getString(cursor.getColumnIndex("dayZhu")));
            calendarEntity.setWxYear(cursor.getString(cursor.getColumnIndex("wxYear")));
            calendarEntity.setWxMonth(cursor.getString(cursor.getColumnIndex("wxMonth")));
            calendarEntity.setWxDay(cursor.getString(cursor.getColumnIndex("wxDay")));
            calendarEntity.setJieQi(cursor.getString(cursor.getColumnIndex("jieQi")));
            calendarEntity.setJieQiTime(cursor.getString(cursor.getColumnIndex("jieQiTime")));
            calendarEntity.setDayShierJianXing(cursor.getString(cursor.getColumnIndex("dayShierJianXing")));
            calendarEntity.setDayErShiBaXingSu(cursor.getString(cursor.getColumnIndex("dayErShiBaXingSu")));
            calendarEntity.setDayAnimal(cursor.getString(cursor.getColumnIndex("dayAnimal")));
            calendarEntity.setChongAnimal(cursor.getString(cursor.getColumnIndex("chongAnimal")));
            calendarEntity.setGongLiJieRi(cursor.getString(cursor.getColumnIndex("gongLiJieRi")));
            calendarEntity.setNongLiJieRi(cursor.getString(cursor.getColumnIndex("nongLiJieRi")));
            calendarEntity.setJixong(cursor.getString(cursor.getColumnIndex("jixiong")));

            dataList.add(calendarEntity);
        }
        cursor.close();
        // The database handle is closed after each read, and the next reader asks ldbManager for
        // it again.
        falDb.close();
    }

    /**
     * 滑动手势
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Handles flings that start inside the flipper. A leftward drag of more than 120 px that
         * is more horizontal than vertical goes forward, and a matching rightward drag goes back.
         * Week or month stepping follows the arror mode flag, and false is returned for any other
         * fling.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (isInChangeImageZone(flipper, (int) e1.getRawX(),
                    (int) e1.getRawY())) {
                // Example: press at x 500 and release at x 300 with 40 px of vertical change: 200
                // > 120 and 40 < 200, so the grid moves forward.
                if (e1.getX() - e2.getX() > 120 && Math.abs(e1.getY() - e2.getY()) < Math.abs(e1.getX() - e2.getX())) {// 滑动的时候开始下个月或者下周的日历
                    // Local 0 passed on as gvFlag, so each enter method adds its grid at index 1.
                    int gvFlag = 0;
                    if (imageView.getVisibility() == View.VISIBLE) {// 代表周运势
                        enterNextWeek(gvFlag);// 下一周
                    } else {// 显示月运势
                        enterNextMonth(gvFlag);// 下一个月
                    }
                    return true;
                } else if (e1.getX() - e2.getX() < -120
                        && Math.abs(e1.getY() - e2.getY()) < Math.abs(e1.getX()
                        - e2.getX())) {
                    // 滑动的时候开始上个月或者上周的日历
                    int gvFlag = 0;
                    if (imageView.getVisibility() == View.VISIBLE) {// 代表周运势
                        enterPrevWeek(gvFlag);// 上一周
                    } else {// 显示月运势
                        enterPrevMonth(gvFlag);// 上一个月
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reused by isInChangeImageZone so a fling does not allocate a new Rect.
     */
    private Rect mChangeImageBackgroundRect = null;

    /**
     * 判断触摸点是否在可滑动的区域内
     */
    private boolean isInChangeImageZone(View view, int x, int y) {
        // getDrawingRect gives the view's size offset by its scroll. left and top are then
        // replaced by the on-screen position, and right and bottom are shifted by it, so with zero
        // scroll the rect is the view's screen bounds, matching the raw event coordinates.
        // Example: a 1000x700 view at (40, 300) gives 40,300 to 1040,1000.
        if (mChangeImageBackgroundRect == null) {
            mChangeImageBackgroundRect = new Rect();
        }
        view.getDrawingRect(mChangeImageBackgroundRect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mChangeImageBackgroundRect.left = location[0];
        mChangeImageBackgroundRect.top = location[1];
        mChangeImageBackgroundRect.right += location[0];
        mChangeImageBackgroundRect.bottom += location[1];
        return mChangeImageBackgroundRect.contains(x, y);
    }

    /**
     * 滑动到下一个月
     */
    private void enterNextMonth(int gvFlag) {
        // Moves the month view one month forward from the label's month. The first of the shown
        // month is checked against the upper bound, jumpMonth is incremented, and the next month
        // is built with no day passed. The grid is then relabelled from the adapter, resized for
        // its rows and slid left.
        String currTime = currentMonth.getText().toString();
        String year = currTime.split("年")[0];
        String month = currTime.split("年")[1].split("月")[0];
        // Day 01 makes judgeTime compare the shown month's first day.
        String day = "01";
        if (month.length() == 1) {
            month = "0" + month;
        }
        String dateStr = String.valueOf(year + month + day);
        if (isFirstLanuch) {
            isFirstLanuch = false;
        }
        // direct 1, mode 0: only the upper bound 20491101 is checked, so December 2049 is the last
        // month reachable.
        if (isShouleMove(1, 0, dateStr)) {
            addGridView(); // 添加一个gridView
            jumpMonth++; // 下一个月
            calV = new CalendarAdapter(this, getResources(), jumpMonth,
                    jumpYear, year_c, month_c, -1, width,-2);
            gridView.setAdapter(calV);

            // 这个方法中获取新月份的名字
            addTextToTopTextView(currentMonth);
            // gvFlag is 0 from onFling, so the new grid goes in at index 1 after the current one,
            // and showNext moves to it.
            flipper.addView(gridView, gvFlag + 1);

            int i;
            String[] arr = calV.getDayNumber();
            if(arr.length==35) {
                i = 5;
            }else {
                i = 6;
            }

            ViewGroup.LayoutParams params = flipper.getLayoutParams();
            params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*i+DensityUtil.dip2px(getBaseContext(),5);
            ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
            lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*i+DensityUtil.dip2px(getBaseContext(),45);
            flipper.setLayoutParams(params);
            linearLayout.setLayoutParams(lp);

            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            flipper.showNext(); // 下一个画面
            flipper.removeViewAt(0); // 移除下一个画面的前一个画面
            String yearS = currentMonth.getText().toString().split("年")[0];
            String monthS = currentMonth.getText().toString().split("年")[1]
                    .split("月")[0];
            if (monthS.length() == 1) {
                monthS = String.valueOf("0" + monthS);
            }
            // Keeps the week tracker in step with the month view; the label "2024年3月" gives
            // "202403".
            nextWeekDate = String.valueOf(yearS + monthS);
        }
    }

    /**
     * 滑动星期的时候可移动到下月
     */
    private void enterNextWeek(int gvFlag) {
        // Moves the week view seven days forward. The current week's first day is checked against
        // the 20491218 bound, and the new week is read from pointDate plus smallIndex. When the
        // new week's first day is in a later month than nextWeekDate, jumpMonth goes up, so the
        // adapter and label follow the week.
        String yangLi = dataList.get(0).getId();
        String year = yangLi.substring(0, 4);
        String month = yangLi.substring(4, 6);
        // ids are yyyyMMdd, so the last two characters are the day.
        String day = yangLi.substring(yangLi.length() - 2, yangLi.length());

        String dateStr = String.valueOf(year + month + day);
        if (isFirstLanuch) {
            isFirstLanuch = false;
        }
        // direct 2, mode 0: refused once the shown week starts after 2049-12-18.
        if (isShouleMove(2, 0, dateStr)) {
            addGridView();
            if (!isMove) {
                isMove = true;
            }
            // The week offset grows by 7 before the re-read, so pointDate stays the fixed anchor.
            smallIndex = smallIndex + 7;
            getWeekData(pointDate, smallIndex); // 下一周，根据当前日期加7天
            // dataList now holds the new week, and its first day decides the month.
            String monthStr = dataList.get(0).getId();
            String monthS = monthStr.substring(monthStr.length() - 4,
                    monthStr.length() - 2);
            String dayS = monthStr.substring(monthStr.length() - 2,
                    monthStr.length());
            String yearS = monthStr.substring(0, 4);
            String date = yearS + monthS;
            // In 31-day months a week that starts on the 31st sets shouldAdd and leaves jumpMonth
            // alone; any other start compares its month with nextWeekDate. Example: nextWeekDate
            // "202404" and a week starting 20240501 give 1, so jumpMonth rises by one and
            // nextWeekDate becomes "202405".
            if (monthS.equals("01") || monthS.equals("03") || monthS.equals("05") || monthS.equals("07") || monthS.equals("08") || monthS.equals("10")
                    || monthS.equals("12")) {// 31天的月份
                if (dayS.equals("31")) {// 31号的时候标记为true
                    shouldAdd = true;
                } else if (shouldAdd) {
                    shouldAdd = false;
                    date = yearS + monthS;
                    if (judgeBigOrSmall(date, nextWeekDate) == 1) {// 大了
                        jumpMonth++; // 下一个月
                        nextWeekDate = date;
                    }
                } else {
                    if (judgeBigOrSmall(date, nextWeekDate) == 1) {// 大了
                        jumpMonth++; // 下一个月
                        nextWeekDate = date;
                    }
                }
            } else if (monthS.equals("04") || monthS.equals("06") || monthS.equals("09") || monthS.equals("11")) {// 30天的月份
                if (dayS.equals("30")) {// 30号的时候标记为true
                    shouldAdd = true;
                } else if (shouldAdd) {
                    shouldAdd = false;
                    date = yearS + monthS;
                    if (judgeBigOrSmall(date, nextWeekDate) == 1) {// 大了
                        jumpMonth++; // 下一个月
                        nextWeekDate = date;
                    }
                } else {
                    if (judgeBigOrSmall(date, nextWeekDate) == 1) {// 大了
                        jumpMonth++; // 下一个月
                        nextWeekDate = date;
                    }
                }
            } else {// 比较是否大了
                if (judgeBigOrSmall(date, nextWeekDate) == 1) {// 大了
                    jumpMonth++; // 下一个月
                    nextWeekDate = date;
                }
            }

            // Adapter for the possibly advanced month, with the week rows passed in through
            // setPosition. The label shows the month of the week's first day without zero padding.
            calV = new CalendarAdapter(this, getResources(), jumpMonth,
                    jumpYear, year_c, month_c, -1, width,-2);
            calV.setPosition(dataList);
            int monNum = Integer.valueOf(monthS);
            currentMonth.setText(String.valueOf(yearS + "年" + monNum + "月"));
            gridView.setAdapter(calV);
            flipper.addView(gridView, gvFlag + 1);
            calV.getDayNumber();
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            flipper.showNext(); // 下一个画面
            flipper.removeViewAt(0); // 移除下一个画面的前一个画面
        }
    }

    /**
     * 滑动到上一个月
     */
    private void enterPrevMonth(int gvFlag) {
        // Mirror of enterNextMonth. The first of the shown month is checked only against the lower
        // bound 19000305, jumpMonth is decremented, and the grid slides right. Example: while
        // April 1900 is shown, 19000401 passes, so March 1900 can be reached; while March is
        // shown, 19000301 is refused.
        String currTime = currentMonth.getText().toString();
        String year = currTime.split("年")[0];
        String month = currTime.split("年")[1].split("月")[0];
        String day = "01";
        if (month.length() == 1) {
            month = "0" + month;
        }
        String dateStr = String.valueOf(year + month + day);
        if (isFirstLanuch) {
            isFirstLanuch = false;
        }
        // direct 0 with mode 1 checks only the lower bound, 19000305.
        if (isShouleMove(0, 1, dateStr)) {
            addGridView(); // 添加一个gridView
            jumpMonth--; // 上一个月
            calV = new CalendarAdapter(this, getResources(), jumpMonth,
                    jumpYear, year_c, month_c, -1, width,-2);
            gridView.setAdapter(calV);
            addTextToTopTextView(currentMonth);
            flipper.addView(gridView, gvFlag + 1);

            int i;
            String[] arr = calV.getDayNumber();
            if(arr.length==35) {
                i = 5;
            }else {
                i = 6;
            }

            ViewGroup.LayoutParams params = flipper.getLayoutParams();
            params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*i+DensityUtil.dip2px(getBaseContext(),5);
            ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
            lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*i+DensityUtil.dip2px(getBaseContext(),45);
            flipper.setLayoutParams(params);
            linearLayout.setLayoutParams(lp);

            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            // showPrevious wraps from index 0 to the new grid at index 1.
            flipper.showPrevious();
            flipper.removeViewAt(0); // 移除下一个画面的前一个画面
            String yearS = currentMonth.getText().toString().split("年")[0];
            String monthS = currentMonth.getText().toString().split("年")[1]
                    .split("月")[0];
            if (monthS.length() == 1) {
                monthS = String.valueOf("0" + monthS);
            }
            nextWeekDate = String.valueOf(yearS + monthS);
        }
    }

    /**
     * 滑动星期的时候可移动到上月
     */
    private void enterPrevWeek(int gvFlag) {
        // Moves the week view seven days back. The current week's last day is checked against the
        // 19000305 bound. After the re-read, the last day's month is compared with nextWeekDate,
        // and jumpMonth drops when it is earlier.
        String yangLi = dataList.get(dataList.size() - 1).getId();
        String year = yangLi.substring(0, 4);
        String month = yangLi.substring(4, 6);
        String day = yangLi.substring(yangLi.length() - 2, yangLi.length());
        String dateStr = String.valueOf(year + month + day);
        if (isFirstLanuch) {
            isFirstLanuch = false;
        }
        // Same lower-bound check as enterPrevMonth, applied to the week's last day.
        if (isShouleMove(0, 1, dateStr)) {
            addGridView();
            if (!isMove) {
                isMove = true;
            }
            // Offset falls by 7, so the re-read from pointDate gives the previous week.
            smallIndex = smallIndex - 7;
            getWeekData(pointDate, smallIndex); // 上一周，根据当前日期减7天
            String monthStr = dataList.get(dataList.size() - 1).getId();
            String monthS = monthStr.substring(monthStr.length() - 4,
                    monthStr.length() - 2);
            String dayS = monthStr.substring(monthStr.length() - 2,
                    monthStr.length());
            String yearS = monthStr.substring(0, 4);
            String date = yearS + monthS;
            // A week that ends on day 01 sets shoudJian, and the next backward swipe clears it.
            // date is the new week's yyyyMM in both branches.
            if (dayS.equals("01")) {// 1号的时候标记为true
                shoudJian = true;
            } else if (shoudJian) {
                shoudJian = false;
                date = yearS + monthS;
            }
            calV = new CalendarAdapter(this, getResources(), jumpMonth,
                    jumpYear, year_c, month_c, -1, width,-2);
            calV.setPosition(dataList);
            gridView.setAdapter(calV);
            // Example: nextWeekDate "202404" and a new week ending 20240331 give -1, so jumpMonth
            // drops by one and nextWeekDate becomes "202403".
            if (judgeBigOrSmall(date, nextWeekDate) == -1) {// 小了
                jumpMonth--; // 上一个月
                nextWeekDate = date;
            }
            int monNum = Integer.valueOf(monthS);
            currentMonth.setText(String.valueOf(yearS + "年" + monNum + "月"));
            flipper.addView(gridView, gvFlag + 1);
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            flipper.showPrevious();
            flipper.removeViewAt(0);
        }
    }

    /**
     * Writes the adapter's shown year and month as "YYYY年M月" followed by a tab. The tab comes
     * after 月, so later split("月")[0] parsing still sees only the month number.
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t");
        // 设置当前的月份
        view.setText(textDate);
    }

    /**
     * pointDate must be set before the week swipes run, because both re-read their week from it.
     */
    public void setPointDate(String pointDate) {
        this.pointDate = pointDate;
    }

    // 创建
    private void addGridView() {
        new GridLayoutManager.LayoutParams(-1, -2);

        // 往gridView的控件布局上添加控件layout（每个月份的页卡）
        gridView = (GridView) LayoutInflater.from(this).inflate(R.layout.calendar_grid, null);
        // 触摸的时候没有焦点改变
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 设置手势触摸滑动
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector reports a handled event, such as a fling, the grid does not
                // get that event; otherwise it goes on to the grid's own click handling.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // 监听日历中每一天的点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Handles a tap on a grid cell. In week view the position indexes dataList. In month
            // view only cells of the shown month react, and a tap there shrinks the grid to one
            // row and enters week view on the first such tap.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                calV.setMode(-1);
                nextJi.setImageResource(R.drawable.cal_go);
                nextYi.setImageResource(R.drawable.cal_go);
                nextYi.setVisibility(View.INVISIBLE);
                nextJi.setVisibility(View.INVISIBLE);
                currentDateText = currentMonth.getText().toString();
                if (imageView.getVisibility() == View.VISIBLE) {// 周展示
                    // With fewer than seven rows near the table's end, a tap on the last column
                    // gets a toast and nothing else.
                    if (dataList.size() < 7 && position == 6) {
                        showToast("时间过大，请重新选择");
                        return;
                    }
                    // The tapped day's id gives the date for the detail panel and for the label.
                    String yangLi = dataList.get(position).getId();
                    String year = yangLi.substring(0, 4);
                    String month = yangLi.substring(4, 6);
                    String day = yangLi.substring(yangLi.length() - 2, yangLi.length());
                    getDataFromDB(String.valueOf(year + month + day));

                    int k;
                    if ((position + 1) % 7 == 0) {
                        k = 7;
                    } else {
                        k = (position + 1) % 7;
                    }
                    // Highlights the tapped column; the week rows themselves are unchanged.
                    calV.doChange(k - 1);
                    calV.notifyDataSetChanged();
                    // The label takes the tapped day's month, so it can change in a week that
                    // spans two months.
                    currentMonth.setText(String.valueOf(year + "年" + Integer.valueOf(month) + "月"));
                } else {// 月展示
                    // 如果选取日期是2049/12/25之后的几天,则不处理
                    String currentDate = currentMonth.getText().toString();
                    // The length check guards the substrings. In December 2049 positions 0 to 27
                    // are accepted, and 28 onward get a toast.
                    if (currentDate.length() > 4) {
                        String year = currentDate.substring(0, 4);
                        String month = currentDate.split("年")[1].split("月")[0];
                        if (year.equals("2049") && month.equals("12")) {
                            if (position > 27) {
                                ToastUtil.showToast(
                                        "时间最大可选取到2049/12/25，请重新操作");
                                return;
                            }
                        }
                    }
                    String[] dayNumber = calV.getDayNumber();
                    // Split on dots. The third part equals 本月 only for cells of the shown month,
                    // so leading and trailing cells from other months do nothing.
                    if (dayNumber[position].split("\\.")[2].equals("本月")) {
                        String scheduleDay = calV.getDateByClickItem(position);
                        String scheduleYear = calV.getShowYear();
                        String scheduleMonth = calV.getShowMonth();
                        int k;
                        // Column of the tapped cell: position 20 gives 21 % 7 = 0, so column 7 and
                        // doChange(6).
                        if ((position + 1) % 7 == 0) {
                            k = 7;
                        } else {
                            k = (position + 1) % 7;
                        }
                        calV.doChange(k - 1);
                        calV.notifyDataSetChanged();
                        ViewGroup.LayoutParams params = flipper.getLayoutParams();
                        // Shrinks the flipper and top block to one row, using the same cell size
                        // as the month layout.
                        params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7+DensityUtil.dip2px(getBaseContext(),5);
                        ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
                        lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7+DensityUtil.dip2px(getBaseContext(),45);
                        flipper.setLayoutParams(params);
                        linearLayout.setLayoutParams(lp);

                        ViewGroup.LayoutParams tlp = totalLay.getLayoutParams();
                        tlp.width = -1;
                        // Sums heights from the previous layout pass, since the new params apply
                        // only on the next pass.
                        tlp.height = linearLayout.getHeight()+ bottomLay.getHeight();
                        totalLay.setBackgroundColor(getResources().getColor(R.color.NULL));
                        totalLay.setLayoutParams(tlp);

                        if (scheduleMonth.length() == 1) {
                            scheduleMonth = "0" + scheduleMonth;
                        }
                        if (scheduleDay.length() == 1) {
                            scheduleDay = "0" + scheduleDay;
                        }
                        // Only the first tap in month view anchors the week: pos, pointDate and
                        // the seven rows are set, then arror is shown.
                        if (imageView.getVisibility() != View.VISIBLE) {
                            pos = position;
                            setPointDate(scheduleYear + scheduleMonth
                                    + scheduleDay);
                            getWeekData(String.valueOf(scheduleYear + scheduleMonth
                                    + scheduleDay), 0);
                            calV.setPosition(dataList);
                            imageView.setVisibility(View.VISIBLE);
                        }
                        getDataFromDB(String.valueOf(scheduleYear + scheduleMonth + scheduleDay));
                    }
                    // Month-view taps scroll the page back to the top.
                    friendlyScrollView.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Loads what the detail panel shows for id (yyyyMMdd) and passes it to setData. The calendar
     * row gives most fields plus the keys bd and gd for the ji and yi texts. The zangli database
     * row with the same id gives the zm and zd fields used for the hair texts. If several calendar
     * rows match, the last one is kept.
     */
    private void getDataFromDB(String id) {
        // fadingJie comes from CalendarUtils using the id alone, outside the query.
        String fadingJie= CalendarUtils.getFadingJieRi(id);
        CalendarEntity calendarEntity = null;
        StringBuilder sb = new StringBuilder();

        SQLiteDatabase falDb = ldbManager.getDb();
        SQLiteDatabase zangDb = zdbManager.getDb();
        // id is appended as a bare number, so it must be the eight digits of yyyyMMdd.
        String sql = "select * from calendar where id =" + id;
        Cursor cursor = falDb.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            calendarEntity = new CalendarEntity();
            String fadingJieRi;

            // The bd column keys the ji table, whose value ends up in jiData; the gd column keys
            // the yi table for yiData.
            String secSqlOne = "select value from ji where id =" + cursor.getString(cursor.getColumnIndex("bd"));
            Cursor secCursorOne = falDb.rawQuery(secSqlOne, null);

            String secSqlTwo = "select value from yi where id =" + cursor.getString(cursor.getColumnIndex("gd"));
            Cursor secCursorTwo = falDb.rawQuery(secSqlTwo, null);

            // The zangli row is looked up in the second database by the same id.
            String secSqlThree = "select * from zangli where id =" + cursor.getString(cursor.getColumnIndex("id"));
            Cursor secCursorThree = zangDb.rawQuery(secSqlThree, null);

            String lMonth = cursor.getString(cursor.getColumnIndex("lMonth"));

            if (secCursorThree.moveToNext()) {
                calendarEntity.setZm(secCursorThree.getString(secCursorThree.getColumnIndex("zm")));
                calendarEntity.setZd(secCursorThree.getString(secCursorThree.getColumnIndex("zd")));
                calendarEntity.setZid(secCursorThree.getString(secCursorThree.getColumnIndex("zid")));
                calendarEntity.setZyn(secCursorThree.getString(secCursorThree.getColumnIndex("zyn")));
                calendarEntity.setZmn(secCursorThree.getString(secCursorThree.getColumnIndex("zmn")));
                calendarEntity.setPssd(secCursorThree.getString(secCursorThree.getColumnIndex("pssd")));
            }

            if (secCursorOne.moveToNext()) {
                calendarEntity.setBd(secCursorOne.getString(secCursorOne.getColumnIndex("value")));
                // Single spaces between items become double spaces, the spacing that setData's
                // width measurement with defaultData assumes.
                if (calendarEntity.getBd().contains(" ")) {
                    calendarEntity.setBd(calendarEntity.getBd().replaceAll(" ", "  "));
                }
            }

            if (secCursorTwo.moveToNext()) {
                calendarEntity.setGd(secCursorTwo.getString(secCursorTwo.getColumnIndex("value")));
                if (calendarEntity.getGd().contains(" ")) {
                    calendarEntity.setGd(calendarEntity.getGd().replaceAll(" ", "  "));
                }
            }

            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
            // The header is built from the id without padding: "20240305" becomes 2024年3月5日, which
            // the arror handler later parses back.
            int year = Integer.valueOf(cursor.getString(cursor.getColumnIndex("id")).substring(0, 4));
            int mon = Integer.valueOf(cursor.getString(cursor.getColumnIndex("id")).substring(4, 6));
            int d = Integer.valueOf(cursor.getString(cursor.getColumnIndex("id")).substring(6, 8));
            sb.append(year + "年" + mon + "月" + d + "日");
            calendarEntity.setCalEn(sb.toString());

            calendarEntity.setWeekName(cursor.getString(cursor.getColumnIndex("weekName")));
            calendarEntity.setYearZhu(cursor.getString(cursor.getColumnIndex("yearZhu")));
            calendarEntity.setMonthZhu(cursor.getString(cursor.getColumnIndex("monthZhu")));
            calendarEntity.setDayZhu(cursor.getString(cursor.getColumnIndex("dayZhu")));
            calendarEntity.setJieQi(cursor.getString(cursor.getColumnIndex("jieQi")));
            calendarEntity.setJieQiTime(cursor.getString(cursor.getColumnIndex("jieQiTime")));

            String month = cursor.getString(cursor.getColumnIndex("lMonth"));
            // A leading 闰 character is stripped before the month number is parsed; such rows also
            // get no H text below.
            if (month.contains("闰")) {
                month = month.substring(1, month.length());
            }

            // The month number becomes text through numToChinese, and that text is part of the
            // nongLiJieRiMap key.
            calendarEntity.setlMonth(CalendarUtils.numToChinese(Integer.valueOf(month)));
            calendarEntity.setlYear(cursor.getString(cursor.getColumnIndex("lYear")));
            calendarEntity.setlDayName(cursor.getString(cursor.getColumnIndex("lDayName")));
            calendarEntity.setChongAnimal(String.valueOf("冲" + cursor.getString(cursor.getColumnIndex("chongAnimal"))));
            calendarEntity.setWxDay(cursor.getString(cursor.getColumnIndex("wxDay")));
            calendarEntity.setDayShierJianXing(cursor.getString(cursor.getColumnIndex("dayShierJianXing")));
            calendarEntity.setDayErShiBaXingSu(cursor.getString(cursor.getColumnIndex("dayErShiBaXingSu")));
            calendarEntity.setDayAnimal(String.valueOf("宜" + cursor.getString(cursor.getColumnIndex("dayAnimal"))));

            // hourZhu is derived from dayZhu alone.
            calendarEntity.setHourZhu(CalendarUtils.getShiChen(calendarEntity.getDayZhu()));
            calendarEntity.setJixiong(cursor.getString(cursor.getColumnIndex("jixiong")));
            fadingJieRi = fadingJie;
            calendarEntity.setFadingJieRi(fadingJieRi);

            // monthIdx is the parsed month number; getCalEn was set just above, so it is always
            // parsed here.
            int monthIdx = -1;
            if (calendarEntity.getCalEn() != null) {
                monthIdx = Integer.valueOf(month);
            }
            // A copy, so the extra day-29 keys below affect only this call.
            HashMap<String, String> jieRiMap = new HashMap<>(nongLiJieRiMap);
            // 小月时把三十的节日放到廿九
            if (monthIdx == 7) {
                // monthDays takes the lYear number and the month; only a 29-day result adds the
                // extra key.
                int days = DataManager.monthDays(Integer.valueOf(calendarEntity.getlYear()), monthIdx);
                if (days == 29) {
                    jieRiMap.put("七月廿九", "地藏王菩萨圣诞");
                }
            }
            if (monthIdx == 9) {
                int days = DataManager.monthDays(Integer.valueOf(calendarEntity.getlYear()), monthIdx);
                if (days == 29) {
                    jieRiMap.put("九月廿九", "药师琉璃光佛圣诞");
                }
            }
            if (monthIdx == 12) {
                int days = DataManager.monthDays(Integer.valueOf(calendarEntity.getlYear()), monthIdx);
                if (days == 29) {
                    jieRiMap.put("腊月廿九", "除夕、华严菩萨圣诞");
                }
            }

            // When lMonth carries 闰 no H text is set; otherwise it is looked up by converted month
            // text plus lDayName, and a missing key gives "", which setData hides.
            if (lMonth.contains("闰")) {
                calendarEntity.setH("");
            } else {
                if (jieRiMap.get(calendarEntity.getlMonth() + calendarEntity.getlDayName()) != null) {
                    calendarEntity.setH(
                            jieRiMap.get(calendarEntity.getlMonth() + calendarEntity.getlDayName()));
                } else {
                    calendarEntity.setH("");
                }
            }

            // getJiData returns "ji@xiong", and the two parts go into separate fields.
            String jiXiongData = getJiData(calendarEntity.getDayZhu());
            calendarEntity.setJiData(jiXiongData.split("@")[0]);
            calendarEntity.setXiongData(jiXiongData.split("@")[1]);

            // zm and zd as one text. Three fixed values override the chMap lookup, and any other
            // value uses the day part alone.
            String monthAndDay = String.valueOf(calendarEntity.getZm() + calendarEntity.getZd());
            if (monthAndDay != null) {
                if (monthAndDay.contains("闰")) {
                    monthAndDay = monthAndDay.substring(0, monthAndDay.indexOf("闰") - 1);
                }
                if (monthAndDay.equals("十月初八")) {
                    calendarEntity.setHairData("忏净罪孽");
                } else if (monthAndDay.equals("十一月初八")) {
                    calendarEntity.setHairData("忏净罪孽");
                } else if (monthAndDay.equals("十二月二十五")) {
                    calendarEntity.setHairData("增长智慧");
                } else {
                    // The day text, trimmed at 闰 when present, is the chMap key.
                    String lday = calendarEntity.getZd();
                    if (lday != null) {
                        if (lday.contains("闰")) {
                            lday = lday.substring(0, lday.indexOf("闰") - 1);
                        }
                        calendarEntity.setHairData(chMap.get(lday));
                    }
                }
            }

            // hairMap is keyed the same way and fills the hairdressing text.
            String lday = calendarEntity.getZd();
            if (lday != null) {
                if (lday.contains("闰")) {
                    lday = lday.substring(0, lday.indexOf("闰") - 1);
                }
                calendarEntity.setHairdressing(hairMap.get(lday));
            }

            // The per-row cursors are closed inside the loop, and the main cursor and both
            // databases after it.
            secCursorOne.close();
            secCursorTwo.close();
            secCursorThree.close();
        }
        cursor.close();
        falDb.close();
        zangDb.close();
        setData(calendarEntity);
    }

    /**
     * Fills the detail panel from one CalendarEntity. Simple fields are set at once. The yi and ji
     * texts are split into at most two pages of up to two lines each inside layout listeners,
     * because the split needs the text views' measured widths.
     */
    private void setData(final CalendarEntity calendarEntity) {
        // Page texts from the previous day are cleared before the listeners rebuild them.
        if (jiDataOne != null) {
            jiDataOne = null;
        }
        if (jiDataTwo != null) {
            jiDataTwo = null;
        }

        if (yiDataOne != null) {
            yiDataOne = null;
        }
        if (yiDataTwo != null) {
            yiDataTwo = null;
        }

        cutHair.setText("理发");
        cutHair.setTypeface(tf);
        date.setText(calendarEntity.getCalEn());
        date.setTypeface(tf);
        chinaDate.setText(String.valueOf(
                calendarEntity.getlMonth() + calendarEntity.getlDayName()));
        chinaDate.setTypeface(tf);
        week.setText(String.valueOf("星期" + calendarEntity.getWeekName()));
        week.setTypeface(tf);
        String jieqi = String.valueOf(calendarEntity.getJieQi() + " " + calendarEntity.getJieQiTime());
        // The jieQi line is hidden when the term and its time are both blank.
        if (jieqi.trim().equals("")) {
            jieQi.setVisibility(View.GONE);
        } else {
            jieQi.setVisibility(View.VISIBLE);
            jieQi.setText(jieqi);
            jieQi.setTypeface(tf);
        }

        // Names joined with 、 are shown one per line.
        String faDingJieRi = calendarEntity.getFadingJieRi().replaceAll("、", "\n");
        if (faDingJieRi.equals("")) {
            fadingJieRi.setVisibility(View.GONE);
        } else {
            fadingJieRi.setVisibility(View.VISIBLE);
            fadingJieRi.setText(faDingJieRi);
            fadingJieRi.setTypeface(tf);
        }

        // An empty hairdressing value hides cutFinger; a one-character value gets two trailing
        // spaces.
        if (calendarEntity.getHairdressing() == null
                || TextUtils.isEmpty(calendarEntity.getHairdressing())) {
            cutFinger.setVisibility(View.GONE);
        } else {
            cutFinger.setVisibility(View.VISIBLE);
            if (calendarEntity.getHairdressing().trim().length() == 1) {
                cutFinger.setText(
                        String.valueOf(calendarEntity.getHairdressing().trim() + "  "));
            } else {
                cutFinger.setText(calendarEntity.getHairdressing());
            }
        }
        cutFinger.setTypeface(tf);
        cutFingerText.setTypeface(tf);

        // 文字较长时使用小号字体
        if (calendarEntity.getHairData() != null && calendarEntity.getHairData().equals("增长出世间的智慧与世间的聪明")) {
            // The text size comes from a dimension converted from px back to dp, because
            // setTextSize takes sp by default.
            hairData.setTextSize(DensityUtil.px2dip(this, getResources().getDimension(R.dimen.fourteen_size)));
        } else {
            hairData.setTextSize(DensityUtil.px2dip(this, getResources().getDimension(R.dimen.sixteen_size)));
        }
        hairData.setText(calendarEntity.getHairData());
        hairData.setTypeface(tf);
        // Runs once after the next layout, when yiData has a width, and removes itself first
        // thing.
        final ViewTreeObserver vto0 = yiData.getViewTreeObserver();
        vto0.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                String yiDataStr = calendarEntity.getGd();
                yiData.getViewTreeObserver().removeGlobalOnLayoutListener(this);// 有的话将它移除
                gdWidth = yiData.getWidth();

                // This exact text is shown whole with no page arrow.
                if (yiDataStr.equals("缘起不成  大事勿用")) {
                    yiDataOne = yiDataStr;
                    nextYi.setVisibility(View.GONE);
                } else {
                    // Text under four characters needs no splitting.
                    if (yiDataStr.trim().length() < 4) {
                        yiDataOne = yiDataStr;
                    } else {// 每四个字'\n'
                        TextPaint textPaint = yiData.getPaint();
                        // textPaintWidth is one four-character item slot and wordsWidth one
                        // two-character word, both measured with yiData's paint.
                        float textPaintWidth = textPaint.measureText(defaultData.substring(0, 4));
                        float wordsWidth = textPaint.measureText(defaultData.substring(0, 2)); // 开业

                        float f = textPaintWidth - wordsWidth;

                        int showMode;// 显示模式
                        // lineNum is how many slots fit on a line, by integer division of the
                        // pixel widths. showMode is 2 when one more two-character word still fits
                        // after them, so a line holds lineNum*4+2 characters; otherwise it holds
                        // lineNum*4. Example: width 600 and slot 140 give lineNum 4, and 560 + 70
                        // = 630 is not below 600, so mode 1 with 16 characters per line.
                        int lineNum = (int) Math.floor(gdWidth / (int) textPaintWidth);
                        if (lineNum * textPaintWidth + wordsWidth < gdWidth) {
                            // 满一列
                            showMode = 2;
                        } else {
                            // 不满一列
                            showMode = 1;
                        }

                        String totalOne;// 用户保存经过拼装之后的字符串
                        String totalTwo;
                        String preOne;
                        String nextOne;
                        String preTwo;
                        String nextTwo;
                        // Mode 1, with L = lineNum*4 characters per line: up to L is one line and
                        // up to 2L two lines. Longer text puts its first 2L characters on page one
                        // and the rest on page two; past 4L, page two stops at 4L. Example with L
                        // = 16: 40 characters give page one of 32 as two lines and page two of 8,
                        // and the arrow is shown.
                        if (showMode == 1) {// 不满一列，每lineNum*4字符进行'\n'分割
                            if (yiDataStr.trim().length() <= lineNum * 4) {// 只显示一列
                                yiDataOne = yiDataStr.trim();
                            } else if (yiDataStr.trim().length() <= lineNum * 4 * 2) {// 只显示第一套且只显示两列
                                totalOne = yiDataStr;
                                preOne = totalOne.substring(0, lineNum * 4)
                                        .trim();
                                nextOne = totalOne.substring(lineNum * 4,
                                        totalOne.length()).trim();
                                yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                            } else if (yiDataStr.trim().length() <= lineNum * 4 * 3) {// 显示两套且显示第一套的两列和第二套左面一列
                                isNextYi = true;
                                nextYi.setVisibility(View.VISIBLE);
                                // 遍历原来字符串的所有
                                totalOne = yiDataStr.substring(0, lineNum * 4 * 2);
                                preOne = totalOne.substring(0, lineNum * 4).trim();
                                nextOne = totalOne.substring(lineNum * 4,
                                        totalOne.length()).trim();
                                yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                // 遍历第二套的左面一列
                                yiDataTwo = yiDataStr.substring(lineNum * 4 * 2,
                                        yiDataStr.length()).trim();
                            } else if (yiDataStr.trim().length() <= lineNum * 4 * 4) {// 全显示第一套的两列和第二套的两列
                                isNextYi = true;
                                nextYi.setVisibility(View.VISIBLE);
                                totalOne = yiDataStr.substring(0, lineNum * 4 * 2);
                                preOne = totalOne.substring(0, lineNum * 4).trim();
                                nextOne = totalOne.substring(lineNum * 4,
                                        totalOne.length()).trim();
                                yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                // 遍历第二套的右面一列
                                totalTwo = yiDataStr.substring(lineNum * 4 * 2,
                                        yiDataStr.length());
                                preTwo = totalTwo.substring(0, lineNum * 4).trim();
                                nextTwo = totalTwo.substring(lineNum * 4,
                                        totalTwo.length()).trim();
                                yiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                            } else {
                                isNextYi = true;
                                nextYi.setVisibility(View.VISIBLE);

                                totalOne = yiDataStr.substring(0, lineNum * 4 * 2);
                                preOne = totalOne.substring(0, lineNum * 4).trim();
                                nextOne = totalOne.substring(lineNum * 4,
                                        totalOne.length());
                                yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                // 遍历第二套的右面一列
                                totalTwo = yiDataStr.substring(lineNum * 4 * 2,
                                        lineNum * 4 * 4);
                                preTwo = totalTwo.substring(0, lineNum * 4).trim();
                                nextTwo = totalTwo.substring(lineNum * 4,
                                        totalTwo.length());
                                yiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                            }

                        } else {// 恰好满一列，摄入根据参数写新的一列

                            // Mode 2, with a line of lineNum*4+2 characters. Page one takes the
                            // first (lineNum*4+2)*2+2 characters, split after the first line; the
                            // thresholds use (lineNum+1)*4 per line. A second line that trims to
                            // empty is dropped instead of adding a blank line. Example with
                            // lineNum 4: a line is 18 characters and page one 38.
                            if (yiDataStr.trim().length() <= (lineNum + 1) * 4) {// 显示第一套一列
                                yiDataOne = yiDataStr.trim();
                            } else if (yiDataStr.trim().length() <  (lineNum + 1) * 4 * 2) {// 显示第一套两列
                                totalOne = yiDataStr;
                                preOne = totalOne
                                        .substring(0, lineNum * 4 + 2).trim();
                                nextOne = totalOne.substring(lineNum * 4 + 2,
                                        totalOne.length()).trim();
                                if (TextUtils.isEmpty(nextOne)) {
                                    yiDataOne = preOne;
                                } else {
                                    yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                }
                            } else if (yiDataStr.trim().length() <= (lineNum + 1) * 4 * 3) {// 显示第一套的两列和第二套的左边一列
                                totalOne = yiDataStr.substring(0,
                                        (lineNum * 4 + 2) * 2 + 2);
                                preOne = totalOne
                                        .substring(0, lineNum * 4 + 2).trim();
                                nextOne = totalOne.substring(lineNum * 4 + 2,
                                        totalOne.length()).trim();
                                if (TextUtils.isEmpty(nextOne)) {
                                    yiDataOne = preOne;
                                } else {
                                    yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                }
                                yiDataTwo = yiDataStr.substring(
                                        (lineNum * 4 + 2) * 2 + 2,
                                        yiDataStr.length()).trim();
                                // The arrow appears only if something is left for page two.
                                if (!TextUtils.isEmpty(yiDataTwo)) {
                                    isNextYi = true;
                                    nextYi.setVisibility(View.VISIBLE);
                                }
                            } else if (yiDataStr.trim().length() <= (lineNum + 1) * 4 * 4) {// 显示第一套的两列和第二套的两列
                                isNextYi = true;
                                nextYi.setVisibility(View.VISIBLE);

                                totalOne = yiDataStr.substring(0, (lineNum * 4 + 2) * 2 + 2);
                                preOne = totalOne.substring(0, lineNum * 4 + 2).trim();
                                nextOne = totalOne.substring(lineNum * 4 + 2,
                                        totalOne.length()).trim();
                                if (TextUtils.isEmpty(nextOne)) {
                                    yiDataOne = preOne;
                                } else {
                                    yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                }

                                totalTwo = yiDataStr.substring(
                                        (lineNum * 4 + 2) * 2 + 2,
                                        yiDataStr.length()).trim();
                                preTwo = totalTwo.substring(0, lineNum * 4 + 2).trim();
                                nextTwo = totalTwo.substring(lineNum * 4 + 2,
                                        totalTwo.length()).trim();
                                if (TextUtils.isEmpty(nextTwo)) {
                                    yiDataTwo = preTwo;
                                } else {
                                    yiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                                }
                            } else {
                                isNextYi = true;
                                nextYi.setVisibility(View.VISIBLE);

                                totalOne = yiDataStr.substring(0,
                                        (lineNum * 4 + 2) * 2 + 2);
                                preOne = totalOne.substring(0, lineNum * 4 + 2).trim();
                                nextOne = totalOne.substring(lineNum * 4 + 2,
                                        totalOne.length()).trim();
                                if (TextUtils.isEmpty(nextOne)) {
                                    yiDataOne = preOne;
                                } else {
                                    yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                }

                                totalTwo = yiDataStr.substring(
                                        (lineNum * 4 + 2) * 2 + 2,
                                        (lineNum * 4 + 2) * 4 + 4 + 2).trim();
                                preTwo = totalTwo.substring(0, lineNum * 4 + 2).trim();
                                nextTwo = totalTwo.substring(lineNum * 4 + 2,
                                        totalTwo.length()).trim();
                                if (TextUtils.isEmpty(nextTwo)) {
                                    yiDataTwo = preTwo;
                                } else {
                                    yiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                                }
                            }
                        }
                    }
                }
                // Page one is shown first; the arrow swaps in page two.
                yiData.setText(yiDataOne);
            }

        });

        // Same post-layout split for the ji text, using jiData and bdWidth. Here the
        // length-under-4 test is not trimmed, and the mode 1 limits are strict, so text exactly
        // lineNum*4 long is split into two lines instead of kept as one.
        final ViewTreeObserver vto1 = jiData.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                String jiDataStr = calendarEntity.getBd();
                jiData.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bdWidth = jiData.getWidth();
                int showMode;// 显示模式
                String totalOne;
                String totalTwo;
                String preOne;
                String nextOne;
                String preTwo;
                String nextTwo;

                if (jiDataStr.equals("缘起不成  大事勿用")) {
                    jiDataOne = jiDataStr;
                    nextJi.setVisibility(View.GONE);
                } else {
                    if (jiDataStr.length() < 4) {
                        jiDataOne = jiDataStr;
                    } else {// 每四个字'\n'
                        TextPaint textPaint = jiData.getPaint();
                        float textPaintWidth = textPaint.measureText(defaultData.substring(0, 4));
                        float wordsWidth = textPaint.measureText(defaultData.substring(0, 2));

                        float f = textPaintWidth - wordsWidth;

                        // Same slot count and mode choice as for yi, measured with jiData's paint.
                        int lineNum = (int) Math.floor(bdWidth / (int) textPaintWidth);
                        if (lineNum * textPaintWidth + wordsWidth < bdWidth) {// 满一列
                            showMode = 2;
                        } else {// 不满一列
                            showMode = 1;
                        }

                        if (showMode == 1) {
                            // 不满一列，每lineNum*4字符进行'\n'分割
                            if (jiDataStr.trim().length() < lineNum * 4) {// 只显示一列
                                jiDataOne = jiDataStr.trim();
                            } else if (jiDataStr.trim().length() < lineNum * 4 * 2) {// 只显示第一套且只显示两列
                                totalOne = jiDataStr;
                                preOne = totalOne.substring(0, lineNum * 4).trim();
                                nextOne = totalOne.substring(lineNum * 4,
                                        totalOne.length()).trim();
                                jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                            } else if (jiDataStr.trim().length() < lineNum * 4 * 3) {// 显示两套且显示第一套的两列和第二套左面一列
                                isNextJi = true;
                                nextJi.setVisibility(View.VISIBLE);
                                // 遍历原来字符串的所有
                                totalOne = jiDataStr.substring(0, lineNum * 4 * 2);
                                preOne = totalOne.substring(0, lineNum * 4).trim();
                                nextOne = totalOne.substring(lineNum * 4,
                                        totalOne.length()).trim();
                                jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                // 遍历第二套的左面一列
                                jiDataTwo = jiDataStr.substring(lineNum * 4 * 2,
                                        jiDataStr.length()).trim();
                            } else if (jiDataStr.trim().length() < lineNum * 4 * 4) {// 全显示第一套的两列和第二套的两列
                                isNextJi = true;
                                nextJi.setVisibility(View.VISIBLE);
                                totalOne = jiDataStr.substring(0, lineNum * 4 * 2);
                                preOne = totalOne.substring(0, lineNum * 4).trim();
                                nextOne = totalOne.substring(lineNum * 4,
                                        totalOne.length()).trim();
                                jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                // 遍历第二套的右面一列
                                totalTwo = jiDataStr.substring(lineNum * 4 * 2,
                                        jiDataStr.length()).trim();
                                preTwo = totalTwo.substring(0, lineNum * 4);
                                nextTwo = totalTwo.substring(lineNum * 4,
                                        totalTwo.length());
                                jiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                            } else {
                                isNextJi = true;
                                nextJi.setVisibility(View.VISIBLE);

                                totalOne = jiDataStr.substring(0, lineNum * 4 * 2);
                                preOne = totalOne.substring(0, lineNum * 4).trim();
                                nextOne = totalOne.substring(lineNum * 4,
                                        totalOne.length()).trim();
                                jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                // 遍历第二套的右面一列
                                totalTwo = jiDataStr.substring(lineNum * 4 * 2,
                                        lineNum * 4 * 4);
                                preTwo = totalTwo.substring(0, lineNum * 4).trim();
                                nextTwo = totalTwo.substring(lineNum * 4,
                                        totalTwo.length()).trim();
                                jiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                            }

                        } else {// 恰好满一列，摄入根据参数写新的一列

                            if (jiDataStr.trim().length() <= (lineNum + 1) * 4) {// 显示第一套一列
                                jiDataOne = jiDataStr.trim();
                            } else if (jiDataStr.trim().length() <= (lineNum + 1) * 4 * 2) {// 显示第一套两列
                                totalOne = jiDataStr;
                                preOne = totalOne
                                        .substring(0, lineNum * 4 + 2).trim();
                                nextOne = totalOne.substring(lineNum * 4 + 2,
                                        totalOne.length()).trim();
                                if (TextUtils.isEmpty(nextOne)) {
                                    jiDataOne = preOne;
                                } else {
                                    jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                }
                            } else if (jiDataStr.trim().length() <= (lineNum + 1) * 4 * 3) {// 显示第一套两列和第二套的左边一列
                                totalOne = jiDataStr.substring(0,
                                        (lineNum * 4 + 2) * 2 + 2);
                                preOne = totalOne
                                        .substring(0, lineNum * 4 + 2).trim();
                                nextOne = totalOne.substring(lineNum * 4 + 2,
                                        totalOne.length()).trim();
                                if (TextUtils.isEmpty(nextOne)) {
                                    jiDataOne = preOne;
                                } else {
                                    jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                }
                                jiDataTwo = jiDataStr.substring(
                                        (lineNum * 4 + 2) * 2 + 2,
                                        jiDataStr.length()).trim();
                                if (!TextUtils.isEmpty(jiDataTwo)) {
                                    isNextJi = true;
                                    nextJi.setVisibility(View.VISIBLE);
                                }
                            } else if (jiDataStr.trim().length() <= (lineNum + 1) * 4 * 4) {// 显示第一套的两列和第二套的两列
                                isNextJi = true;
                                nextJi.setVisibility(View.VISIBLE);

                                totalOne = jiDataStr.substring(0, (lineNum * 4 + 2) * 2 + 2);
                                preOne = totalOne.substring(0, lineNum * 4 + 2).trim();
                                nextOne = totalOne.substring(lineNum * 4 + 2,
                                        totalOne.length()).trim();
                                if (TextUtils.isEmpty(nextOne)) {
                                    jiDataOne = preOne;
                                } else {
                                    jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                }

                                totalTwo = jiDataStr.substring((lineNum * 4 + 2) * 2 + 2,
                                        jiDataStr.length()).trim();
                                preTwo = totalTwo.substring(0, lineNum * 4 + 2).trim();
                                nextTwo = totalTwo.substring(lineNum * 4 + 2,
                                        totalTwo.length()).trim();
                                if (TextUtils.isEmpty(nextTwo)) {
                                    jiDataTwo = preTwo;
                                } else {
                                    jiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                                }
                            } else {
                                isNextJi = true;
                                nextJi.setVisibility(View.VISIBLE);

                                totalOne = jiDataStr.substring(0,
                                        (lineNum * 4 + 2) * 2 + 2);
                                preOne = totalOne.substring(0, lineNum * 4 + 2).trim();
                                nextOne = totalOne.substring(lineNum * 4 + 2,
                                        totalOne.length()).trim();
                                if (TextUtils.isEmpty(nextOne)) {
                                    jiDataOne = preOne;
                                } else {
                                    jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                }

                                totalTwo = jiDataStr.substring(
                                        (lineNum * 4 + 2) * 2 + 2,
                                        (lineNum * 4 + 2) * 4 + 4 + 2).trim();
                                preTwo = totalTwo.substring(0, lineNum * 4 + 2).trim();
                                nextTwo = totalTwo.substring(lineNum * 4 + 2,
                                        totalTwo.length()).trim();
                                if (TextUtils.isEmpty(nextTwo)) {
                                    jiDataTwo = preTwo;
                                } else {
                                    jiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                                }
                            }
                        }
                    }
                }
                jiData.setText(jiDataOne);
            }
        });
        // Typefaces are set now; the text itself arrives when the listeners run.
        jiData.setTypeface(tf);
        yiData.setTypeface(tf);
        // H text, one name per line; empty hides the view.
        String nongliJieRi = calendarEntity.getH().replaceAll("、", "\n");
        if (nongliJieRi.equals("")) {
            nongJieRi.setVisibility(View.GONE);
        } else {
            nongJieRi.setVisibility(View.VISIBLE);
            nongJieRi.setText(nongliJieRi);
            nongJieRi.setTypeface(tf);
        }
        // Braced line of wxDay, dayErShiBaXingSu and dayShierJianXing, then a middle dot and
        // chongAnimal, which getDataFromDB already prefixed with 冲.
        chongData.setText(String.valueOf("{" + calendarEntity.getWxDay() + calendarEntity.getDayErShiBaXingSu() + calendarEntity.getDayShierJianXing() + " · " + calendarEntity.getChongAnimal() + "}"));
        chongData.setTypeface(tf);
        time.setText(String.valueOf(calendarEntity.getYearZhu() + "年 " + calendarEntity.getMonthZhu() + "月 " + calendarEntity.getDayZhu() + "日 " + calendarEntity.getHourZhu()));
        time.setTypeface(tf);

        // Commas from getJiData are removed for display.
        String jiShiData = calendarEntity.getJiData().replaceAll(",", "");
        jiShi.setText(jiShiData);
        jiShi.setTypeface(tf);

        jiText.setTypeface(tf);
        xiongText.setTypeface(tf);
        // jixiongMap must contain the day's jixiong value, because the Integer is unboxed for
        // setImageResource.
        jixiong.setImageResource(jixiongMap.get(calendarEntity.getJixiong()));
        // timeView gets the raw comma-separated "ji@xiong" text.
        timeView.setDataArray(String.valueOf(calendarEntity.getJiData() + "@" + calendarEntity.getXiongData()));
        String xiongShiData = calendarEntity.getXiongData().replaceAll(",", "");
        xiongShi.setText(xiongShiData);
        xiongShi.setTypeface(tf);
    }

    /**
     * Reuses one Toast: a later message replaces the text and restarts the short duration instead
     * of queueing a second toast.
     */
    public void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Cancels the shared toast if one was ever created.
     */
    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * 根据日柱获取吉时和凶时，以"@"分隔
     */
    private String getJiData(String dayZhu) {
        // Splits the day's per-hour flags into two lists. Index i goes to jiList when its flag is
        // 1, otherwise to xiongList, each turned into text by numChangeToWord(i). Both lists are
        // joined with commas around an "@". Example: flags {1, 0, 1} give the texts for 0 and 2,
        // then "@", then the text for 1.
        int[] jiXiongArr = jiXiongMap.get(dayZhu);

        // 数字转为汉字
        StringBuilder sb = new StringBuilder();
        if (jiList.size() > 0) {
            jiList.clear();
        }
        if (xiongList.size() > 0) {
            xiongList.clear();
        }
        int i;
        // jiList and xiongList are fields, cleared above, so each call starts from empty lists.
        for (i = 0; i < jiXiongArr.length; i++) {
            if (jiXiongArr[i] == 1) {
                // 吉
                jiList.add(CalendarUtils.numChangeToWord(i));

            } else {// 凶
                xiongList.add(CalendarUtils.numChangeToWord(i));
            }
        }
        // Commas go only between items, so an empty list leaves nothing on its side of the "@".
        for (i = 0; i < jiList.size(); i++) {
            sb.append(jiList.get(i));
            if (i + 1 < jiList.size()) {
                sb.append(",");
            }
        }
        sb.append("@");
        for (i = 0; i < xiongList.size(); i++) {
            sb.append(xiongList.get(i));
            if (i + 1 < xiongList.size()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Toolbar with a back icon and an empty title, set as the action bar. Its navigation click
     * does the same as the back key.
     */
    private void initView() {
        // 初始化toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns today, not the day being viewed, as zero-padded yyyyMMdd under
                // "currentDate" with result code 4.
                String year = String.valueOf(year_c);
                String month = String.valueOf(month_c);
                String day = String.valueOf(day_c);
                if (month.length() == 1) {
                    month = String.valueOf("0" + month);
                }
                if (day.length() == 1) {
                    day = String.valueOf("0" + day);
                }
                Intent intent = new Intent();
                intent.putExtra("currentDate", String.valueOf(year + month + day));
                setResult(4, intent);
                finish();
            }
        });
    }

    /**
     * 监听back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with result code 4 and today as yyyyMMdd, e.g. "20240305". Returning true
        // skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String year = String.valueOf(year_c);
            String month = String.valueOf(month_c);
            String day = String.valueOf(day_c);
            if (month.length() == 1) {
                month = String.valueOf("0" + month);
            }
            if (day.length() == 1) {
                day = String.valueOf("0" + day);
            }
            Intent intent = new Intent();
            intent.putExtra("currentDate", String.valueOf(year + month + day));
            setResult(4, intent);
            finish();
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar_inner, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item triggers shareMsg; other items fall through to the default.
        if (item.getItemId() == R.id.calendar_share) {
            shareMsg();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Zeroes the static offsets so the next instance starts from today's month.
        super.onDestroy();
        jumpMonth = 0;
        jumpYear = 0;
    }

    /**
     * Date picker result. monthOfYear is zero-based. The date is checked against both bounds,
     * direct -1 and mode 2: 20491223 and 19000229, which lenient parsing turns into 1 March 1900.
     * An accepted date sets the dialog fields, rebuilds the grid in the current mode and reloads
     * the panel.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int myyear,
                              int monthOfYear, int dayOfMonth) {

            String month = String.valueOf(monthOfYear + 1);
            String day = String.valueOf(dayOfMonth);

            if (month.length() == 1) {
                month = String.valueOf("0" + month);
            }
            if (day.length() == 1) {
                day = String.valueOf("0" + day);
            }

            // Example: year 2024, month index 2 and day 5 give "20240305".
            String curTime = String.valueOf(myyear + month + day);
            String witch = judgeTime(curTime, -1, 2);
            if (witch.equals("small")) {// 小了
                showToast("时间最小可选取到1900/03/01，请重新设置");
            } else if (witch.equals("big")) {// 大了
                showToast("时间最大可选取到2049/12/23，请重新设置");
            } else {
                // Set only once the date is accepted.
                nextWeekDate = String.valueOf(myyear + month);
                // The dialog fields must be set before updateDate, which reads them.
                dialogYear = myyear;
                dialogMonth = monthOfYear + 1;
                dialogDay = dayOfMonth;
                // The arrows are reset and the panel reloaded after the grid rebuild.
                updateDate();
                String m = String.valueOf(dialogMonth);
                String d = String.valueOf(dialogDay);
                if (m.length() == 1) {
                    m = "0" + m;
                }
                if (d.length() == 1) {
                    d = "0" + d;
                }
                nextJi.setImageResource(R.drawable.cal_go);
                nextYi.setImageResource(R.drawable.cal_go);
                nextYi.setVisibility(View.INVISIBLE);
                nextJi.setVisibility(View.INVISIBLE);
                getDataFromDB(String.valueOf(dialogYear
                        + m + d));
            }
        }

        // Rebuilds the grid for the picked date and keeps the current mode. In week view it shows
        // the month, finds the day's cell and shrinks to that week. In month view it shows the
        // month with the day passed and arror gone. jumpMonth is recomputed from today: today
        // 2024-03 and a pick of 2025-01 give 12 - 2 = 10.
        private void updateDate() {
            if (imageView.getVisibility() == View.VISIBLE) {
                // 周历展示

                addGridView();
                int yearQi = dialogYear;
                int monQi = dialogMonth;
                int dayQi = dialogDay;

                // Offset from today's month to the picked month; jumpYear keeps its value.
                jumpMonth = (dialogYear - year_c) * 12 + (dialogMonth - month_c);

                calV = new CalendarAdapter(CalendarInnerActivity.this,
                        getResources(), jumpMonth, jumpYear, year_c, month_c, dayQi, width, 1);
                gridView.setAdapter(calV);
                currentMonth.setText(yearQi + "年" + monQi + "月");
                flipper.addView(gridView, 1);

                int rows;
                String arr[] = calV.getDayNumber();
                if(arr.length==35) {
                    rows = 5;
                }else {
                    rows = 6;
                }

                ViewGroup.LayoutParams params1 = flipper.getLayoutParams();
                params1.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*rows+DensityUtil.dip2px(getBaseContext(),5);
                ViewGroup.LayoutParams lp1 = linearLayout.getLayoutParams();
                lp1.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*rows+DensityUtil.dip2px(getBaseContext(),45);
                flipper.setLayoutParams(params1);
                linearLayout.setLayoutParams(lp1);

                // showPrevious wraps round to the new grid at index 1, and index 0 is then
                // removed.
                flipper.showPrevious();
                flipper.removeViewAt(0);
                imageView.setVisibility(View.VISIBLE);
                // 找到所选日期在月历中的位置
                int index = -1;
                int i;
                // Same scan as the today button: index stops at the picked day's 本月 cell, or at
                // the last cell if none matches.
                for (i = 0; i < arr.length; i++) {
                    index++;
                    if (arr[i].contains("本月")) {
                        int day = Integer.valueOf(arr[i].split("\\.")[0]);
                        if (dayQi == day) {
                            break;
                        }
                    }
                }
                // Date parts come from the adapter, so they describe the month it built.
                String scheduleDay = calV.getDateByClickItem(index);
                String scheduleYear = calV.getShowYear();
                String scheduleMonth = calV.getShowMonth();
                int k;
                if ((index + 1) % 7 == 0) {
                    k = 7;
                } else {
                    k = (index + 1) % 7;
                }
                calV.doChange(k - 1);
                calV.notifyDataSetChanged();

                ViewGroup.LayoutParams params = flipper.getLayoutParams();
                params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7+DensityUtil.dip2px(getBaseContext(),5);
                ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
                lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7+DensityUtil.dip2px(getBaseContext(),45);
                flipper.setLayoutParams(params);
                linearLayout.setLayoutParams(lp);

                ViewGroup.LayoutParams tlp = totalLay.getLayoutParams();
                tlp.width = -1;
                tlp.height = linearLayout.getHeight()+ bottomLay.getHeight();
                totalLay.setBackgroundColor(getResources().getColor(R.color.NULL));
                totalLay.setLayoutParams(tlp);

                if (scheduleMonth.length() == 1) {
                    scheduleMonth = "0" + scheduleMonth;
                }
                if (scheduleDay.length() == 1) {
                    scheduleDay = "0" + scheduleDay;
                }
                if (imageView.getVisibility() != View.VISIBLE) {
                    imageView.setVisibility(View.VISIBLE);
                }
                // pos must be set before getWeekData so the week starts on the right column.
                pos = index;
                setPointDate(String.valueOf(scheduleYear + scheduleMonth
                        + scheduleDay));
                getWeekData(String.valueOf(scheduleYear + scheduleMonth
                        + scheduleDay), 0);
                getDataFromDB(String.valueOf(scheduleYear + scheduleMonth
                        + scheduleDay));
                if (isMove) {
                    isMove = false;
                }
            } else {
                // 月历展示

                addGridView();
                int year = dialogYear;
                int mon = dialogMonth;
                int day = dialogDay;

                jumpMonth = (dialogYear - year_c) * 12 + (dialogMonth - month_c);

                // Month view gets the picked day with mode 1, as onCreate does for the intent day.
                calV = new CalendarAdapter(CalendarInnerActivity.this,
                        getResources(), jumpMonth, jumpYear, year_c, month_c, day, width, 1);
                gridView.setAdapter(calV);
                currentMonth.setText(year + "年" + mon + "月");
                flipper.addView(gridView, 1);

                int rows;
                String arr[] = calV.getDayNumber();
                if(arr.length==35) {
                    rows = 5;
                }else {
                    rows = 6;
                }

                ViewGroup.LayoutParams params = flipper.getLayoutParams();
                params.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*rows+DensityUtil.dip2px(getBaseContext(),5);
                ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
                lp.height = (width - DensityUtil.dip2px(getBaseContext(),23)*2)/7*rows+DensityUtil.dip2px(getBaseContext(),45);
                flipper.setLayoutParams(params);
                linearLayout.setLayoutParams(lp);

                flipper.showPrevious();
                flipper.removeViewAt(0);
                // Month mode: arror is hidden and the swipe flag cleared.
                imageView.setVisibility(View.GONE);
                if (isMove) {
                    isMove = false;
                }
            }
        }
    };

    // 日期选择框选中的年月日
    private int dialogYear;
    /**
     * Start at today in the constructor and change only when a date pick is accepted.
     */
    private int dialogMonth;
    private int dialogDay;

    /**
     * Screenshots the window below the status bar, saves it as a PNG and opens a share chooser.
     * When external storage is not mounted, or the write fails, only the subject and text are
     * shared.
     */
    public void shareMsg() {

        View view = getWindow().getDecorView();
        view.buildDrawingCache();

        // 获取状态栏高度
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // rect.top of the visible frame is taken as the status bar height.
        int statusBarHeights = rect.top;
        // 获取屏幕的宽
        Display display = getWindowManager().getDefaultDisplay();
        // Screen size in pixels from the Display getters. The crop is widths wide and heights
        // minus the status bar tall.
        int widths = display.getWidth();
        // 获取屏幕的高度
        int heights = display.getHeight();
        // 去掉状态栏
        view.setDrawingCacheEnabled(true);
        // The bitmap starts at the status bar's height and covers the rest of the screen.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
                statusBarHeights, widths, heights - statusBarHeights);
        // 图片路径
        String imgPath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            mdir = new File(root, "ShiQi/shot");
            // On Android 6.0 and later the write permission is requested first and sharing waits
            // for it. The grant result then re-runs this method.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){ // 6.0及以上动态申请权限
                // Runtime check only from API 23 on; below that the folder is created directly.
                int p = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (p != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    // The drawing cache is released before returning to wait for the permission
                    // result.
                    view.destroyDrawingCache();
                    return;
                }else{
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                }
            }else {//6.0以下
                if (!mdir.exists()) {
                    mdir.mkdirs();
                }
            }

            // The file name never changes, so each share overwrites the previous shot.
            File file = new File(mdir + File.separator + "shot.png");
            imgPath = file.getPath();
            try {
                fos = new FileOutputStream(file);
                if (null != fos) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A failed write clears imgPath, so the chooser falls back to text only.
                imgPath = null;
            } catch (IOException e) {
                e.printStackTrace();
                imgPath = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        imgPath = null;
                    }
                    // fos is a field; setting it to null after closing lets the next share start
                    // fresh.
                    fos = null;
                }
            }
        }
        view.destroyDrawingCache();

        Intent intent = new Intent(Intent.ACTION_SEND);
        // With no image the intent is typed text/plain and carries only the subject and text
        // extras.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f.exists() && f.isFile()) {
                // The saved file is attached as EXTRA_STREAM with type image/png.
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "时气APP分享");
        intent.putExtra(Intent.EXTRA_TEXT, "时气APP截图分享");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "主页分享"));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the storage request made in shareMsg.
        switch (requestCode) {
            case 0:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Creates the folder now; mdir was set by the shareMsg call that asked.
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                    // 授权后重新分享
                    ttsHandler.sendEmptyMessage(819);

                } else {
                    showToast("您未授予该权限");
                }
                break;
        }
    }

    /**
     * Main-thread handler created in onCreate. It keeps the activity only through a WeakReference,
     * so a queued message does not keep a finished activity reachable. Message 819 runs shareMsg
     * again.
     */
    static class MyHandler extends Handler {
        WeakReference<CalendarInnerActivity> mActivity;

        MyHandler(CalendarInnerActivity activity) {
            mActivity = new WeakReference<CalendarInnerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CalendarInnerActivity theActivity = mActivity.get();
            // Message codes other than 819 are ignored.
            switch (msg.what) {
                case 819:
                    theActivity.shareMsg();
                    break;
            }
        }
    }

}
