/*
 * Supplies the ImageView in which WeatherItemPresenter shows or hides the AQI drawable.
 */
package com.cyroto.shiqi.weather.view;

import android.widget.ImageView;

public interface IWeatherItemView {
    ImageView getAQIView();
}
