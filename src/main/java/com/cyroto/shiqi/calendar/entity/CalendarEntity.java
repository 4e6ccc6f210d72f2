/*
 * Plain serializable holder for one day's almanac data. Every field is a String that stays null
 * until its setter is called. CalendarFragment.onCalendarSuccess reads it field by field and
 * writes each value into a view, sometimes after joining or stripping it. The format each field
 * needs is therefore set by that method, not checked here. No getter or setter validates, trims or
 * converts, and toString dumps every field for logging.
 */
package com.cyroto.shiqi.calendar.entity;

import java.io.Serializable;

/**
 * @ClassName: CalendarEntity
 * @PackageName: com.cyroto.shiqi.calendar.entity
 * @Function: 单日黄历数据Entity
 */

public class CalendarEntity implements Serializable {
    /**
     * Shown verbatim by CalendarFragment. On a tap it is read back from that view and sent as the
     * "calendar" extra to CalendarInnerActivity, so this format is what that activity receives.
     */
    private String calEn; //公历年月日
    /**
     * CalendarFragment adds 星期 in front of this value, so it should hold only the day part: "一" is
     * displayed as "星期一".
     */
    private String weekName; //星期几
    private String yearZhu; //年柱
    private String monthZhu; //月柱
    private String dayZhu; //日柱
    private String hourZhu; //时柱
    /**
     * CalendarFragment passes this string whole to the ji panel's MyTextView.setTextArray, and
     * that view decides the paging.
     */
    private String bd; //忌做什么
    /**
     * Passed whole to the yi panel's MyTextView; the arrow beside it appears only when that view
     * reports more than one page.
     */
    private String gd; //宜做什么
    private String zd;
    private String zm;
    /**
     * CalendarFragment shows this value in its jie text view.
     */
    private String h;
    private String pssd;
    private String zyn;
    private String zmn;
    private String zid;
    /**
     * Shown in the desc text view; the separate hairdressing field fills the wash-hair text.
     */
    private String hairData;
    /**
     * CalendarFragment calls equals on this, so it must not be null. An empty string means no
     * solar-term line is written; any other value is shown with jieQiTime as "{jieQi jieQiTime}".
     */
    private String jieQi; //节气名
    private String jieQiTime; //节气日期
    private String lYear; //农历年
    private String lMonth; //农历月
    /**
     * Appended to lMonth with no separator to form the lunar date line, so any spacing must be
     * inside the values.
     */
    private String lDayName; //农历日名
    private String chongAnimal; //冲煞
    private String wxDay; //日五行
    private String dayShierJianXing; //十二建星
    /**
     * wxDay, dayErShiBaXingSu and dayShierJianXing are joined in that order with no separators and
     * followed by " · ", e.g. "A", "B", "C" gives "ABC · ".
     */
    private String dayErShiBaXingSu; //二十八星宿
    private String dayAnimal; //日期所属动物
    /**
     * Comma-separated list that must not be null. CalendarFragment strips every comma for display
     * ("A,B" shows as "AB") and also sends the raw text to TimeView, joined with xiongData by "@".
     */
    private String jiData; //吉时辰
    /**
     * Same format and handling as jiData: with jiData "A,B" and this field "C", TimeView receives
     * "A,B@C".
     */
    private String xiongData; //凶时辰
    /**
     * Used as a key into DataManager.getJiXiongMap() to pick the drawable resource. The value must
     * be one of that map's keys, because a missing key yields null and unboxing it for
     * setImageResource throws.
     */
    private String jixiong; //吉凶
    private String hairdressing;
    private String fadingJieRi; //法定节日

    public String getFadingJieRi() {
        return fadingJieRi;
    }

    public void setFadingJieRi(String fadingJieRi) {
        this.fadingJieRi = fadingJieRi;
    }

    public String getHairdressing() {
        return hairdressing;
    }

    public void setHairdressing(String hairdressing) {
        this.hairdressing = hairdressing;
    }

    public String getlYear() {
        return lYear;
    }

    public void setlYear(String lYear) {
        this.lYear = lYear;
    }

    public String getJixiong() {
        return jixiong;
    }

    public void setJixiong(String jixiong) {
        this.jixiong = jixiong;
    }

    public String getJiData() {
        return jiData;
    }

    public void setJiData(String jiData) {
        this.jiData = jiData;
    }

    public String getXiongData() {
        return xiongData;
    }

    public void setXiongData(String xiongData) {
        this.xiongData = xiongData;
    }

    public String getHourZhu() {
        return hourZhu;
    }

    public void setHourZhu(String hourZhu) {
        this.hourZhu = hourZhu;
    }

    public String getDayAnimal() {
        return dayAnimal;
    }

    public void setDayAnimal(String dayAnimal) {
        this.dayAnimal = dayAnimal;
    }

    public String getWxDay() {
        return wxDay;
    }

