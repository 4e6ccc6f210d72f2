/*
 * Serializable holder of nineteen String fields for one weather entry, each behind a plain getter
 * and setter with no checks, so unset fields read as null. MyWeatherAdapter reads date, week,
 * weather, highTemp, lowTemp, windD, windP and icon from each entry when it fills a cell. No
 * serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a field therefore stops earlier serialized copies from being read back.
 */
package com.cyroto.shiqi.weather.entity;

import java.io.Serializable;

public class WeaInnerItemEntity implements Serializable {
    private String currentTemp;
    /**
     * Must be non-null when MyWeatherAdapter binds it in mode 0, since it calls contains on it.
     * Any 月 becomes / and any 日 is dropped there, so "3月5日" shows as "3/5".
     */
    private String date;
    private String airQ;
    private String week;
    /**
     * MyWeatherAdapter uses this as the key into DataManager.getWeaInnerMap(); a key missing there
     * leaves the cell's icon empty.
     */
    private String icon;
    private String weather;
    private String windD;
    private String windP;
    private String lowTemp;
    /**
     * Kept as text; the adapter shows it unchanged, as it does lowTemp.
     */
    private String highTemp;
    private String humidity;
    private String UV;
    private String tiTemp;
    private String currentIcon;
    private String dateEn;
    private String weatherInfo;
    private String windInfo;
    private String tempRange;
    private String dateTime;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTempRange() {
        return tempRange;
    }

    public void setTempRange(String tempRange) {
        this.tempRange = tempRange;
    }

    public String getWindInfo() {
        return windInfo;
    }

    public void setWindInfo(String windInfo) {
        this.windInfo = windInfo;
    }

    public String getWeatherInfo() {
        return weatherInfo;
    }

    public void setWeatherInfo(String weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    public String getDateEn() {
        return dateEn;
    }

    public void setDateEn(String dateEn) {
        this.dateEn = dateEn;
    }

    public String getCurrentIcon() {
        return currentIcon;
    }

    public void setCurrentIcon(String currentIcon) {
        this.currentIcon = currentIcon;
    }

    public String getTiTemp() {
        return tiTemp;
    }

    public void setTiTemp(String tiTemp) {
        this.tiTemp = tiTemp;
    }

    public String getUV() {
        return UV;
    }

    public void setUV(String UV) {
        this.UV = UV;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getAirQ() {
        return airQ;
    }

    public String getIcon() {
        return icon;
    }

    public String getWeather() {
        return weather;
    }

    public String getWeek() {
        return week;
    }

    public String getWindD() {
        return windD;
    }

    public String getWindP() {
        return windP;
    }

    public void setAirQ(String airQ) {
        this.airQ = airQ;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setWindD(String windD) {
        this.windD = windD;
    }

    public void setWindP(String windP) {
        this.windP = windP;
    }

    public String getHighTemp() {
        return highTemp;
    }

    public String getLowTemp() {
        return lowTemp;
    }

    public void setHighTemp(String highTemp) {
        this.highTemp = highTemp;
    }

    public void setLowTemp(String lowTemp) {
        this.lowTemp = lowTemp;
    }
}
