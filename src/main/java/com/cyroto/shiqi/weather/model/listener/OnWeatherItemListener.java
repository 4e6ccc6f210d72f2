/*
 * Callbacks for one weather item: weather data, an AQI drawable resource id, or AQI failure.
 */
package com.cyroto.shiqi.weather.model.listener;

import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;

public interface OnWeatherItemListener {
    void onWeatherSucccess(WeaInnerItemEntity entity);
    void onAQISuccess(int aqi);
    void onAQIError();
}
