/*
 * Callback interface with a single method that receives a CalendarEntity once calendar data has
 * loaded.
 */
package com.cyroto.shiqi.calendar.model.listener;

import com.cyroto.shiqi.calendar.entity.CalendarEntity;

public interface OnCalendarListener {

    public void onCalendarSuccess(CalendarEntity calendarEntity);
}
