/*
 * Shows one day's almanac page inside a parent WeatherFragment. The date passed to getInstance
 * travels in the fragment arguments, a CalendarPresenter built from it is asked to load once the
 * activity exists, and the result comes back through onCalendarSuccess, which fills the views.
 * Views are bound in onViewCreated before loadData runs, so the callback finds them set. Stopping
 * the fragment destroys the presenter, and the next start builds a new one from the same arguments
 * and reloads. A tap opens CalendarInnerActivity, a long press goes to the parent, and two arrows
 * page the yi and ji lists when they overflow.
 */
package com.cyroto.shiqi.calendar.fragment;

import android.content.Intent;
import android.graphics.Typeface;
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
import com.cyroto.shiqi.application.MyApplication;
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

public class CalendarMainFragment extends Fragment implements ICalendarView {

    private TextView date;
    private TextView chinaDate;
    private TextView week;
    private TextView jiShi;
    private TextView xiongShi;
    private TimeView timeView;
    private MyTextView yiData;
    private MyTextView jiData;
    private TextView hairData;
    /**
     * App-wide typeface, fetched once in onCreate and applied to most text views after each load.
     */
    private Typeface tf;
    private TextView time;
    private TextView cutHair;
    private TextView chongData;
    private TextView jiText;
    private TextView xiongText;
    private TextView cutFinger;
    private ImageView jixiong;
    private ImageView nextYi;
    private ImageView nextJi;
    private TextView cutFingerText;

    private CalendarPresenter calendarPresenter;
    private LinearLayout mainLay;

    /**
     * Maps the entity's jixiong string to a drawable resource id for the jixiong image.
     */
    private HashMap<String,Integer> jixiongMap;

    /**
     * True from onStop until the next onStart. It lets onStart tell a restart from the first
     * start, whose load is already done by onActivityCreated.
     */
    private boolean stopped;