    public void setWxDay(String wxDay) {
        this.wxDay = wxDay;
    }

    public String getDayShierJianXing() {
        return dayShierJianXing;
    }

    public void setDayShierJianXing(String dayShierJianXing) {
        this.dayShierJianXing = dayShierJianXing;
    }

    public String getDayErShiBaXingSu() {
        return dayErShiBaXingSu;
    }

    public void setDayErShiBaXingSu(String dayErShiBaXingSu) {
        this.dayErShiBaXingSu = dayErShiBaXingSu;
    }

    public String getChongAnimal() {
        return chongAnimal;
    }

    public void setChongAnimal(String chongAnimal) {
        this.chongAnimal = chongAnimal;
    }

    public String getlMonth() {
        return lMonth;
    }

    public void setlMonth(String lMonth) {
        this.lMonth = lMonth;
    }

    public String getlDayName() {
        return lDayName;
    }

    public void setlDayName(String lDayName) {
        this.lDayName = lDayName;
    }

    public String getJieQi() {
        return jieQi;
    }

    public void setJieQi(String jieQi) {
        this.jieQi = jieQi;
    }

    public String getJieQiTime() {
        return jieQiTime;
    }

    public void setJieQiTime(String jieQiTime) {
        this.jieQiTime = jieQiTime;
    }

    public String getHairData() {
        return hairData;
    }

    public void setHairData(String hairData) {
        this.hairData = hairData;
    }


    public String getZid() {
        return zid;
    }

    public void setZid(String zid) {
        this.zid = zid;
    }

    public String getZd() {
        return zd;
    }

    public void setZd(String zd) {
        this.zd = zd;
    }

    public String getZm() {
        return zm;
    }

    public void setZm(String zm) {
        this.zm = zm;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    public String getPssd() {
        return pssd;
    }

    public void setPssd(String pssd) {
        this.pssd = pssd;
    }

    public String getZmn() {
        return zmn;
    }

    public void setZmn(String zmn) {
        this.zmn = zmn;
    }

    public String getZyn() {
        return zyn;
    }

    public void setZyn(String zyn) {
        this.zyn = zyn;
    }

    public String getBd() {
        return bd;
    }

    public void setBd(String bd) {
        this.bd = bd;
    }

    public String getGd() {
        return gd;
    }

    public void setGd(String gd) {
        this.gd = gd;
    }

    public String getCalEn() {
        return calEn;
    }

    public void setCalEn(String calEn) {
        this.calEn = calEn;
    }

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    public String getYearZhu() {
        return yearZhu;
    }

    public void setYearZhu(String yearZhu) {
        this.yearZhu = yearZhu;
    }

    public String getMonthZhu() {
        return monthZhu;
    }

    public void setMonthZhu(String monthZhu) {
        this.monthZhu = monthZhu;
    }

    public String getDayZhu() {
        return dayZhu;
    }

    public void setDayZhu(String dayZhu) {
        this.dayZhu = dayZhu;
    }

    /**
     * Lists every field in declaration order as name='value'. An unset field prints as 'null',
     * which looks the same as a field holding the text "null".
     */
    @Override
    public String toString() {
        return "CalendarEntity{" +
                "calEn='" + calEn + '\'' +
                ", weekName='" + weekName + '\'' +
                ", yearZhu='" + yearZhu + '\'' +
                ", monthZhu='" + monthZhu + '\'' +
                ", dayZhu='" + dayZhu + '\'' +
                ", hourZhu='" + hourZhu + '\'' +
                ", bd='" + bd + '\'' +
                ", gd='" + gd + '\'' +
                ", zd='" + zd + '\'' +
                ", zm='" + zm + '\'' +
                ", h='" + h + '\'' +
                ", pssd='" + pssd + '\'' +
                ", zyn='" + zyn + '\'' +
                ", zmn='" + zmn + '\'' +
                ", zid='" + zid + '\'' +
                ", hairData='" + hairData + '\'' +
                ", jieQi='" + jieQi + '\'' +
                ", jieQiTime='" + jieQiTime + '\'' +
                ", lYear='" + lYear + '\'' +
                ", lMonth='" + lMonth + '\'' +
                ", lDayName='" + lDayName + '\'' +
                ", chongAnimal='" + chongAnimal + '\'' +
                ", wxDay='" + wxDay + '\'' +
                ", dayShierJianXing='" + dayShierJianXing + '\'' +
                ", dayErShiBaXingSu='" + dayErShiBaXingSu + '\'' +
                ", dayAnimal='" + dayAnimal + '\'' +
                ", jiData='" + jiData + '\'' +
                ", xiongData='" + xiongData + '\'' +
                ", jixiong='" + jixiong + '\'' +
                ", hairdressing='" + hairdressing + '\'' +
                ", fadingJieRi='" + fadingJieRi + '\'' +
                '}';
    }
}
