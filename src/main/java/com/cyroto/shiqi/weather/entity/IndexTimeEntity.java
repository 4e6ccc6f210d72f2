package com.cyroto.shiqi.weather.entity;

import java.io.Serializable;

/**
 * One day's sunrise and sunset times, as the sun-time service gives them ("yyyy-MM-ddTHH:mm:ss").
 */
public class IndexTimeEntity implements Serializable {
    private String riseTime;
    private String setTime;

    public String getRiseTime() {
        return riseTime;
    }

    public void setRiseTime(String riseTime) {
        this.riseTime = riseTime;
    }

    public String getSetTime() {
        return setTime;
    }

    public void setSetTime(String setTime) {
        this.setTime = setTime;
    }
}
