/*
 * Presenter that creates its own WeatherModeImpl and, acting as a Notification, forwards change
 * notices to the view, skipping them when the view is null.
 */
package com.cyroto.shiqi.weather;

/**
 * 描述:天气Presenter
 */
public class WeatherPresenter implements WeatherModeImpl.Notification {
    private IWeatherModel weatherModel;

    private IWeatherView weatherView;


    public WeatherPresenter(IWeatherView weatherView) {
        this.weatherView = weatherView;
        //创建对象
        weatherModel = new WeatherModeImpl();
    }


    @Override
    public void notifyChanged() {
        if (weatherView != null){
            weatherView.notifyDataChanged();
        }
    }
}
