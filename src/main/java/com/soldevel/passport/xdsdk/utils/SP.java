/*
 * Wraps one private SharedPreferences file, named by FILE_NAME, in static put, get, remove and
 * clear helpers. Each helper fetches the preferences through getSharedPreference. When the context
 * is null, a helper does nothing or returns a fixed fallback. The put helpers and remove write
 * with commit, which writes synchronously; clear uses apply. Every caller shares this single file,
 * so all keys live in one namespace.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装
 */
public class SP {

    // 默认名字
    private static String FILE_NAME = "file_name";


    /**
     * 获得一个对象
     */
    public static SharedPreferences getSharedPreference(Context mContext) {

        // A null context gives null rather than an exception, and every helper below checks for
        // that null.
        if (mContext != null) {
            return mContext.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
        }

        return null;
    }

    /**
     * 保存一个boolean值
     */
    public static void putBoolean(Context mContext, String key, Boolean value) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            // value is a boxed Boolean that is unboxed here, so passing null throws
            // NullPointerException.
            editor.putBoolean(key, value);
            // commit writes synchronously and returns a success flag, which is ignored here; the
            // same holds for the other put helpers.
            editor.commit();
        }
    }

    /**
     * 保存一个int值
     */
    public static void putInt(Context mContext, String key, int value) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * 保存一个float值
     */
    public static void putFloat(Context mContext, String key, float value) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    /**
     * 保存一个long值
     */
    public static void putLong(Context mContext, String key, long value) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * 保存一个字符串
     */
    public static void putString(Context mContext, String key, String value) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * 获得一个字符串
     */
    public static String getString(Context mContext, String key, String defValue) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            return sp.getString(key, defValue);
        }

        // With a null context, defValue is not used and the result is always the empty string.
        return "";
    }

    /**
     * 获得一个int值
     */
    public static int getInt(Context mContext, String key, int defValue) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            return sp.getInt(key, defValue);
        }

        // With a null context the result is -1 whatever defValue is. For example, getInt(null, k,
        // 5) gives -1, which a stored -1 cannot be told apart from.
        return -1;
    }

    /**
     * 获得一个float值
     */
    public static float getFloat(Context mContext, String key, Float defValue) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            // defValue is a boxed Float that is unboxed for getFloat, so a null default throws
            // NullPointerException.
            return sp.getFloat(key, defValue);
        }

        return -1;
    }

    /**
     * 获得一个boolean值
     */
    public static boolean getBoolean(Context mContext, String key, Boolean defValue) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            // The boxed Boolean default is unboxed the same way, and a null context returns false
            // regardless of defValue.
            return sp.getBoolean(key, defValue);
        }

        return false;
    }

    /**
     * 获得一个long值
     */
    public static long getLong(Context mContext, String key, long defValue) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            return sp.getLong(key, defValue);
        }

        return -1;
    }

    /**
     * 删除一个对象
     */
    public static void remove(Context mContext, String key) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            // Removing a key that does not exist still commits without error.
            editor.remove(key).commit();
        }
    }

    /**
     * 清空这个SP的数据
     */
    public static void clear(Context mContext) {

        SharedPreferences sp = getSharedPreference(mContext);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            // Unlike the other writers this uses apply: the in-memory values clear at once, but
            // the file is written later in the background.
            editor.clear().apply();
        }
    }
}
