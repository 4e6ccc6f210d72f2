/*
 * Fills one page of a weather pager with the scene for a single day. onCreate takes a
 * TenDaysWeatherEntity from the arguments. onCreateView reads the screen size and four icon-keyed
 * resource maps, binds the views, then calls setData. setData picks one of three scenes by icon
 * code: a fixed overcast picture, a gray sky with drifting cloud images, or a background with an
 * animated gif. Index 0 is treated as today, so it shows the current temperature and current icon
 * and requests AQI; other days hide the AQI image. The cloud animators loop until onDestroyView
 * cancels them, and taps are handed to the parent WeatherFragment.
 */
package com.cyroto.shiqi.weather.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.weather.entity.TenDaysWeatherEntity;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;
import com.cyroto.shiqi.weather.presenter.WeatherItemPresenter;
import com.cyroto.shiqi.weather.view.IWeatherItemView;
import com.cyroto.shiqi.weight.GifView;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 主Fragment
 */

public class WeatherMainFragment extends FatherFragment implements IWeatherItemView {

    /**
     * Created in onCreate with this fragment as its view; it is only asked for AQI when the page
     * shows index 0.
     */
    private WeatherItemPresenter weatherItemPresenter;
    private ImageView who;
    private ImageView mirror;
    private ImageView aqi;
    private TextView calendar;
    private TextView week;
    private TextView temp;
    private TextView weather;
    private TextView bigTemp;
    public RelativeLayout mainLay;
    private GifView gifView;
    private LinearLayout errorImage;
    /**
     * Holds the TenDaysWeatherEntity passed under "weatherItem"; its item list and getIndex decide
     * which day this page draws. It stays null when no arguments were given.
     */
    private TenDaysWeatherEntity weaInnerItemEntity;

