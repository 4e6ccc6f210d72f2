package com.cyroto.shiqi.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务: one LocationClient for the whole app, built in MyApplication; screens register their
 * listener, choose an option, then start and stop it.
 */
public class LocationService {
    private LocationClient client;
    private LocationClientOption defaultOption;
    private LocationClientOption option;

    public LocationService(Context context) {
        client = new LocationClient(context);
        client.setLocOption(getDefaultLocationClientOption());
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /** Takes effect from the next start. */
    public void setLocationOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
            client.setLocOption(option);
        }
    }

    /** 默认参数: a fix with its address, so that the city name comes with it. */
    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setIsNeedAddress(true);
        }
        return defaultOption;
    }

    /** The option last set, or the default one. */
    public LocationClientOption getOption() {
        return option == null ? getDefaultLocationClientOption() : option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
