/*
 * Wraps android.util.Log so that every call is dropped unless the public static flag isOutLog has
 * been set to true.
 */
package com.soldevel.passport.xdsdk.utils;

import android.util.Log;

/**
 * 日志输出，isOutLog 为 true 时才输出
 */
public class LogUtil {

    private static final String TAG = "SDK";

    /**
     * 是否输出日志（剪贴板口令、测试 appid 或测试 token 时打开）
     */
    public static boolean isOutLog = false;

    public static void d(String tag, String msg) {
        if (isOutLog) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        // The single-argument form logs under the fixed tag SDK.
        d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isOutLog) {
            Log.e(tag, msg);
        }
    }

    /**
     * 输出密钥、链接等敏感信息，只在打开日志时输出
     */
    public static void d_permission(String tag, String msg) {
        // Behaves exactly like d(tag, msg).
        if (isOutLog) {
            Log.d(tag, msg);
        }
    }
}
