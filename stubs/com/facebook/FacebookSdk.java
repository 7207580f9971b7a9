// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): only the members the SDK calls. It keeps the
// application context that the other Facebook stand-ins read the device's accounts with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
