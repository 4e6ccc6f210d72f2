package com.cyroto.shiqi.citymanager.entity;

/**
 * A city found by the online search, as it is written into the city database: its name in
 * English or Chinese, its "lat,lon" (may be empty) and its station key (qwz).
 */
public class CityEntity {
    private String cityEN;
    private String cityCN;
    private String loc;
    private String qwz;

    public String getCityEN() {
        return cityEN;
    }

    public void setCityEN(String cityEN) {
        this.cityEN = cityEN;
    }

    public String getCityCN() {
        return cityCN;
    }

    public void setCityCN(String cityCN) {
        this.cityCN = cityCN;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getQwz() {
        return qwz;
    }

    public void setQwz(String qwz) {
        this.qwz = qwz;
    }
}
