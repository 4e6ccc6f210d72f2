package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK (stubs/, not the maker's code): one location fix, as
 * LocationClient reports it. Only the members the app calls, plus the result codes it sets.
 */
public class BDLocation {
    /** A fix from the network. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be had (no position source). */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude, longitude;
    private final String city;

    BDLocation(int locType, double latitude, double longitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city name, or null when the fix has none or the option did not ask for the address. */
    public String getCity() {
        return city;
    }
}
