/*
 * Marker type for the screen that WeatherPresenter serves; it declares no methods.
 */
package com.cyroto.shiqi.weather.view;

public interface IWeatherView {
}
