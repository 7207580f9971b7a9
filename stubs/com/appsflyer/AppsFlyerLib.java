// Stand-in for the AppsFlyer SDK before 6.0 (com.appsflyer.AppsFlyerLib): only what ThirdParty and
// the decompiled AppsFlyerLib$3 use, with the synthetic accessors declared as plain static methods.
// It sends nothing: tracked events are written to the log under the tag "AppsFlyer". startTracking
// runs the deferred-attribution step: t fetches the install referrer's fields and AppsFlyerLib$3
// merges them into the attribution map, stores it and hands it to the conversion listener.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    static final String PREFS = "appsflyer-data";
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;

    /** The conversion listener the game registered, or null. */
    public static AppsFlyerConversionListener ˏॱ;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking " + devKey);
        Map<String, String> attribution = new HashMap<>();
        attribution.put("is_first_launch", String.valueOf(!application.getSharedPreferences(PREFS, 0).contains("deeplinkAttribution")));
        t.fetch(application, new AppsFlyerLib$3(this, attribution, new WeakReference<Context>(application)));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    static void access$4700(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, 0).edit().putString(key, value).apply();
    }

    static void access$5000(Map<String, String> attribution) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(attribution);
        }
    }
}
