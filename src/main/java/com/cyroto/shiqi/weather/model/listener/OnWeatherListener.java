/*
 * Receives the parsed wallpaper list from WeatherModeImpl, or message text when the request or its
 * result code fails.
 */
package com.cyroto.shiqi.weather.model.listener;

import com.cyroto.shiqi.wallpaper.entity.WallpaperEntity;

import java.util.List;

public interface OnWeatherListener {
    void onGetImageListSuccess(List<WallpaperEntity> list);
    void onGetImageListError(String message);
}
