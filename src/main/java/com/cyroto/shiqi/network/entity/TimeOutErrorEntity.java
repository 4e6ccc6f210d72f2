/*
 * Serializable snapshot of user, network type, hardware, system and app version strings.
 * NetWorkUtils.handleRequestHost fills it and saves it under the key "TimeOutErrorEntity", and
 * postTimeoutErrorInfo later reads it back and sends it to the FeedBacks endpoint as JSON.
 */
package com.cyroto.shiqi.network.entity;

import java.io.Serializable;

/**
 * Every field starts null, and postTimeoutErrorInfo concatenates the getters directly, so an unset
 * field appears as the word null inside its JSON string.
 */
public class TimeOutErrorEntity implements Serializable{
    private String userInfo;//用户信息
    private String netType;//网络类型
    private String hardwareInfo;//手机硬件信息
    private String systemInfo;//手机系统信息
    private String appVersion;//版本号

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(String hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    public String getSystemInfo() {
        return systemInfo;
    }

    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }
}
