/*
 * Shows one day of a multi-day forecast as a full-screen scene. The day's entity arrives as a
 * fragment argument, and setData fills the date, week, temperature and weather texts, then picks
 * one of three scenes from the day's icon code. Day 0 uses the current icon and current
 * temperature; later days use the forecast icon and show no big temperature. A scene combines a
 * background, a 'who' image and a mirror image placed on a 750x1057 design grid, plus either a
 * GifView or five stacked cloud layers whose speed follows the wind level. Day 0 also shows an
 * air-quality badge, read from a ten-minute cache or fetched over the network.
 */
package com.cyroto.shiqi.weather.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ParseXMLUtil;
import com.cyroto.shiqi.weather.entity.TenDaysWeatherEntity;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;
import com.cyroto.shiqi.weight.GifView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Views are looked up once in initView and must exist before setData or any scene helper runs.
 */
public class WeatherInnerFragment extends FatherFragment {

    private ImageView who;
    /**
     * Hidden by initView; only showMirror gives it a size, position, image and visibility.
     */
    private ImageView mirror;
    private RelativeLayout mainLay;
    private GifView gifView;
    /**
     * Icon code to drawable resource maps from DataManager: mlMap holds gif movies, mrMap mirror
     * images, whMap the 'who' images and staticMlMap backgrounds; when mrMap has no entry for the
     * forecast icon, setData leaves the scene untouched.
     */
    private HashMap<String, Integer> mlMap, mrMap, whMap, staticMlMap;
    /**
     * Pixel height used to place the mirror; loaded from the 'heightText' preference and measured
     * once while that value is still 0.
     */
    private int showHeight;
    /**
     * bigTemp shares the mirror's position, shifted 4 dp right, and only day 0 gives it text.
     */
    private TextView calendar, week, temp, weather, bigTemp;
    private SharedPreferences sharedPreferences;
    /**
     * Forecast passed in the 'weatherItem' argument; getIndex picks which day of its list this
     * page shows, and index 0 means today.
     */
    private TenDaysWeatherEntity weaInnerItemEntity;
    private ImageView aqi;
    private SharedPreferences.Editor editor;
    private RequestQueue requestQueue;

    //移动图层的容器
    private RelativeLayout parentLayout;
    //第1层
    private ImageView one;
    //第2层
    private ImageView two;
    //第3层
    private ImageView three;
    //第4层
    private ImageView four;
    //第5层
    private ImageView five;

    //2层动画对象
    private ObjectAnimator animatorTwo;
    //3层动画对象
    private ObjectAnimator animatorThree;
    private ObjectAnimator animatorFive;
    private ObjectAnimator animatorFour;
    private ObjectAnimator animatorOne;
    /**
     * Kept as a float so densityDpi / 160 keeps fractions; 480 dpi gives a scale of 3.0 in the
     * cloud speed formula.
     */
    private float densityDpi;

    //2层图片宽度
    private int imageTwoWidth;
    private int imageThreeWidth;
    private int imageFiveWidth;

    //随机数rand
    private Random random;
    /**
     * Screen width in pixels, used to scale the mirror's horizontal position and as the end point
     * and travel distance of every cloud slide.
     */
    private int width;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestQueue = MyApplication.getMyApplication().getRequestQueue();

        // Without arguments the entity stays null, and onCreateView then only hides the mirror,
        // big temperature and cloud layers.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.weaInnerItemEntity = (TenDaysWeatherEntity) bundle.getSerializable("weatherItem");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_inner_fragment, container, false);
        // The maps are loaded before setData, which looks up every scene resource in them.
        mlMap = DataManager.getWeaMLMap();
        mrMap = DataManager.getWeaWRMap();
        whMap = DataManager.getWeaWHMap();
        staticMlMap = DataManager.getWeaStaticMLMap();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = sharedPreferences.edit();

        random = new Random();

        // Metrics are read before initView and setData because showMirror and the cloud animations
        // both use width and densityDpi.
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        densityDpi = outMetrics.densityDpi;

