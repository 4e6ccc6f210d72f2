/*
 * Connects one weather item view to its WeatherItemModel: calls are forwarded to the model, and
 * the model's callbacks return here to show or hide the view's AQI image. The constructor creates
 * the model with this presenter as its listener, so the two are paired one to one.
 */
package com.cyroto.shiqi.weather.presenter;

import android.view.View;
import android.widget.ImageView;

import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;
import com.cyroto.shiqi.weather.model.WeatherItemModel;
import com.cyroto.shiqi.weather.model.listener.OnWeatherItemListener;
import com.cyroto.shiqi.weather.view.IWeatherItemView;

public class WeatherItemPresenter implements OnWeatherItemListener {
    private WeatherItemModel weatherItemModel;
    private IWeatherItemView iWeatherItemView;

    public WeatherItemPresenter(IWeatherItemView iWeatherItemView) {
        this.iWeatherItemView = iWeatherItemView;
        weatherItemModel = new WeatherItemModel(this);
    }

    public void setCity(String cityName) {
        weatherItemModel.setCity(cityName);
    }

    /**
     * isToday compares against this value, so set it before asking.
     */
    public void setDate(String date) {
        weatherItemModel.setDate(date);
    }

    public void loadWeather() {
        weatherItemModel.loadWeather();
    }

    public void getAQI(String cityName) {
        weatherItemModel.getAQI(cityName);
    }

    public boolean isToday() {
        return weatherItemModel.isToday();
    }

    @Override
    public void onWeatherSucccess(WeaInnerItemEntity entity) {

    }

    /**
     * aqi is the drawable resource id picked by the model, not the raw index, and the view is made
     * visible first in case an earlier failure hid it.
     */
    @Override
    public void onAQISuccess(int aqi) {
        ImageView view = iWeatherItemView.getAQIView();
        view.setVisibility(View.VISIBLE);
        view.setImageResource(aqi);
    }

    @Override
    public void onAQIError() {
        // GONE rather than INVISIBLE, so the hidden image takes no room in the layout.
        iWeatherItemView.getAQIView().setVisibility(View.GONE);
    }
}
