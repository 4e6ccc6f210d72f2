/*
 * Serializable holder for one day in a month view, with every value a String that starts null;
 * OneMonthDataEntity keeps a list of these for one month. Unlike CalendarEntity, it stores the
 * lunar day both as a value and as a name, and carries separate Gregorian and lunar festival
 * strings. It has no toString, so logging it prints only the class name and hash code.
 */
package com.cyroto.shiqi.calendar.entity;

import java.io.Serializable;

/**
 * @ClassName: CalendarInnerEntity
 * @PackageName: com.cyroto.shiqi.calendar.entity
 * @Function: 查询当月日历所用实体类
 */

public class CalendarInnerEntity implements Serializable{
    private String id;
    /**
     * Kept separately from weekName; nothing here keeps the two in step, so setting one leaves the
     * other unchanged.
     */
    private String week;
    private String lid;
    private String weekName; //星期
    private String lYear; //农历年
    private String lMonth; //农历月
    /**
     * lDay and lDayName are independent fields; the class does not derive one from the other.
     */
    private String lDay; //农历日
    /**
     * The lunar names are stored alongside lYear and lMonth rather than computed from them.
     */
    private String lYearName; //农历年名
    private String lMonthName; //农历月名
    private String lDayName; //农历日名
    private String yearZhu; //年柱
    private String dayZhu; //日柱
    private String monthZhu; //月柱
    private String wxYear; //年五行
    private String wxMonth; //月五行
    private String wxDay; //日五行
    /**
     * jieQi and jieQiTime are set separately; the class does not check that a time is present when
     * a term is.
     */
    private String jieQi; //节气
    private String dayShierJianXing; //日十二建星
    private String dayAnimal; //日十二生肖
    private String chongAnimal; //日冲什么
    /**
     * gongLiJieRi and nongLiJieRi are separate strings, whereas CalendarEntity has a single
     * fadingJieRi field.
     */
    private String gongLiJieRi; //公历节日
    private String nongLiJieRi; //农历节日
    private String dayErShiBaXingSu; //日二十八星宿
    private String jieQiTime; //节气时间
    /**
     * Spelled jixong here, with getJixong/setJixong, while CalendarEntity uses jixiong. Anything
     * that copies or maps values by name has to use each class's own spelling.
     */
    private String jixong; //吉凶
    public String getJixong() {
        return jixong;
    }

    public void setJixong(String jixong) {
        this.jixong = jixong;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    /**
     * The accessors keep the lower-case l after get/set (getlYear, getlMonthName and so on), so
     * callers must use these exact names.
     */
    public String getlYear() {
        return lYear;
    }

    public void setlYear(String lYear) {
        this.lYear = lYear;
    }

    public String getlMonth() {
        return lMonth;
    }

    public void setlMonth(String lMonth) {
        this.lMonth = lMonth;
    }

    public String getlDay() {
        return lDay;
    }

    public void setlDay(String lDay) {
        this.lDay = lDay;
    }

    public String getlYearName() {
        return lYearName;
    }

    public void setlYearName(String lYearName) {
        this.lYearName = lYearName;
    }

    public String getlMonthName() {
        return lMonthName;
    }

    public void setlMonthName(String lMonthName) {
        this.lMonthName = lMonthName;
    }

    public String getlDayName() {
        return lDayName;
    }

    public void setlDayName(String lDayName) {
        this.lDayName = lDayName;
    }

    public String getYearZhu() {
        return yearZhu;
    }

    public void setYearZhu(String yearZhu) {
        this.yearZhu = yearZhu;
    }

    public String getDayZhu() {
        return dayZhu;
    }

    public void setDayZhu(String dayZhu) {
        this.dayZhu = dayZhu;
    }

    public String getWxMonth() {
        return wxMonth;
    }

    public void setWxMonth(String wxMonth) {
        this.wxMonth = wxMonth;
    }

    public String getJieQi() {
        return jieQi;
    }

    public void setJieQi(String jieQi) {
        this.jieQi = jieQi;
    }

    public String getDayShierJianXing() {
        return dayShierJianXing;
    }

    public void setDayShierJianXing(String dayShierJianXing) {
        this.dayShierJianXing = dayShierJianXing;
    }

    public String getDayAnimal() {
        return dayAnimal;
    }

    public void setDayAnimal(String dayAnimal) {
        this.dayAnimal = dayAnimal;
    }

    public String getChongAnimal() {
        return chongAnimal;
    }

    public void setChongAnimal(String chongAnimal) {
        this.chongAnimal = chongAnimal;
    }

    public String getGongLiJieRi() {
        return gongLiJieRi;
    }

    public void setGongLiJieRi(String gongLiJieRi) {
        this.gongLiJieRi = gongLiJieRi;
    }

    public String getDayErShiBaXingSu() {
        return dayErShiBaXingSu;
    }

    public void setDayErShiBaXingSu(String dayErShiBaXingSu) {
        this.dayErShiBaXingSu = dayErShiBaXingSu;
    }

    public String getJieQiTime() {
        return jieQiTime;
    }

    public void setJieQiTime(String jieQiTime) {
        this.jieQiTime = jieQiTime;
    }

    public String getWxDay() {
        return wxDay;
    }

    public void setWxDay(String wxDay) {
        this.wxDay = wxDay;
    }

    public String getWxYear() {
        return wxYear;
    }

    public void setWxYear(String wxYear) {
        this.wxYear = wxYear;
    }

    public String getMonthZhu() {
        return monthZhu;
    }

    public void setMonthZhu(String monthZhu) {
        this.monthZhu = monthZhu;
    }

    public String getNongLiJieRi() {
        return nongLiJieRi;
    }

    public void setNongLiJieRi(String nongLiJieRi) {
        this.nongLiJieRi = nongLiJieRi;
    }
}
