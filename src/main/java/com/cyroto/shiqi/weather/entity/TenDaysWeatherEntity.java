/*
 * Serializable holder pairing a city name with a list of WeaInnerItemEntity entries, plus two int
 * indexes and a boolean flag, all plain fields behind getters and setters with no checks.
 * Serializing it works only if the list instance itself is serializable; its entries already are.
 */
package com.cyroto.shiqi.weather.entity;

import java.io.Serializable;
import java.util.List;

public class TenDaysWeatherEntity implements Serializable {
    private String city;
    /**
     * The getter returns this same list reference, so changes made through it show here; it is
     * null until set.
     */
    private List<WeaInnerItemEntity> weaInnerItemEntities;
    private int index;

    public int getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(int dateIndex) {
        this.dateIndex = dateIndex;
    }

    private int dateIndex;

    public boolean isShouldRequest() {
        return isShouldRequest;
    }

    public void setIsShouldRequest(boolean isShouldRequest) {
        this.isShouldRequest = isShouldRequest;
    }

    private boolean isShouldRequest;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<WeaInnerItemEntity> getWeaInnerItemEntities() {
        return weaInnerItemEntities;
    }

    public void setWeaInnerItemEntities(List<WeaInnerItemEntity> weaInnerItemEntities) {
        this.weaInnerItemEntities = weaInnerItemEntities;
    }
}
