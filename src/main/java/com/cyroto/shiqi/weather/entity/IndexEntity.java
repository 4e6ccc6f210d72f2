/*
 * Mutable holder of nine String values: week, UV, current temperature, range, weather, wind, sun,
 * tiTemp and date. Each is read and written through a plain getter and setter with no validation,
 * conversion or default, so any value never set reads as null.
 */
package com.cyroto.shiqi.weather.entity;

public class IndexEntity {
    private String week;
    private String UV;
    private String currentTemp;
    private String tempRange;
    private String weatherInfo;
    private String windInfo;
    private String sunInfo;
    private String tiTemp;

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

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    /**
     * An ordinary field like the rest, reached only through getDate and setDate.
     */
    private String date;

    public String getCurrentTemp() {
        return currentTemp;
    }

    public String getSunInfo() {
        return sunInfo;
    }

    public String getTempRange() {
        return tempRange;
    }

    public String getWeatherInfo() {
        return weatherInfo;
    }

    public String getWindInfo() {
        return windInfo;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public void setSunInfo(String sunInfo) {
        this.sunInfo = sunInfo;
    }

    public void setTempRange(String tempRange) {
        this.tempRange = tempRange;
    }

    public void setWeatherInfo(String weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    public void setWindInfo(String windInfo) {
        this.windInfo = windInfo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
