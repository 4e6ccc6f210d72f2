package com.baidu.location;

/** Stand-in for Baidu's location SDK (stubs/): what a LocationClient reports. */
public class LocationClientOption {
    boolean needAddress;

    /** Whether the fixes carry the address (the city). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
