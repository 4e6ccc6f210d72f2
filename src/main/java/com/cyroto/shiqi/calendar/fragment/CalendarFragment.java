/*
 * Shows one day's almanac card inside a WeatherFragment and opens CalendarInnerActivity on tap.
 * getInstance puts the date into the arguments, and onCreate builds a CalendarPresenter for it.
 * onViewCreated binds the views, then onActivityCreated asks the presenter to load, so the views
 * exist before onCalendarSuccess writes them. onStop shuts the presenter down, and the next
 * onStart rebuilds it from the same argument and loads again. The yi and ji panels page their text
 * with arrow buttons that appear only when the text needs more than one page.
 */
package com.cyroto.shiqi.calendar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.calendar.CalendarInnerActivity;
import com.cyroto.shiqi.calendar.ICalendarView;
import com.cyroto.shiqi.calendar.entity.CalendarEntity;
import com.cyroto.shiqi.calendar.presenter.CalendarPresenter;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.weather.fragment.WeatherFragment;
import com.cyroto.shiqi.weight.MyTextView;
import com.cyroto.shiqi.weight.TimeView;

import java.util.Date;
import java.util.HashMap;

/**
 * @ClassName: CalendarFragment
 * @PackageName: com.cyroto.shiqi.calendar.fragment
 * @Function: 快速查看日历
 */

public class CalendarFragment extends Fragment implements ICalendarView {
    private TextView hairData;
    private TextView jie;
    private MyTextView yiTextView;
    private MyTextView jiTextView;
    private TextView calCn;
    private TextView weekName;
    private TextView calEn;
    private TimeView timeView;
    private TextView jiData;
    private TextView xiongData;
    private TextView chongData;
    private ImageView imageWord;
    private ImageView nextYi;
    private ImageView nextJi;
    private TextView nongli;
    private LinearLayout mainLay;
    private TextView chongAnimal;
    private TextView washText;
    private TextView washDataText;
    private CalendarPresenter calendarPresenter;
    /**
     * Maps a jixiong string from CalendarEntity to the drawable resource shown in imageWord.
     */
    private HashMap<String, Integer> jixiongMap;
    /**
     * False until the first onStop, so the first onStart does not load a second time after
     * onActivityCreated has already loaded.
     */
    private boolean stopped;

