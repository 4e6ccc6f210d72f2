/*
 * Contract for getting weather items, given a Notification callback.
 */
package com.cyroto.shiqi.weather;

import com.cyroto.shiqi.weather.entity.WeatherItem;

import java.util.List;

public interface IWeatherModel{
    /**
     *获取天气
     * @return
     */
    List<WeatherItem> getWeatherItems(WeatherModeImpl.Notification notification);
}
