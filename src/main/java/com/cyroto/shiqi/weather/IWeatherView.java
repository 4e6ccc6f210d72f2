package com.cyroto.shiqi.weather;

import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.weather.entity.WeatherItem;

import java.util.List;

/**
 * View side of the weather screen. WeatherPresenter calls notifyDataChanged when the model reports
 * a change.
 */
public interface IWeatherView {
    /**
     * 设置temp_text
     * @param tx
     */
    void setTextView(String tx);

    /**
     * 获取view
     * @return
     */
    TextView getTextView();

    /**
     * 获取imgview
     * @return
     */
    ImageView getImageView();

    /**
     * 设置本地定位
     * @param location
     */
    void setLocation(String location);

    /**
     * 设置weather
     * @param list
     */
    void setWeatherItems(List<WeatherItem> list);

    /**
     * 通知改变
     */
    void notifyDataChanged();
}