    /**
     * The date goes into the arguments Bundle as a Serializable rather than into a field, so it
     * survives the fragment being recreated. onCreate and onStart read it back under the key
     * "date".
     */
    public static CalendarFragment getInstance(Date date) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("date", date);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendarPresenter = new CalendarPresenter(this);
        // Assumes the fragment was built by getInstance; without arguments, getArguments() is null
        // and this throws.
        calendarPresenter.setDate((Date) getArguments().getSerializable("date"));
        jixiongMap = DataManager.getJiXiongMap();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cal_small_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here, not in onCreate, because onViewCreated has already run and bound the views
        // that onCalendarSuccess fills.
        loadData();
    }

    private void initView(View view) {
        hairData = (TextView) view.findViewById(R.id.desc);
        jie = (TextView) view.findViewById(R.id.jie);
        yiTextView = (MyTextView) view.findViewById(R.id.gd);
        jiTextView = (MyTextView) view.findViewById(R.id.bd);
        calCn = (TextView) view.findViewById(R.id.cal_china);
        weekName = (TextView) view.findViewById(R.id.week);
        calEn = (TextView) view.findViewById(R.id.calendar);
        timeView = (TimeView) view.findViewById(R.id.time_view);
        jiData = (TextView) view.findViewById(R.id.ji_shichen);
        xiongData = (TextView) view.findViewById(R.id.xiong_shichen);
        chongData = (TextView) view.findViewById(R.id.chong_data);
        imageWord = (ImageView) view.findViewById(R.id.cal_main_ji);
        nextYi = (ImageView) view.findViewById(R.id.next_yi);
        nextJi = (ImageView) view.findViewById(R.id.next_ji);
        nongli = (TextView) view.findViewById(R.id.nongli);
        chongAnimal = (TextView) view.findViewById(R.id.chong_animal);
        washText = (TextView) view.findViewById(R.id.wash_hair);
        washDataText = (TextView) view.findViewById(R.id.wash_hair_text);
        nextJi.setImageResource(R.drawable.cal_go);
        nextYi.setImageResource(R.drawable.cal_go);
        // Both arrows start hidden; the layout listeners added in onCalendarSuccess show them when
        // a panel has several pages.
        nextJi.setVisibility(View.INVISIBLE);
        nextYi.setVisibility(View.INVISIBLE);
        mainLay = (LinearLayout) view.findViewById(R.id.main_layout);
        mainLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((WeatherFragment) getParentFragment()).longClick(6);
                // Returning true consumes the long press so the click listener below does not also
                // fire. The cast above requires the parent to be a WeatherFragment.
                return true;
            }
        });
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherFragment fragment = (WeatherFragment) getParentFragment();
                // Before leaving, the parent's page index is set to the value of its
                // getWeaMainIndex().
                fragment.setIndexPage(fragment.getWeaMainIndex());
                Intent intent = new Intent(getActivity(), CalendarInnerActivity.class);
                // Sends the date text currently displayed, so before the first onCalendarSuccess
                // it is whatever the layout shows.
                intent.putExtra("calendar", calEn.getText().toString());
                startActivityForResult(intent, 0);
            }
        });
        nextJi.setOnClickListener(new
          View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  //下一页
                  jiTextView.nextPager();
                  // After advancing, an isFirst() result means the panel is back on its first
                  // page, so the cal_go arrow returns; on any other page it shows cal_back.
                  if (jiTextView.isFirst())
                      nextJi.setImageResource(R.drawable.cal_go);
                  else
                      nextJi.setImageResource(R.drawable.cal_back);
              }
          }
        );
        nextYi.setOnClickListener(new View.OnClickListener()
          {

              @Override
              public void onClick(View v) {
                  yiTextView.nextPager();
                  if (yiTextView.isFirst())
                      nextYi.setImageResource(R.drawable.cal_go);
                  else
                      nextYi.setImageResource(R.drawable.cal_back);
              }
          }

        );
    }

    private void loadData() {
        calendarPresenter.loadCalendar();
    }

    @Override
    public void onCalendarSuccess(CalendarEntity calendarEntity) {
        calEn.setText(calendarEntity.getCalEn());
        weekName.setText(String.valueOf("星期" + calendarEntity.getWeekName()));
        calCn.setText(String.valueOf(calendarEntity.getlMonth() + calendarEntity.getlDayName()));
        jie.setText(calendarEntity.getH());
        hairData.setText(calendarEntity.getHairData());
        chongData.setText(String.valueOf(calendarEntity.getWxDay() + calendarEntity.getDayErShiBaXingSu() + calendarEntity.getDayShierJianXing() + " · "));
        chongAnimal.setText(calendarEntity.getChongAnimal());
        // Commas are removed for the text views ("A,B" shows "AB"), while TimeView below gets the
        // unstripped lists joined by "@".
        String jiShiData = calendarEntity.getJiData().replaceAll(",", "");
        jiData.setText(jiShiData);
        washDataText.setText(calendarEntity.getHairdressing());
        String xiongShiData = calendarEntity.getXiongData().replaceAll(",", "");
        timeView.setDataArray(String.valueOf(calendarEntity.getJiData() + "@" + calendarEntity.getXiongData()));
        xiongData.setText(xiongShiData);
        // When jieQi is empty the nongli view is not written at all, so it keeps its earlier text.
        // The equals call here requires jieQi to be non-null.
        if (!calendarEntity.getJieQi().equals(""))
            nongli.setText(String.valueOf("{" + calendarEntity.getJieQi() + " " + calendarEntity.getJieQiTime() +
              "}"));

        // A jixiong value missing from the map gives null, and unboxing it for setImageResource
        // throws.
        imageWord.setImageResource(jixiongMap.get(calendarEntity.getJixiong()));
        yiTextView.setTextArray(calendarEntity.getGd());
        // The listener runs on every layout pass of yiTextView, so the arrow's visibility follows
        // isMulPager() once the new text has been laid out. It is never removed, and each
        // onCalendarSuccess call adds another.
        yiTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //判断是否显示载入下一页
                if (yiTextView.isMulPager()) nextYi.setVisibility(View.VISIBLE);
                else nextYi.setVisibility(View.INVISIBLE);
            }
        });
        jiTextView.setTextArray(calendarEntity.getBd());
        jiTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //判断是否显示载入下一页
                if (jiTextView.isMulPager()) nextJi.setVisibility(View.VISIBLE);
                else nextJi.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stopped) {
            stopped = false;
            calendarPresenter = new CalendarPresenter(this);
            // Re-reads the date from the arguments, so the reload shows the same day as before.
            calendarPresenter.setDate((Date) getArguments().getSerializable("date"));
            loadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        // The presenter is shut down on every onStop; onStart makes a new one and loads the day
        // again.
        calendarPresenter.onDestory();
    }
}