        initView(view);
        if (weaInnerItemEntity != null) {
            setData(weaInnerItemEntity.getWeaInnerItemEntities(), weaInnerItemEntity.getIndex());

            // Only today's page shows air quality; it prefers the main city, falls back to the
            // current city, and skips any value that is null or equal to either of the two
            // location status strings.
            if (weaInnerItemEntity.getIndex() == 0) {
                String mainCity = MyApplication.getMyApplication().getMainCity();
                String currCity = MyApplication.getMyApplication().getCurrentCity();
                if (mainCity != null && !mainCity.equals("正在定位") && !mainCity.equals("定位失败")) {
                    getAQI(mainCity);
                } else if (currCity != null && !currCity.equals("正在定位") && !currCity.equals("定位失败")) {
                    getAQI(currCity);
                }
            } else {
                aqi.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Public hooks for the hosting code; the null check lets them run before onCreateView has
     * found the GifView.
     */
    public void pauseGifView() {
        if (gifView != null) {
            gifView.setPaused(true);
        }
    }

    public void startGifView() {
        if (gifView != null) {
            gifView.setPaused(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Only the three layers animated by showStaticImageMove have animators to stop; each stays
        // null if the cloud scene was never shown.
        cancelAnimator(animatorTwo);
        cancelAnimator(animatorThree);
        cancelAnimator(animatorFive);
        super.onDestroyView();
    }

    private void cancelAnimator(ObjectAnimator animator) {
        if (animator != null) {
            // Listeners go first because cancel also triggers onAnimationEnd, whose listener would
            // otherwise build and start a new endlessly repeating animator on a view being torn
            // down.
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /**
     * Binds every view; the mirror, big temperature and cloud layers start hidden until a scene
     * shows them.
     */
    private void initView(View view) {
        who = (ImageView) view.findViewById(R.id.who);
        mirror = (ImageView) view.findViewById(R.id.mirror);
        calendar = (TextView) view.findViewById(R.id.calendar);
        week = (TextView) view.findViewById(R.id.week);
        temp = (TextView) view.findViewById(R.id.temp);
        weather = (TextView) view.findViewById(R.id.weather);
        bigTemp = (TextView) view.findViewById(R.id.wea_text);
        mainLay = (RelativeLayout) view.findViewById(R.id.fragment_lay);
        gifView = (GifView) view.findViewById(R.id.gif_view);
        aqi = (ImageView) view.findViewById(R.id.aqi);

        //动图的layout
        parentLayout = (RelativeLayout) view.findViewById(R.id.move_view);
        one = (ImageView) view.findViewById(R.id.image_one);
        two = (ImageView) view.findViewById(R.id.image_two);
        three = (ImageView) view.findViewById(R.id.image_three);
        four = (ImageView) view.findViewById(R.id.image_four);
        five = (ImageView) view.findViewById(R.id.image_five);
        hideStaticImageMove();
        mirror.setVisibility(View.GONE);
        bigTemp.setVisibility(View.GONE);
    }

    /**
     * Normalises the city name, then either shows a badge from the per-city cache when the entry
     * is at most ten minutes old, or requests the value and stores it with a timestamp.
     */
    private void getAQI(String city) {
        // Each check keeps only the text before the first occurrence of the suffix, so a name with
        // a city suffix followed by a district keeps just the city part.
        if (city.contains("市")) {
            city = city.split("市")[0];
        }
        if (city.contains("县")) {
            city = city.split("县")[0];
        }
        if (city.contains("区")) {
            city = city.split("区")[0];
        }

        final String cityName = city;
        Map<String, String> aqiMap = ObjectSaveUtil.getAqi(getActivity());
        // Cache entries have the form 'yyyy-MM-dd HH:mm:ss,aqi', written by onResponse below; a
        // missing entry goes straight to the request.
        String value = aqiMap.get(cityName);
        if (value != null) {
            String[] values = value.split(",");
            Date date = DateFormatUtil.paraseDate(values[0], "yyyy-MM-dd HH:mm:ss");
            //距离上次更新时间不超过10分钟不重新获取
            if ((new Date().getTime() - date.getTime()) <= 10 * 60 * 1000) {
                // 10 * 60 * 1000 is 600000 ms, so an entry stamped 12:00:00 is reused until
                // 12:10:00.
                int num = Integer.valueOf(values[1]);
                // DataManager.getAqi turns the index into a drawable id, and -1 means no badge is
                // shown.
                int id = DataManager.getAqi(num);
                if (id != -1) {
                    aqi.setVisibility(View.VISIBLE);
                    aqi.setImageResource(id);
                    return;
                } else {
                    aqi.setVisibility(View.GONE);
                    return;
                }
            }
        }

        // Also reached when the cached entry is too old. The callback runs later, so it reads the
        // cache map again before adding this city.
        RequestUtil.getAqi(city, new OnResponse<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser xmlPullParser) {
                // The XML response wraps a JSON string; a null string, or any parse failure such
                // as a missing retData object or aqi field, hides the badge.
                String json = ParseXMLUtil.paraseString(xmlPullParser);
                if (json == null) {
                    aqi.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(json);
                    int num = obj.getJSONObject("retData").getInt("aqi");

                    Map<String, String> aqiMap = ObjectSaveUtil.getAqi(getActivity());
                    // Replaces this city's entry with the current time, so calls within the next
                    // ten minutes skip the request.
                    aqiMap.put(cityName, DateFormatUtil.getCurDateFormat("yyyy-MM-dd HH:mm:ss") + "," + num);
                    ObjectSaveUtil.putAqi(aqiMap, getActivity());

                    int id = DataManager.getAqi(num);
                    if (id != -1) {
                        aqi.setImageResource(id);
                    } else {
                        aqi.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    aqi.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                aqi.setVisibility(View.GONE);
            }
        });
    }

    /**
     * i indexes the day list; index 0 shows current conditions and any other index shows that
     * day's forecast. The views must already be bound by initView.
     */
    public void setData(List<WeaInnerItemEntity> weaInnerItemEntities, int i) {
        if (i == 0) {
            bigTemp.setText(String.valueOf(weaInnerItemEntities.get(i).getCurrentTemp()));
        } else {
            bigTemp.setText("");
        }

        // Text longer than three characters switches to the pixel size of temp_text_sec_size_t.
        if (bigTemp.getText().length() > 3) {
            bigTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.temp_text_sec_size_t));
        }

        calendar.setText(weaInnerItemEntities.get(i).getDate());
        week.setText(weaInnerItemEntities.get(i).getWeek());

        // Shows 'high/low', for example '28/19', unless both parts are empty strings.
        if (weaInnerItemEntities.get(i).getHighTemp().equals("") && weaInnerItemEntities.get(i).getLowTemp().equals("")) {
            temp.setText("");
        } else {
            temp.setText(String.valueOf(weaInnerItemEntities.get(i).getHighTemp() + "/" + weaInnerItemEntities.get(i).getLowTemp()));
        }
        weather.setText(weaInnerItemEntities.get(i).getWeather());

        String icon = weaInnerItemEntities.get(i).getIcon();
        String currIcon = weaInnerItemEntities.get(i).getCurrentIcon();

        MyApplication.getMyApplication().isWeaBcStatus();
        if (mrMap.get(weaInnerItemEntities.get(i).getIcon()) != null) {
            // Three scenes: plain cloudy uses fixed drawables with no gif or layers; the listed
            // cloudy variants get a gray background with moving cloud layers; every other icon
            // gets its static background plus a gif when one is mapped.
            if (i == 0) {
                if (currIcon.equals("cloudy")) {
                    gifView.setVisibility(View.INVISIBLE);
                    hideStaticImageMove();
                    mainLay.setBackgroundResource(R.drawable.yin);
                    setMirrorLoc(gifView, R.drawable.yin_sun);
                    who.setImageResource(R.drawable.yin_per);
                } else if (currIcon.equals("mostlycloudy") || currIcon.equals("partlycloudy")
                        || currIcon.equals("nt_mostlycloudy") || currIcon.equals("nt_partlycloudy") || currIcon.equals("nt_cloudy")) {
                    mainLay.setBackgroundColor(this.getResources().getColor(R.color.deep_gray));
                    gifView.setVisibility(View.INVISIBLE);
                    setMirrorLoc(gifView, mrMap.get(currIcon));
                    // The wind level is the leading number before 级, so a range uses its first
                    // level. When the text has no 级, level 1 is used.
                    if (weaInnerItemEntities.get(i).getWindP().contains("级")) {
                        showStaticImageMove(DataManager.parseWindLevel(weaInnerItemEntities.get(i).getWindP()), currIcon);
                    } else {
                        showStaticImageMove(1, currIcon);
                    }
                    who.setImageResource(whMap.get(currIcon));
                } else {
                    // staticMlMap and whMap results are unboxed directly into resource calls, so
                    // every icon that reaches this branch needs an entry in both maps.
                    mainLay.setBackgroundResource(staticMlMap.get(currIcon));
                    gifView.setVisibility(View.VISIBLE);
                    hideStaticImageMove();
                    if (mlMap.get(currIcon) != null) {
                        gifView.setMovieResource(mlMap.get(currIcon));
                    }
                    setMirrorLoc(gifView, mrMap.get(currIcon));
                    who.setImageResource(whMap.get(currIcon));
                }
            } else {
                // Forecast days repeat the same three scenes, keyed on the forecast icon instead
                // of the current one.
                if (icon.equals("cloudy")) {
                    gifView.setVisibility(View.INVISIBLE);
                    mainLay.setBackgroundResource(R.drawable.yin);
                    hideStaticImageMove();
                    setMirrorLoc(gifView, R.drawable.yin_sun);
                    who.setImageResource(R.drawable.yin_per);
                } else if (icon.equals("mostlycloudy") || icon.equals("partlycloudy")
                        || icon.equals("nt_mostlycloudy") || icon.equals("nt_partlycloudy") || icon.equals("nt_cloudy")) {
                    mainLay.setBackgroundColor(this.getResources().getColor(R.color.deep_gray));
                    gifView.setVisibility(View.INVISIBLE);
                    setMirrorLoc(gifView, mrMap.get(weaInnerItemEntities.get(i).getIcon()));
                    if (weaInnerItemEntities.get(i).getWindP().contains("级")) {
                        showStaticImageMove(DataManager.parseWindLevel(weaInnerItemEntities.get(i).getWindP()), icon);
                    } else {
                        showStaticImageMove(1, icon);
                    }
                    who.setImageResource(whMap.get(weaInnerItemEntities.get(i).getIcon()));
                } else {
                    mainLay.setBackgroundResource(staticMlMap.get(icon));
                    gifView.setVisibility(View.VISIBLE);
                    hideStaticImageMove();
                    if (mlMap.get(icon) != null) {
                        gifView.setMovieResource(mlMap.get(icon));
                    } else {
                        // Clears any movie set earlier, so the visible GifView shows no earlier
                        // animation.
                        gifView.setMovie(null);
                    }
                    setMirrorLoc(gifView, mrMap.get(weaInnerItemEntities.get(i).getIcon()));
                    who.setImageResource(whMap.get(weaInnerItemEntities.get(i).getIcon()));
                }
            }
        }
    }

    /**
     * Placing the mirror needs the scene's pixel height. A cached preference value is used at
     * once; otherwise the measurement is posted so it runs after the view has been laid out.
     */
    private void setMirrorLoc(final View view, final int id) {
        showHeight = sharedPreferences.getInt("heightText", 0);
        final Context context = getActivity().getApplicationContext();
        if (showHeight == 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    showHeight = view.getHeight();
                    // A view that is still unmeasured falls back to the wea_main_h dimension. The
                    // result is committed, so later pages and launches skip measuring.
                    if (showHeight == 0) {
                        showHeight = getResources().getDimensionPixelSize(R.dimen.wea_main_h);
                    }
                    editor.putInt("heightText", showHeight);
                    editor.commit();
                    showMirror(showHeight, context, id);
                }
            });
        } else {
            showMirror(showHeight, context, id);
        }
    }

    /**
     * Point (220, 312) on a 750x1057 design grid is scaled to the screen. At a width of 1080 px,
     * mScale is 1.44 and w is 316; with showHeight 1521, h is 448. Both views are 170 dp squares
     * centred on (w, h), and the big temperature sits 4 dp further right.
     */
    private void showMirror(int showHeight, Context context, int id) {
        //按 750x1057 的基准尺寸缩放镜子位置
        float mScale = (float) width / (float) 750;
        float hScale = (float) showHeight / (float) 1057;
        int w = (int) (220 * mScale);
        int h = (int) (312 * hScale);
        int mWidth = DensityUtil.dip2px(context, 170);
        int mHeight = DensityUtil.dip2px(context, 170);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = mHeight;
        layoutParams.width = mWidth;
        layoutParams.setMargins(w - mWidth / 2, h - mHeight / 2, 0, 0);
        mirror.setLayoutParams(layoutParams);
        mirror.setImageResource(id);
        mirror.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.height = mHeight;
        layoutParams2.width = mWidth;
        layoutParams2.setMargins(w - mWidth / 2 + DensityUtil.dip2px(context, 4), h - mHeight / 2, 0, 0);
        bigTemp.setLayoutParams(layoutParams2);
        bigTemp.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏5层图
     */
    private void hideStaticImageMove() {
        parentLayout.setVisibility(View.GONE);
        one.setVisibility(View.GONE);
        two.setVisibility(View.GONE);
        three.setVisibility(View.GONE);
        four.setVisibility(View.GONE);
        five.setVisibility(View.GONE);
    }

    /**
     * 显示5层图
     */
    private void showStaticImageMove(final int windP, String currentIcon) {
        parentLayout.setVisibility(View.VISIBLE);
        one.setVisibility(View.VISIBLE);
        two.setVisibility(View.VISIBLE);
        three.setVisibility(View.VISIBLE);
        four.setVisibility(View.VISIBLE);
        five.setVisibility(View.VISIBLE);

        if (currentIcon.contains("nt_")) {
            parentLayout.setBackgroundResource(R.drawable.nt_yun_bc);
        } else {
            parentLayout.setBackgroundResource(R.drawable.cloudy_st_bc);
        }

        //第2层
        ViewTreeObserver vto1 = two.getViewTreeObserver();
        // The listener removes itself on its first call, so each showStaticImageMove call starts
        // one animation per layer and overwrites the animator field.
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //该函数方法在ViewRootImpl绘制view的时候调用。这个时候已经可以获取到view的宽高
                two.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The start offset is random in [-width/4, width/4): with width 1080, nextInt(540)
                // - 270 gives -270 to 269 px.
                float threeDistance = random.nextInt(width / 2) - width / 4;

                animatorTwo = ObjectAnimator.ofFloat(two, "translationX", threeDistance, width);
                // Duration is distance divided by a speed of windP * 30 * densityDpi / 160, times
                // 20000. At width 1080 and 480 dpi, windP 2 with offset 0 gives 1080 / 180 * 20000
                // = 120000 ms. Higher wind levels give shorter, faster passes.
                long timeThree = (long) (((width - threeDistance) / ((windP * 1 * 30 * 1) * (densityDpi / 160))) * 20000.0);
                animatorTwo.setDuration(timeThree);
                animatorTwo.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the random first pass, the layer restarts fully off the left edge
                        // (minus its own width), runs to the right edge and repeats endlessly;
                        // this new animator has no listener.
                        animatorTwo = ObjectAnimator.ofFloat(two, "translationX", -two.getWidth(), width);
                        animatorTwo.setRepeatCount(ObjectAnimator.INFINITE);
                        animatorTwo.setRepeatMode(ObjectAnimator.INFINITE);
                        // The distance adds the view width, so the looping passes keep the first
                        // pass's speed.
                        long timeThree = (long) (((width + two.getWidth()) / ((windP * 1 * 30 * 1) * (densityDpi / 160))) * 20000.0);
                        animatorTwo.setDuration(timeThree);
                        animatorTwo.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorTwo.start();
            }
        });

