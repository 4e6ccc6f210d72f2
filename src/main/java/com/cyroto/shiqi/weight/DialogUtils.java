/*
 * Builds a small progress dialog entirely in code and pairs it with a close call that tolerates a
 * missing or already closed dialog. showWaitDialog stacks a spinner above the message, applies
 * both cancel flags, shows the dialog and returns it, so the caller keeps it and later hands it to
 * closeDialog.
 */
package com.cyroto.shiqi.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的等待对话框
 */
public class DialogUtils {

    /**
     * @param msg                     提示文字
     * @param canceledOnTouchOutside  点击对话框外是否关闭
     * @param cancelable              返回键是否关闭
     */
    public static Dialog showWaitDialog(Context context, String msg, boolean canceledOnTouchOutside, boolean cancelable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The padding is given as 20 dp and turned into pixels, for example 40 px on a screen with
        // density 2.0.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        layout.addView(text);

        Dialog dialog = new Dialog(context);
        // Must come before setContentView, since Android refuses window features requested after
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Accepts null or a dialog that is already dismissed, so it can be called on every exit path
     * without checks.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
