/*
 * Drives the weather screen's image list. It reads the screen size from the application context,
 * asks WeatherModeImpl for images of that size and receives the outcome as that model's
 * OnWeatherListener. Failures are shown as toasts, and getWeather forwards the city name
 * unchanged.
 */
package com.cyroto.shiqi.weather.presenter;

import android.content.Context;

import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.wallpaper.entity.WallpaperEntity;
import com.cyroto.shiqi.weather.model.IWeatherModel;
import com.cyroto.shiqi.weather.model.WeatherModeImpl;
import com.cyroto.shiqi.weather.model.listener.OnWeatherListener;
import com.cyroto.shiqi.weather.view.IWeatherView;

import java.util.List;

public class WeatherPresenter implements OnWeatherListener {
    private IWeatherModel weatherModel;
    private IWeatherView weatherView;

    public WeatherPresenter(IWeatherView weatherView) {
        this.weatherView = weatherView;
        weatherModel = new WeatherModeImpl(this);
    }


    public void getImageList() {
        Context context = MyApplication.getMyApplication();
        // The full screen width and height, not the size of any view, set the requested image
        // dimensions.
        weatherModel.getImageList(ToolUtils.getScreenWidth(context), ToolUtils.getScreenHeight(context));

    }


    public void getWeather(String cityName) {
        weatherModel.getWeather(cityName);

    }

    @Override
    public void onGetImageListSuccess(List<WallpaperEntity> list) {

    }

    @Override
    public void onGetImageListError(String message) {

        ToastUtil.showToast(message);
    }
}
