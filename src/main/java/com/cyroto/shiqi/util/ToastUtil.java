/*
 * Shows toasts through one shared Toast on the application context, so a new message replaces the
 * one showing instead of queuing.
 */
package com.cyroto.shiqi.util;

import android.widget.Toast;

import com.cyroto.shiqi.application.MyApplication;

/**
 * 全局Toast：使用应用上下文，复用同一个Toast，新的提示替换正在显示的提示
 */
public class ToastUtil {
    /** 登录凭证过期或缺失时的提示 */
    public static final String AUTHENTICATION_REMIND = "登录已过期，请重新登录";

    private static Toast toast;

    public static void showToast(String text) {
        // The first call creates the Toast; later calls only change its text.
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getMyApplication(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field makes the next showToast create a fresh Toast, since a cancelled
            // one is not reused.
            toast = null;
        }
    }
}
