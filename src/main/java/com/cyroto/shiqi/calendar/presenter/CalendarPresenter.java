/*
 * Mediates between an ICalendarView and a CalendarModel that it builds by passing itself in.
 * setDate, loadCalendar and onDestory are forwarded to the model, and any CalendarEntity that
 * arrives at onCalendarSuccess is passed on to the view.
 */
package com.cyroto.shiqi.calendar.presenter;

import com.cyroto.shiqi.calendar.ICalendarView;
import com.cyroto.shiqi.calendar.entity.CalendarEntity;
import com.cyroto.shiqi.calendar.model.CalendarModel;
import com.cyroto.shiqi.calendar.model.listener.OnCalendarListener;
import com.cyroto.shiqi.util.DateFormatUtil;

import java.util.Date;

public class CalendarPresenter implements OnCalendarListener {

    private ICalendarView iCalendarView;
    private CalendarModel calendarModel;


    public CalendarPresenter(ICalendarView iCalendarView){
        this.iCalendarView=iCalendarView;
        this.calendarModel=new CalendarModel(this);
    }


    public void setDate(Date date){
        calendarModel.setDate(date);
    }
    public boolean isToday(){
        // Both dates are formatted as yyyyMMdd, so only the calendar day counts: 09:00 and 21:30
        // on the same day give true.
        String date= DateFormatUtil.getTimeFromat(calendarModel.getDate(),"yyyyMMdd");
        return date.equals(DateFormatUtil.getCurDateFormat("yyyyMMdd"));
    }


    public void loadCalendar(){
        calendarModel.loadCalendar();
    }



    public void onDestory(){
        calendarModel.onDestory();
    }


    @Override
    public void onCalendarSuccess(CalendarEntity calendarEntity) {
        // With no view, the result is dropped.
        if(iCalendarView!=null){
            iCalendarView.onCalendarSuccess(calendarEntity);
        }
    }



}