    private RelativeLayout parentLayout;
    private ImageView one;
    private ImageView two;
    private ImageView three;
    private ImageView four;
    private ImageView five;
    private ObjectAnimator animatorOne;
    private ObjectAnimator animatorTwo;
    private ObjectAnimator animatorThree;
    private ObjectAnimator animatorFour;
    private ObjectAnimator animatorFive;
    private int width;//屏幕宽度
    /**
     * Raw dots-per-inch of the display; the animations divide it by 160 so drift speed scales with
     * screen density.
     */
    private float densityDpi;
    /**
     * The four maps are keyed by icon code and hold resource ids: mlMap gives gif movies, mrMap
     * the mirror image, whMap the figure drawn in who, and staticMlMap the page background.
     */
    private HashMap<String, Integer> mlMap;
    private HashMap<String, Integer> mrMap;
    private HashMap<String, Integer> whMap;
    private HashMap<String, Integer> staticMlMap;
    private Random random;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Pixel height that the mirror position is scaled against; it is cached in shared preferences
     * under "heightText" so it is measured only once.
     */
    private int showHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherItemPresenter = new WeatherItemPresenter(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without this entity onCreateView skips setData, and the page keeps its layout
            // defaults.
            weaInnerItemEntity = (TenDaysWeatherEntity) bundle.getSerializable("weatherItem");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_weather_fragment, container, false);
        // The maps, width and densityDpi must be ready before setData runs, because its scene
        // code, showMirror and the animators all read them.
        mlMap = DataManager.getWeaMLMap();
        mrMap = DataManager.getWeaWRMap();
        whMap = DataManager.getWeaWHMap();
        staticMlMap = DataManager.getWeaStaticMLMap();
        random = new Random();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = sharedPreferences.edit();
        WindowManager wm = this.getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        densityDpi = outMetrics.densityDpi;
        //初始化
        initView(view);
        // setData is only reached when the day list is non-empty, so its get(pos) calls are not
        // made on an empty list.
        if (weaInnerItemEntity != null && weaInnerItemEntity.getWeaInnerItemEntities().size() > 0) {
            setData(weaInnerItemEntity.getWeaInnerItemEntities(), weaInnerItemEntity.getIndex());
            // Index 0 is today. AQI is requested for the main city first, and for the current city
            // only when the main city is null or still a locating placeholder.
            if (weaInnerItemEntity.getIndex() == 0) {
                String mainCity = MyApplication.getMyApplication().getMainCity();
                String currCity = MyApplication.getMyApplication().getCurrentCity();
                if (mainCity != null && !mainCity.equals("正在定位") && !mainCity.equals("定位失败")) {
                    weatherItemPresenter.getAQI(mainCity);
                } else if (currCity != null && !currCity.equals("正在定位") && !currCity.equals("定位失败")) {
                    weatherItemPresenter.getAQI(currCity);
                }
            } else {
                // Days other than today have no AQI, so the image is removed from the layout.
                aqi.setVisibility(View.GONE);
            }
        }
        return view;
    }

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
        errorImage = (LinearLayout) view.findViewById(R.id.load_error);
        // The error panel stays hidden until setData finds an icon code with no mirror entry.
        errorImage.setVisibility(View.GONE);

        parentLayout = (RelativeLayout) view.findViewById(R.id.move_view);
        one = (ImageView) view.findViewById(R.id.image_one);
        two = (ImageView) view.findViewById(R.id.image_two);
        three = (ImageView) view.findViewById(R.id.image_three);
        four = (ImageView) view.findViewById(R.id.image_four);
        five = (ImageView) view.findViewById(R.id.image_five);
        // All scene parts start hidden; setData reveals only the ones the chosen scene needs.
        hideStaticImageMove();
        mirror.setVisibility(View.GONE);
        bigTemp.setVisibility(View.GONE);

        mainLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener below does not
                // also fire when the finger lifts.
                WeatherFragment fragment = (WeatherFragment) getParentFragment();
                fragment.longClick(1);
                return true;
            }
        });

        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherFragment weatherFragment = (WeatherFragment) getParentFragment();
                // Opening the detail screen needs a filled week label, which setData sets, and a
                // real city name rather than a locating placeholder.
                if (!(week.getText().toString().equals("")) && !weatherFragment.getCityName().equals("定位失败") && !weatherFragment.getCityName().equals("正在定位")) {
                    weatherFragment.toWeatherInnerActivity();
                }
            }
        });

    }

    /**
     * gifView is null before initView runs, so the null check lets the parent call these at any
     * point in the lifecycle.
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

    private void setMirrorLoc(final View view, final int id) {
        // A stored 0 means no height has been measured yet; any other value is reused at once and
        // skips measuring.
        showHeight = sharedPreferences.getInt("heightText", 0);
        final Context context = getActivity().getApplicationContext();
        if (showHeight == 0) {
            // post defers the measurement until after layout, when getHeight returns a real size
            // instead of 0.
            view.post(new Runnable() {
                @Override
                public void run() {
                    showHeight = view.getHeight();
                    if (showHeight == 0) {
                        // If the view still has no height after layout, the wea_main_h dimension
                        // is used, so 0 is never stored.
                        showHeight = getResources().getDimensionPixelSize(R.dimen.wea_main_h);
                    }
                    editor.putInt("heightText", showHeight);
                    // commit writes synchronously, so pages created after this one find the stored
                    // height and take the else branch.
                    editor.commit();
                    showMirror(showHeight, context, id);
                }
            });
        } else {
            showMirror(showHeight, context, id);
        }
    }

    private void showMirror(int showHeight, Context context, int id) {
        // The mirror centre scales 220 by width/750 and 312 by showHeight/1057. For example, width
        // 1080 and showHeight 1057 give mScale 1.44, w = (int)316.8 = 316 and h = 312.
        float mScale = width / 750f;
        float hScale = showHeight / 1057f;
        //镜子位置
        int w = (int) (220f * mScale);
        int h = (int) (312f * hScale);

        int mWidth = DensityUtil.dip2px(context, 170);
        int mHeight = DensityUtil.dip2px(context, 170);
        //布局属性参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = mHeight;
        layoutParams.width = mWidth;
        // The margins move the top-left corner back by half the box size, so the mirror is centred
        // on (w, h) rather than starting there.
        layoutParams.setMargins(w - mWidth / 2, h - mHeight / 2, 0, 0);
        mirror.setLayoutParams(layoutParams);
        mirror.setImageResource(id);
        mirror.setVisibility(View.VISIBLE);

        //温度布局属性参数
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.height = mHeight;
        layoutParams2.width = mWidth;
        // The temperature text uses the same box and top margin but sits 4dp further right.
        layoutParams2.setMargins(w - mWidth / 2 + DensityUtil.dip2px(context, 4), h - mHeight / 2, 0, 0);
        bigTemp.setLayoutParams(layoutParams2);
        bigTemp.setVisibility(View.VISIBLE);
    }

    /**
     * Used by both non-cloud scenes, so drifting clouds from an earlier scene are not left
     * visible.
     */
    private void hideStaticImageMove() {
        parentLayout.setVisibility(View.GONE);
        one.setVisibility(View.GONE);
        two.setVisibility(View.GONE);
        three.setVisibility(View.GONE);
        four.setVisibility(View.GONE);
        five.setVisibility(View.GONE);
    }

    private void showStaticImageMove(final int windP, String currentIcon) {
            parentLayout.setVisibility(View.VISIBLE);
            one.setVisibility(View.VISIBLE);
            two.setVisibility(View.VISIBLE);
            three.setVisibility(View.VISIBLE);
            four.setVisibility(View.VISIBLE);
            five.setVisibility(View.VISIBLE);
            // An icon code containing "nt_" is a night variant, and it gets the night cloud
            // background.
            if (currentIcon.contains("nt_")) {
                parentLayout.setBackgroundResource(R.drawable.nt_yun_bc);
            } else {
                parentLayout.setBackgroundResource(R.drawable.cloudy_st_bc);
            }

            ViewTreeObserver twoObserver = two.getViewTreeObserver();
            twoObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the animator is built once and is not
                    // rebuilt on every later layout pass.
                    two.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The first pass starts at a random offset in [-width/4, width/4). With width
                    // 1080 that is nextInt(540) - 270, so from -270 to 269.
                    float threeDistance = random.nextInt(width / 2) - width / 4;
                    animatorTwo = ObjectAnimator.ofFloat(two, "translationX", threeDistance, width);
                    // Duration is distance divided by windP * 30 * (densityDpi / 160), times
                    // 20000. With width 1080, densityDpi 480, windP 3 and a start of 0, this is
                    // 1080 / 270 * 20000 = 80000 ms, so a higher wind level gives a shorter and
                    // faster drift.
                    long timeThree = (long) (((width) - threeDistance) / (windP * 1 * 30 * 1 * (densityDpi / 160)) * 20000.0);
                    animatorTwo.setDuration(timeThree);
                    animatorTwo.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the first pass ends, a new animator loops forever from just
                            // off the left edge (-viewWidth) to the right edge. Each cloud then
                            // re-enters from outside the screen instead of from its random start.
                            animatorTwo = ObjectAnimator.ofFloat(two, "translationX", -two.getWidth(), width);
                            animatorTwo.setRepeatCount(ValueAnimator.INFINITE); //无限次数耍啊
                            animatorTwo.setRepeatMode(ValueAnimator.RESTART); // 不断重启
                            // The looping distance is width plus the view width. With width 1080,
                            // a 200px cloud and the same numbers as above, this gives 1280 / 270 *
                            // 20000, about 94814 ms.
                            long timeThree = (long) (((width + two.getWidth()) * 1) / (windP * 1 * 30 * 1 * (densityDpi / 160)) * 20000.0);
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

            ViewTreeObserver threeObserver = three.getViewTreeObserver();
            threeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Same two-stage drift as image two, with its own random start, so the clouds
                    // are not in step.
                    three.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    float threeDistance = random.nextInt(width / 2) - width / 4;
                    animatorThree = ObjectAnimator.ofFloat(three, "translationX", threeDistance, width);
                    long timeThree = (long) (((width) - threeDistance) / (windP * 1 * 30 * 1 * (densityDpi / 160)) * 20000.0);
                    animatorThree.setDuration(timeThree);
                    animatorThree.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animatorThree = ObjectAnimator.ofFloat(three, "translationX", -three.getWidth(), width);
                            animatorThree.setRepeatCount(ValueAnimator.INFINITE); //无限次数耍啊
                            animatorThree.setRepeatMode(ValueAnimator.RESTART); // 不断重启
                            long timeThree = (long) (((width + three.getWidth()) * 1) / (windP * 1 * 30 * 1 * (densityDpi / 160)) * 20000.0);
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

            ViewTreeObserver fiveObserver = five.getViewTreeObserver();
            fiveObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    five.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    float fiveDistance = random.nextInt(width / 2) - width / 4;
                    animatorFive = ObjectAnimator.ofFloat(five, "translationX", fiveDistance, width);
                    // Image five uses a factor of 50 instead of 30, so with the same wind it moves
                    // about 1.7 times faster. For example, 1080 / 450 * 20000 = 48000 ms.
                    long timeFive = (long) (((width) - fiveDistance) / (windP * 1 * 50 * 1 * (densityDpi / 160)) * 20000.0);
                    animatorFive.setDuration(timeFive);
                    animatorFive.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animatorFive = ObjectAnimator.ofFloat(five, "translationX", -five.getWidth(), width);
                            animatorFive.setRepeatCount(ValueAnimator.INFINITE); //无限次数耍啊
                            animatorFive.setRepeatMode(ValueAnimator.RESTART); // 不断重启
                            long timeFive = (long) (((width + five.getWidth()) * 1) / (windP * 1 * 50 * 1 * (densityDpi / 160)) * 20000.0);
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

    @Override
    public void onDestroyView() {
        // Cancelling here stops the infinite loops from animating views that are being destroyed.
        cancelAnimator(animatorTwo);
        cancelAnimator(animatorThree);
        cancelAnimator(animatorFive);
        super.onDestroyView();
    }

    private void cancelAnimator(ObjectAnimator animator) {
        if (animator != null) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd. That
            // handler would otherwise build and start a new infinite animator.
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    public ImageView getAQIView() {
        return aqi;
    }

    private void setData(List<WeaInnerItemEntity> weaInnerItemEntities, int pos) {
        // pos is both the list index and the "today" flag: only index 0 shows a current
        // temperature, and every other day gets a blank big label.
        if (pos == 0) {
            if (weaInnerItemEntities.get(pos).getCurrentTemp() == null) {
                bigTemp.setText("");
            } else {
                bigTemp.setText(String.valueOf(weaInnerItemEntities.get(pos).getCurrentTemp()));
            }
        } else {
            bigTemp.setText("");
        }
        // Readings longer than three characters switch to the smaller temp_text_sec_size_t size so
        // they fit the mirror box.
        if (bigTemp.getText().length() > 3) {
            bigTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.temp_text_sec_size_t));
        }
        if (weaInnerItemEntities.size() > pos) {
            calendar.setText(weaInnerItemEntities.get(pos).getDate());
            week.setText(weaInnerItemEntities.get(pos).getWeek());
            // The range label is blank only when both high and low are empty; if only one is
            // empty, a lone "/" side still shows.
            if (weaInnerItemEntities.get(pos).getHighTemp().equals("") && weaInnerItemEntities.get(pos).getLowTemp().equals("")) {
                temp.setText("");
            } else {
                temp.setText(String.valueOf(weaInnerItemEntities.get(pos).getHighTemp() + "/" + weaInnerItemEntities.get(pos).getLowTemp()));
            }
            weather.setText(weaInnerItemEntities.get(pos).getWeather());
            String icon = weaInnerItemEntities.get(pos).getIcon();
            String currIcon = weaInnerItemEntities.get(pos).getCurrentIcon();
            // Whether the day is known is judged by its daily icon, even for today, where the
            // scene itself is chosen by the current icon. An unknown daily icon drops to the white
            // error view below.
            if (mrMap.get(weaInnerItemEntities.get(pos).getIcon()) != null) {
                if (pos == 0) {
                    // A plain "cloudy" code uses fixed overcast drawables rather than map lookups,
                    // and it shows neither gif nor clouds.
                    if (currIcon.equals("cloudy")) {
                        // INVISIBLE rather than GONE keeps the gif view's layout size, so
                        // setMirrorLoc can still measure its height.
                        gifView.setVisibility(View.INVISIBLE);
                        hideStaticImageMove();
                        mainLay.setBackgroundResource(R.drawable.yin);
                        setMirrorLoc(gifView, R.drawable.yin_sun);
                        who.setImageResource(R.drawable.yin_per);
                    } else if (currIcon.equals("mostlycloudy") || currIcon.equals("partlycloudy") || currIcon.equals("nt_mostlycloudy") || currIcon.equals("nt_partlycloudy") || currIcon.equals("nt_cloudy")) {
                        mainLay.setBackgroundColor(getResources().getColor(R.color.deep_gray));
                        gifView.setVisibility(View.INVISIBLE);
                        setMirrorLoc(gifView, mrMap.get(currIcon));
                        if (weaInnerItemEntities.get(pos).getWindP().contains("级")) {
                            // The wind level is the leading number before "级", so a range uses
                            // its first level. If the text has no "级", speed 1 is used.
                            showStaticImageMove(DataManager.parseWindLevel(weaInnerItemEntities.get(pos).getWindP()), currIcon);
                        } else {
                            showStaticImageMove(1, currIcon);
                        }
                        who.setImageResource(whMap.get(currIcon));
                    } else {
                        // Every other code gets a static background and, when mlMap has one, a gif
                        // movie; a null movie leaves the gif view showing nothing.
                        mainLay.setBackgroundResource(staticMlMap.get(currIcon));
                        gifView.setVisibility(View.VISIBLE);
                        hideStaticImageMove();
                        if (mlMap.get(currIcon) != null) {
                            gifView.setMovieResource(mlMap.get(currIcon));
                        } else {
                            gifView.setMovie(null);
                        }
                        setMirrorLoc(gifView, mrMap.get(currIcon));
                        who.setImageResource(whMap.get(currIcon));
                    }
                } else {
                    // Later days repeat today's three scenes, but they are keyed by the daily icon
                    // instead of the current one.
                    if (icon.equals("cloudy")) {
                        gifView.setVisibility(View.INVISIBLE);
                        mainLay.setBackgroundResource(R.drawable.yin);
                        hideStaticImageMove();
                        setMirrorLoc(gifView, R.drawable.yin_sun);
                        who.setImageResource(R.drawable.yin_per);
                    } else if (icon.equals("mostlycloudy") || icon.equals("partlycloudy") || icon.equals("nt_mostlycloudy") || icon.equals("nt_partlycloudy") || icon.equals("nt_cloudy")) {
                        mainLay.setBackgroundColor(getResources().getColor(R.color.deep_gray));
                        gifView.setVisibility(View.INVISIBLE);
                        setMirrorLoc(gifView, mrMap.get(weaInnerItemEntities.get(pos).getIcon()));
                        if (weaInnerItemEntities.get(pos).getWindP().contains("级")) {
                            showStaticImageMove(DataManager.parseWindLevel(weaInnerItemEntities.get(pos).getWindP()), icon);
                        } else {
                            showStaticImageMove(1, icon);
                        }
                        who.setImageResource(whMap.get(weaInnerItemEntities.get(pos).getIcon()));
                    } else {
                        mainLay.setBackgroundResource(staticMlMap.get(icon));
                        gifView.setVisibility(View.VISIBLE);
                        hideStaticImageMove();
                        if (mlMap.get(icon) != null) {
                            gifView.setMovieResource(mlMap.get(icon));
                        } else {
                            gifView.setMovie(null);
                        }
                        setMirrorLoc(gifView, mrMap.get(weaInnerItemEntities.get(pos).getIcon()));
                        who.setImageResource(whMap.get(weaInnerItemEntities.get(pos).getIcon()));
                    }
                }

            } else {
                // As an ARGB color int, -1 is opaque white, so the page goes blank behind the
                // error panel.
                mainLay.setBackgroundColor(-1);                         //没有天气信息
                errorImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
