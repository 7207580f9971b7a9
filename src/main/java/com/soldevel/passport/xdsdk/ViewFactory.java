/*
 * Maps a TypeView to the login view to show: it builds custom layouts for three cases and inflates
 * txwy_register_fragment for registration.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.soldevel.passport.xdsdk.ui.TXWYLoginEntraceRelativeLayout;
import com.soldevel.passport.xdsdk.ui.TxwyLoginRelativelayout;
import com.soldevel.passport.xdsdk.ui.TxwyLoginThirdLayout;

/**
 * WeGames 平台的登录界面，沿用 SDK 已有的界面
 */
public class ViewFactory {

    public enum TypeView {
        MAIN_LOGIN,     // 登录入口
        JP_RO_LOGIN,    // 日本地区的登录入口
        ACOUNT_LOGGIN,  // 帐号登录
        REGISTER        // 注册
    }

    public static View getLoginLayout(Activity activity, TypeView typeView) {
        switch (typeView) {
            case JP_RO_LOGIN:
                return new TxwyLoginThirdLayout(activity);
            case ACOUNT_LOGGIN:
                return new TxwyLoginRelativelayout(activity);
            case REGISTER:
                // The layout id is looked up by name at runtime, and inflating with a null parent
                // leaves layout params to whoever attaches the view.
                return LayoutInflater.from(activity).inflate(XDHelper.getIdentifier(activity, "txwy_register_fragment", "layout"), null);
            case MAIN_LOGIN:
            // MAIN_LOGIN and any unmatched value get the entrance layout.
            default:
                return new TXWYLoginEntraceRelativeLayout(activity);
        }
    }
}
