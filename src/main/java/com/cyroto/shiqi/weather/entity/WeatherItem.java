/*
 * Mutable holder of three strings, week, temp and icon_url, each behind a plain getter and setter
 * with no checks or conversion, so unset values read as null.
 */
package com.cyroto.shiqi.weather.entity;

public class WeatherItem {
    private String week;
    private String temp;
    private String icon_url;

    public String getIcon_url() {
        return icon_url;
    }

    public String getTemp() {
        return temp;
    }

    public String getWeek() {
        return week;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
