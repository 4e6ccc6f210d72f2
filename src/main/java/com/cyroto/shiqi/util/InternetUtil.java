/*
 * Names the active network for display: "无网络" when none is connected, "WIFI" for Wi-Fi, otherwise
 * the mobile subtype name.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public class InternetUtil {

    /**
     * @return "WIFI"、移动网络的子类型名（如 "LTE"），无网络时为 "无网络"
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        String subtype = info.getSubtypeName();
        // When the subtype name is empty, it falls back to the type name, e.g. "MOBILE".
        return subtype == null || subtype.length() == 0 ? info.getTypeName() : subtype;
    }
}
