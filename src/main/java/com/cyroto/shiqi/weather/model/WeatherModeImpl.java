/*
 * Requests the wallpaper image list for a given pixel size and turns the JSON reply into
 * WallpaperEntity objects for OnWeatherListener. The reply is read first as a ResultEntity
 * envelope, and its reference field is parsed only when the error code is 0. Server errors and
 * Volley errors both reach the listener as message text.
 */
package com.cyroto.shiqi.weather.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.network.entity.ResultEntity;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.wallpaper.entity.WallpaperEntity;
import com.cyroto.shiqi.weather.model.listener.OnWeatherListener;

import java.lang.reflect.Type;
import java.util.List;

public class WeatherModeImpl implements IWeatherModel {
    private OnWeatherListener onWeatherListener;

    public WeatherModeImpl(OnWeatherListener onWeatherListener) {
        this.onWeatherListener = onWeatherListener;
    }


    @Override
    public void getWeather(String cityName) {


    }

    @Override
    public void getImageList(int width, int height) {


        RequestUtil.getImageList("1970-01-01", width, height, new OnResponse<String>() {
            @Override
            public void onResponse(String response) {

                Gson gson = new Gson();
                ResultEntity result = gson.fromJson(response, ResultEntity.class);
                // Any nonzero code counts as failure, and the envelope's contents are passed on as
                // the message.
                if (result.getErrorCode() != 0) {
                    onWeatherListener.onGetImageListError(result.getContents());
                } else {
                    String ref = result.getReference();
                    // The TypeToken keeps the List<WallpaperEntity> element type, which erasure
                    // would otherwise lose, so Gson builds WallpaperEntity objects instead of
                    // generic maps.
                    Type type = new TypeToken<List<WallpaperEntity>>() {
                    }.getType();
                    List<WallpaperEntity> list = gson.fromJson(ref, type);
                    onWeatherListener.onGetImageListSuccess(list);
                }
            }

            @Override
            public void onError(VolleyError error) {

                // VolleyErrorHelper turns the error into display text, so both failure paths share
                // one callback.
                onWeatherListener.onGetImageListError(VolleyErrorHelper.getMessageV2(error));
            }
        });

    }
}
