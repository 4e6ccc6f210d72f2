/*
 * Pairs one month's list of CalendarInnerEntity days with an int index; the setter stores the list
 * reference as given, without copying.
 */
package com.cyroto.shiqi.calendar.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: OneMonthDataEntity
 * @PackageName: com.cyroto.shiqi.calendar.entity
 * @Function: 单月日历数据实体
 */

public class OneMonthDataEntity implements Serializable{
    private List<CalendarInnerEntity> calendarInnerEntities; //存放该月
    /**
     * Not derived from the list; it stays 0 until setIndex is called.
     */
    private int index;
    public List<CalendarInnerEntity> getCalendarInnerEntities() {
        return calendarInnerEntities;
    }

    public void setCalendarInnerEntities(List<CalendarInnerEntity> calendarInnerEntities) {
        this.calendarInnerEntities = calendarInnerEntities;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
