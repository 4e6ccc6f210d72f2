/*
 * Model that gives a null weather list from getWeatherItems and declares the Notification callback
 * presenters implement.
 */
package com.cyroto.shiqi.weather;

import com.cyroto.shiqi.weather.entity.WeatherItem;

import java.util.List;

public class WeatherModeImpl implements IWeatherModel {

    public interface Notification {
        void notifyChanged();
    }

    @Override
    public List<WeatherItem> getWeatherItems(Notification notification) {
        return null;
    }

}
