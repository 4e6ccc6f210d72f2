/*
 * Builds one day's CalendarEntity on a background thread and hands it back on the thread that
 * constructed the model. loadCalendar reads the day's row by its yyyyMMdd id and swaps stored
 * yi/ji ids for their text. It then merges ZangLi data, normalises the lunar month, chooses
 * festival and hair texts from DataManager tables, and fills the ji/xiong hour lists through
 * getJiData. The finished entity goes through the Handler as a 0x1111 message, which handleMessage
 * passes to the listener unless onDestory has run. setDate must be called before loadCalendar.
 */
package com.cyroto.shiqi.calendar.model;

import android.os.Handler;
import android.os.Message;

import com.cyroto.shiqi.calendar.entity.CalendarEntity;
import com.cyroto.shiqi.calendar.model.listener.OnCalendarListener;
import com.cyroto.shiqi.databases.CalendarManager;
import com.cyroto.shiqi.databases.ZLManager;
import com.cyroto.shiqi.databases.entity.JiEntity;
import com.cyroto.shiqi.databases.entity.YiEntity;
import com.cyroto.shiqi.databases.entity.ZangLiEntity;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarModel {

    /**
     * Read by the worker thread in loadCalendar, so it must be set before that call.
     */
    private Date date;
    private OnCalendarListener onCalendarListener;
    /**
     * These lookup tables are loaded once in the constructor and shared by every load of this
     * model.
     */
    private HashMap<String,String> chMap;
    private HashMap<String,String> hairMap;
    private HashMap<String,int[]> jiXiongMap;
    private HashMap<String,String> nongLiJieRiMap;
    /**
     * Scratch lists reused by each getJiData call and shared across loader threads.
     */
    private List<String> jiList;
    private List<String> xiongList;
    /**
     * Written by onDestory and checked in handleMessage before the listener is called.
     */
    private volatile boolean destroyed;

    /**
     * The constructor without a Looper binds the Handler to the constructing thread's looper, so
     * the listener runs on that thread. 4369 equals the 0x1111 sent at the end of loadCalendar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==4369 && !destroyed){
                onCalendarListener.onCalendarSuccess((CalendarEntity) msg.obj);
            }
        }
    };

    public CalendarModel(OnCalendarListener onCalendarListener) {
        this.onCalendarListener = onCalendarListener;
        chMap= DataManager.getCutHairMap();
        hairMap= DataManager.getHairDressingMap();
        jiXiongMap=DataManager.getJiXiongArr();
        nongLiJieRiMap=DataManager.getNongLiJieRi();
        jiList=new ArrayList<>();
        xiongList=new ArrayList<>();
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void loadCalendar() {

        // Each call starts its own thread and nothing stops it. The destroyed flag only blocks
        // delivery of the result.
        new Thread(new Runnable() {
            @Override
            public void run() {

                        String datetime=  DateFormatUtil.getTimeFromat(date,"yyyyMMdd");
                        String where =" where id = "+datetime+"";
                        // When no row matches, no message is sent and the listener is never
                        // called.
                        CalendarEntity calendarEntity=CalendarManager.query(where);
                        if(calendarEntity!=null){
                            // bd and gd hold numeric ids in the row, and Integer.valueOf throws if
                            // they are not numeric. Each id is replaced by its text when a
                            // matching entity exists, and left as the id otherwise.
                            JiEntity jiEntity= CalendarManager.queryJi(Integer.valueOf(calendarEntity.getBd()));
                            if(jiEntity!=null){
                                calendarEntity.setBd(jiEntity.getValue());
                            }
                            YiEntity yiEntity= CalendarManager.queryYi(Integer.valueOf(calendarEntity.getGd()));
                            if(yiEntity!=null){
                                calendarEntity.setGd(yiEntity.getValue());
                            }
                            // calEn still holds the yyyyMMdd form here and is used as the ZangLi
                            // key. This must stay ahead of the reformatting below, or
                            // Integer.valueOf would fail on the formatted text.
                            int dateId=Integer.valueOf(calendarEntity.getCalEn());
                            ZangLiEntity zangLiEntity=ZLManager.query(dateId);
                            if(zangLiEntity!=null){
                                calendarEntity.setZm(zangLiEntity.getZm());
                                calendarEntity.setZd(zangLiEntity.getZd());
                                // The ZangLi zid is stored with an apostrophe appended.
                                calendarEntity.setZid(zangLiEntity.getZid()+"'");
                                calendarEntity.setZyn(zangLiEntity.getZyn());
                                calendarEntity.setZmn(zangLiEntity.getZmn());
                                calendarEntity.setH(zangLiEntity.getH());
                                calendarEntity.setPssd(zangLiEntity.getPssd());
                            }

                            String month=calendarEntity.getlMonth();
                            // remembered before the leap marker is stripped, leap months get no festival
                            boolean isLeap=month.contains("闰");
                            if(isLeap){
                                // Drops the first character, which assumes the leap marker leads
                                // the month text.
                                month=month.substring(1,month.length());
                            }
                            // The numeric month is replaced by numToChinese's form. The festival
                            // lookup below uses this converted month joined with lDayName as its
                            // key.
                            calendarEntity.setlMonth(CalendarUtils.numToChinese(Integer.valueOf(month)));
                            calendarEntity.setHourZhu(CalendarUtils.getShiChen(calendarEntity.getDayZhu()));
                            calendarEntity.setChongAnimal(calendarEntity.getChongAnimal());
                            calendarEntity.setDayAnimal("宜"+calendarEntity.getDayAnimal());
                            calendarEntity.setCalEn( DateFormatUtil.switchDateFormat(calendarEntity.getCalEn(),"yyyyMMdd","yyyy年M月d日") );
                            int lunarMonth=-1;
                            if(calendarEntity!=null && calendarEntity.getCalEn()!=null){
                                // lunarMonth is the plain month number, with any leap marker already
                                // removed.
                                lunarMonth=Integer.valueOf(month);
                            }
                            // festivals that fall on the last day of a short (29-day) month
                            HashMap<String,String> jieRiMap=new HashMap<>(nongLiJieRiMap);
                            // For months 7, 9 and 12, DataManager.monthDays is asked for this
                            // lunar year's length. For example, month 9 with 29 days adds the 九月廿九
                            // entry.
                            if(lunarMonth==7){
                                int days = DataManager.monthDays(Integer.valueOf(calendarEntity.getlYear()), lunarMonth);
                                if(days==29){
                                    // These entries are added only when the lunar month has 29
                                    // days, to this day's copy of the table.
                                    jieRiMap.put("七月廿九","地藏王菩萨圣诞");
                                }
                            }
                            if(lunarMonth==9){
                                int days = DataManager.monthDays(Integer.valueOf(calendarEntity.getlYear()), lunarMonth);
                                if(days==29){
                                    jieRiMap.put("九月廿九","药师琉璃光佛圣诞");
                                }
                            }
                            if(lunarMonth==12){
                                int days = DataManager.monthDays(Integer.valueOf(calendarEntity.getlYear()), lunarMonth);
                                if(days==29){
                                    jieRiMap.put("腊月廿九","除夕、华严菩萨圣诞");
                                }
                            }
                            // Every branch sets H, so any value copied from ZangLi above is always
                            // replaced. A leap month gets an empty string, and otherwise the
                            // month+day festival name is used, or an empty string if there is
                            // none.
                            if(isLeap){
                                calendarEntity.setH("");
                            }else if(jieRiMap.get(calendarEntity.getlMonth()+calendarEntity.getlDayName())!=null){
                                calendarEntity.setH(jieRiMap.get(calendarEntity.getlMonth()+calendarEntity.getlDayName()));
                            }else{
                                calendarEntity.setH("");
                            }
                            // The text before "@" becomes the ji hours and the text after it
                            // becomes the xiong hours.
                            String jiXiongData=getJiData(calendarEntity.getDayZhu());
                            calendarEntity.setJiData( jiXiongData.split("@")[0] );
                            calendarEntity.setXiongData( jiXiongData.split("@")[1] );

                            // zm and zd are joined. Three fixed dates get fixed hair text, and any
                            // other date looks up chMap by zd alone.
                            String temp= calendarEntity.getZm()+calendarEntity.getZd();
                            if(temp!=null){
                                if(temp.contains("闰")){
                                    // Keeps only the text before the character that precedes the
                                    // leap marker.
                                    temp=temp.substring(0,temp.indexOf("闰")-1);
                                }
                                if(temp.equals("十月初八")){
                                    calendarEntity.setHairData("忏净罪孽");
                                }else if(temp.equals("十一月初八")){
                                    calendarEntity.setHairData("忏净罪孽");
                                }else if(temp.equals("十二月二十五")){
                                    calendarEntity.setHairData("增长智慧");
                                }else{
                                    String zangLiDay= calendarEntity.getZd();
                                    if(zangLiDay!=null){
                                        if(zangLiDay.contains("闰")){
                                            zangLiDay=zangLiDay.substring(0,zangLiDay.indexOf("闰")-1);
                                        }
                                        // A zd with no key in chMap leaves the hair data null.
                                        calendarEntity.setHairData(chMap.get(zangLiDay));
                                    }
                                }
                            }
                            // Hairdressing is looked up separately from the branch above, with the
                            // same leap-marker trimming, in hairMap.
                            String zangLiDay= calendarEntity.getZd();
                            if(zangLiDay!=null){
                                if(zangLiDay.contains("闰")){
                                    zangLiDay=zangLiDay.substring(0,zangLiDay.indexOf("闰")-1);
                                }
                                calendarEntity.setHairdressing(hairMap.get(zangLiDay));
                            }
                            // The entity is delivered on the handler's thread, where handleMessage
                            // checks the 0x1111 code and the destroyed flag.
                            handler.sendMessage(handler.obtainMessage(0x1111,calendarEntity));
                        }


            }
        }).start();


    }

    // builds "ji,ji,...@xiong,xiong,..." from the day's good and bad hours
    private synchronized String getJiData(String dayZhu) {
        // The array holds one entry per hour index: 1 marks a ji hour and any other value a xiong
        // hour. A dayZhu with no entry gives null, and the loop then throws.
        int[] temp=jiXiongMap.get(dayZhu);
        StringBuilder stringBuilder=new StringBuilder();
        // The lists are fields shared by concurrent loader threads, and the synchronized method
        // keeps their clearing and filling from interleaving.
        jiList.clear();
        xiongList.clear();
        // Example: temp {1,0,1,0} produces "w0,w2@w1,w3", where wN is numChangeToWord(N).
        for(int i=0;i<temp.length;i++){
            if(temp[i]==1){
                jiList.add(CalendarUtils.numChangeToWord(i));
            }else{
                xiongList.add(CalendarUtils.numChangeToWord(i));
            }
        }
        for(int i=0;i<jiList.size();i++){
            stringBuilder.append(jiList.get(i));
            if(i+1<jiList.size()){
                stringBuilder.append(",");
            }
        }
        // The "@" is always written, even when one side is empty.
        stringBuilder.append("@");
        for(int i=0;i<xiongList.size();i++){
            stringBuilder.append(xiongList.get(i));
            if(i+1<xiongList.size()){
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    public void onDestory(){
        // Removes messages already queued on this handler; later ones are ignored.
        destroyed=true;
        handler.removeCallbacksAndMessages(null);
    }
}