        //第3层
        ViewTreeObserver vto2 = three.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //该函数方法在ViewRootImpl绘制view的时候调用。这个时候已经可以获取到view的宽高
                three.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Layer three uses the same formula as layer two but draws its own random start,
                // so the two layers stay out of step.
                float threeDistance = random.nextInt(width / 2) - width / 4;
                animatorThree = ObjectAnimator.ofFloat(three, "translationX", threeDistance, width);
                long timeThree = (long) (((width - threeDistance) / ((windP * 1 * 30 * 1) * (densityDpi / 160))) * 20000.0);
                animatorThree.setDuration(timeThree);
                animatorThree.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animatorThree = ObjectAnimator.ofFloat(three, "translationX", -three.getWidth(), width);
                        animatorThree.setRepeatCount(ObjectAnimator.INFINITE);
                        animatorThree.setRepeatMode(ObjectAnimator.INFINITE);
                        long timeThree = (long) (((width + three.getWidth()) / ((windP * 1 * 30 * 1) * (densityDpi / 160))) * 20000.0);
                        animatorThree.setDuration(timeThree);
                        animatorThree.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorThree.start();
            }
        });
		
        //第5层
        ViewTreeObserver vto4 = five.getViewTreeObserver();
        vto4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //该函数方法在ViewRootImpl绘制view的时候调用。这个时候已经可以获取到view的宽高
                five.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Layer five draws its own random start in the same range.
                float fiveDistance = random.nextInt(width/2)-width/4;
                animatorFive = ObjectAnimator.ofFloat(five, "translationX", fiveDistance, width);
                // 50 instead of 30 makes this layer move 5/3 as fast: at width 1080 and 480 dpi,
                // windP 2 with offset 0 gives 1080 / 300 * 20000 = 72000 ms.
                long timeFive = (long) (((width - fiveDistance) / ((windP * 1 * 50 * 1) * (densityDpi / 160))) * 20000.0);
                animatorFive.setDuration(timeFive);
                animatorFive.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The same endless loop as the other layers, from minus five's width to
                        // the screen width.
                        animatorFive = ObjectAnimator.ofFloat(five, "translationX", -five.getWidth(), width);
                        animatorFive.setRepeatCount(ObjectAnimator.INFINITE);
                        animatorFive.setRepeatMode(ObjectAnimator.INFINITE);
                        long timeFive = (long) (((width + five.getWidth()) / ((windP * 1 * 50 * 1) * (densityDpi / 160))) * 20000.0);
                        animatorFive.setDuration(timeFive);
                        animatorFive.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                animatorFive.start();
            }
        });
    }
}
