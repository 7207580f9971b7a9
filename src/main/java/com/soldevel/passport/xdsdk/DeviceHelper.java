/*
 * Returns the ANDROID_ID, and falls back to the persisted custom UUID from CustomDeviceIdHelper
 * when the system returns null or empty.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

/**
 * 设备 id
 */
public class DeviceHelper {

    /**
     * 设备的 ANDROID_ID；取不到时用 SDK 自己生成的 guid
     */
    public static String getDeviceID(Activity ctx) {
        String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            // Saving first makes sure the key is filled before it is read back from SP.
            CustomDeviceIdHelper.saveCustomDeviceId(ctx);
            deviceId = SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");
        }
        return deviceId;
    }
}
