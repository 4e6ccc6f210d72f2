/*
 * Callback that a calendar view implements to receive loaded calendar data.
 */
package com.cyroto.shiqi.calendar;

import com.cyroto.shiqi.calendar.entity.CalendarEntity;

public interface ICalendarView {
   void onCalendarSuccess(CalendarEntity entity);
}
