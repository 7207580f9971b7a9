/*
 * Reads two SDK settings from the game's configuration through XDHelper.getThirdParty.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * 游戏配置（string 资源）中的 SDK 设置
 */
public class ConfigInfoUtil {

    /**
     * 配置的默认语言 id，没有配置时为 ""
     */
    public static String getConfigDefaultLanguage(Activity activity) {
        return XDHelper.getThirdParty(activity, "txwy_default_language");
    }

    /**
     * 帐号登录是否打开网页登录页面（独立登录页面）
     */
    public static boolean isOpenLoginHtml(Activity activity) {
        // Only the exact lowercase string true enables it; null or TRUE give false.
        return TextUtils.equals("true", XDHelper.getThirdParty(activity, "txwy_open_tap_loginview"));
    }
}
