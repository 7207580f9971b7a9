/*
 * Creates a random UUID the first time it runs and stores it in SP under CUSTOM_DEVICE_ID, and on
 * later calls it finds the stored value and does nothing.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

/**
 * SDK 自己生成的设备 id（guid），生成一次后一直保留
 */
public class CustomDeviceIdHelper {

    private static final String TAG = "SDK CustomDeviceIdHelper";

    public static void saveCustomDeviceId(Activity ctx) {
        String customDeviceId = SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");
        // A new id is generated only when the stored value is missing or empty, so an existing id
        // is never overwritten.
        if (TextUtils.isEmpty(customDeviceId)) {
            customDeviceId = UUID.randomUUID().toString();
            SP.putString(ctx, Constants.CUSTOM_DEVICE_ID, customDeviceId);
            LogUtil.d(TAG, "saveCustomDeviceId: " + customDeviceId);
        }
    }
}
