// Stand-in for TapDB's analytics SDK (com.tapdb.sdk.TapDB): only the members the SDK calls. It sends
// nothing anywhere; each call is written to the log under the tag "TapDB", which is its record.
package com.tapdb.sdk;

import android.app.Activity;
import android.util.Log;

public class TapDB {

    private static final String TAG = "TapDB";

    public enum TGTUserType { TGTTypeRegistered }

    public enum TGTUserSex { TGTSexMale, TGTSexFemale, TGTSexUnknown }

    public static void setHost(String host) {
        Log.i(TAG, "setHost " + host);
    }

    public static void init(Activity activity, String appId, String channel, String gameVersion) {
        Log.i(TAG, "init " + appId + " " + channel + " " + gameVersion);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
        Log.i(TAG, "setUser " + userId + " " + type + " " + sex + " " + age + " " + name);
    }

    public static void setServer(String server) {
        Log.i(TAG, "setServer " + server);
    }

    public static void setLevel(int level) {
        Log.i(TAG, "setLevel " + level);
    }

    public static void onChargeOnlySuccess(String orderId, String product, long amount, String currency, long virtualCurrency, String payment) {
        Log.i(TAG, "onChargeOnlySuccess " + orderId + " " + product + " " + amount + " " + currency);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity.getClass().getSimpleName());
    }
}
