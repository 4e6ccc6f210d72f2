/*
 * Makes the status and navigation bars translucent and places a view tinted with the given colour
 * resource under the status bar.
 */
package com.cyroto.shiqi.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：状态栏透明并着色为指定颜色
 */
public class StatusBarUtil {

    public static void setTranslucentStatus(Activity activity, int colorId) {
        // Below KitKat, nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemStatusManager systemStatusManager = new SystemStatusManager(activity);
            systemStatusManager.setStatusBarTintEnabled(true);
            systemStatusManager.setStatusBarTintResource(colorId);
            // Fit-system-windows pads the content so it does not slide under the translucent bars.
            activity.getWindow().getDecorView().setFitsSystemWindows(true);
        }
    }
}