    /**
     * The date is stored as a Serializable argument, so a recreated fragment still has it. Both
     * onCreate and onStart read it back from the arguments.
     */
    public static CalendarMainFragment getInstance(Date date) {
        CalendarMainFragment calendarFragment=new CalendarMainFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("date",date);
        calendarFragment.setArguments(bundle);
        return calendarFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendarPresenter=new CalendarPresenter(this);
        // This needs the arguments set by getInstance. Without them getArguments() returns null
        // and this line throws.
        calendarPresenter.setDate((Date) getArguments().getSerializable("date"));
        tf= MyApplication.getMyApplication().getTf();
        jixiongMap= DataManager.getJiXiongMap();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       return inflater.inflate(R.layout.calendar_main_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here, after onViewCreated has bound every field, means onCalendarSuccess can
        // write to the views.
        loadData();
    }

    private void initView(View view){
        mainLay= (LinearLayout) view.findViewById(R.id.main_lay);
        date = (TextView) view.findViewById(R.id.cal_main_cal);
        chinaDate = (TextView) view.findViewById(R.id.cal_main_cal_china);
        week = (TextView) view.findViewById(R.id.cal_main_week);
        time = (TextView) view.findViewById(R.id.time);
        yiData = (MyTextView) view.findViewById(R.id.yi_data);
        jiData = (MyTextView) view.findViewById(R.id.ji_data);
        hairData = (TextView) view.findViewById(R.id.hair);
        timeView = (TimeView) view.findViewById(R.id.time_view);
        chongData = (TextView) view.findViewById(R.id.chong_data);
        cutHair = (TextView) view.findViewById(R.id.cut_hair);
        jiShi = (TextView) view.findViewById(R.id.ji_shichen);
        xiongShi = (TextView) view.findViewById(R.id.xiong_shichen);
        jiText = (TextView) view.findViewById(R.id.ji_text);
        xiongText = (TextView) view.findViewById(R.id.xiong_text);
        jixiong=(ImageView)view.findViewById(R.id.cal_main_ji);
        nextYi = (ImageView) view.findViewById(R.id.next_yi);
        nextJi = (ImageView) view.findViewById(R.id.next_ji);
        cutFinger = (TextView) view.findViewById(R.id.cut_finger);
        cutFingerText = (TextView) view.findViewById(R.id.cut_finger_text);
        // Both arrows start hidden with the forward icon. They only become visible once a layout
        // pass shows that their list spans more than one page.
        nextJi.setImageResource(R.drawable.cal_go);
        nextYi.setImageResource(R.drawable.cal_go);
        nextJi.setVisibility(View.INVISIBLE);
        nextYi.setVisibility(View.INVISIBLE);

        // The cast requires that this fragment is hosted as a child of a WeatherFragment.
        // Returning true consumes the press, so the click listener below does not also fire.
        mainLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((WeatherFragment)getParentFragment()).longClick(3);
                return true;
            }
        });
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), CalendarInnerActivity.class);
                WeatherFragment weatherFragment= (WeatherFragment) getParentFragment();
                // Stores the parent's main index as its page index before starting the inner
                // activity with request code 1. The activity is given the date text currently
                // shown.
                weatherFragment.setIndexPage(weatherFragment.getWeaMainIndex());
                intent.putExtra("calendar",date.getText().toString());
                startActivityForResult(intent,1);
            }
        });

        nextJi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After paging, the icon shows whether the list is back on its first page: cal_go
                // on the first page, cal_back on any other.
                jiData.nextPager();
                if(jiData.isFirst()){
                    nextJi.setImageResource(R.drawable.cal_go);
                }else{
                    nextJi.setImageResource(R.drawable.cal_back);
                }
            }
        });

        nextYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same paging and icon rule as the ji arrow, applied to the yi list.
                yiData.nextPager();
                if(yiData.isFirst()){
                    nextYi.setImageResource(R.drawable.cal_go);
                }else{
                    nextYi.setImageResource(R.drawable.cal_back);
                }

            }
        });
    }

    private void loadData(){
        calendarPresenter.loadCalendar();
    }

    @Override
    public void onCalendarSuccess(CalendarEntity calendarEntity) {

        // A reload can arrive after the user has paged, so the arrows are reset to hidden with the
        // forward icon. The layout listeners below reveal them again if needed.
        nextJi.setImageResource(R.drawable.cal_go);
        nextYi.setImageResource(R.drawable.cal_go);

        nextJi.setVisibility(View.INVISIBLE);
        nextYi.setVisibility(View.INVISIBLE);
        cutHair.setText("理发");
        cutHair.setTypeface(tf);

        date.setText(calendarEntity.getCalEn());
        date.setTypeface(tf);
        // Appending "" forces string concatenation of the lunar month and day name.
        chinaDate.setText(calendarEntity.getlMonth()+calendarEntity.getlDayName()+"");
        chinaDate.setTypeface(tf);
        week.setText("星期"+calendarEntity.getWeekName()+"");
        week.setTypeface(tf);
        hairData.setText(calendarEntity.getHairData());
        hairData.setTypeface(tf);
        yiData.setTextArray(calendarEntity.getGd());
        // Whether the text needs several pages is only known after layout, so visibility is
        // decided in a global layout callback. That callback runs on every layout pass, not just
        // once.
        yiData.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(yiData.isMulPager()){
                    nextYi.setVisibility(View.VISIBLE);
                }else{
                    nextYi.setVisibility(View.INVISIBLE);
                }
            }
        });
        jiData.setTextArray(calendarEntity.getBd());
        jiData.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(jiData.isMulPager()){
                    nextJi.setVisibility(View.VISIBLE);
                }else{
                    nextJi.setVisibility(View.INVISIBLE);
                }
            }
        });
        jiData.setTypeface(tf);
        yiData.setTypeface(tf);
        cutFinger.setText(calendarEntity.getHairdressing());
        cutFinger.setTypeface(tf);
        cutFingerText.setTypeface(tf);

        // Joins getWxDay, getDayErShiBaXingSu and getDayShierJianXing with no separator, then adds
        // " · " and getChongAnimal, all inside braces.
        chongData.setText( "{"+calendarEntity.getWxDay()+calendarEntity.getDayErShiBaXingSu()+calendarEntity.getDayShierJianXing()+
                " · "+calendarEntity.getChongAnimal()+"}");
        chongData.setTypeface(tf);
        // Shows the year, month and day pillars, each followed by its 年/月/日 suffix, then the hour
        // value.
        time.setText(calendarEntity.getYearZhu()+"年 "+calendarEntity.getMonthZhu()+"月 "+calendarEntity.getDayZhu()+"日 "+calendarEntity.getHourZhu());
        time.setTypeface(tf);
        // The commas between hour names are dropped for this label. timeView below still gets the
        // raw comma lists.
        String jiShiData=calendarEntity.getJiData().replaceAll(",","");
        jiShi.setText(jiShiData);
        jiShi.setTypeface(tf);
        jiText.setTypeface(tf);
        // The second setTypeface call replaces the first, so both labels show in the bold default
        // face.
        jiText.setTypeface(Typeface.DEFAULT_BOLD);
        xiongText.setTypeface(tf);
        xiongText.setTypeface(Typeface.DEFAULT_BOLD);

        // get returns an Integer that is unboxed here. A jixiong value with no entry in the map
        // gives null and throws a NullPointerException.
        jixiong.setImageResource(jixiongMap.get(calendarEntity.getJixiong()));

        // Rejoins the two comma lists with "@", the same "ji@xiong" shape that getJiData builds in
        // CalendarModel.
        timeView.setDataArray(calendarEntity.getJiData()+"@"+calendarEntity.getXiongData());
        String xiongShiData= calendarEntity.getXiongData().replaceAll(",","");
        xiongShi.setText(xiongShiData);
        xiongShi.setTypeface(tf);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped on the first start. After a stop, the destroyed presenter is replaced by a new
        // one rather than reused, and the page is reloaded.
        if(stopped){
            stopped=false;
            calendarPresenter=new CalendarPresenter(this);
            calendarPresenter.setDate((Date) getArguments().getSerializable("date"));
            loadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped=true;
        // stopped is set first, so the following onStart knows it must rebuild the presenter.
        calendarPresenter.onDestory();
    }
}
