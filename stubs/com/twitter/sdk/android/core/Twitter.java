// Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android.core): initialize() must come before TwitterCore.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    private static Context context;

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    static synchronized boolean isInitialized() {
        return context != null;
    }
}
