/*
 * Contract for requesting a city's weather and an image list for given pixel dimensions.
 */
package com.cyroto.shiqi.weather.model;

public interface IWeatherModel {
    void getWeather(String cityName);

    void getImageList(int width, int height);
}
