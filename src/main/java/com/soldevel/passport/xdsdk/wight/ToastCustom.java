/*
 * Wraps a Toast placed at the screen centre, which can only be built through makeText.
 */
package com.soldevel.passport.xdsdk.wight;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示的提示
 */
public class ToastCustom {

    private final Toast toast;

    private ToastCustom(Toast toast) {
        this.toast = toast;
    }

    public static ToastCustom makeText(Activity context, String msg, int duration) {
        // 用 Application 的 context，界面关闭后提示仍能显示
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        // Zero offsets put it exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return new ToastCustom(toast);
    }

    public void show() {
        // Each call shows the same Toast instance.
        toast.show();
    }
}
