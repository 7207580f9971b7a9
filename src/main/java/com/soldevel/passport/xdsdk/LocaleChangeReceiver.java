/*
 * On a system locale broadcast, sets CometOptions.lang again from the language saved in SP, so the
 * SDK keeps its own language.
 */
package com.soldevel.passport.xdsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * 系统语言改变时，SDK 仍使用自己保存的语言
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "SDK LocaleChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // When nothing is saved, an empty string is passed to getLocale.
            String language = SP.getString(context, Constants.LANGUAGE, "");
            LogUtil.d(TAG, "system locale changed, sdk language: " + language);
            CometOptions.lang = LocaleConfigurationWrapper.getLocale(language);
        }
    }
}
