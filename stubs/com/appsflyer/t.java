// Stand-in for AppsFlyer's obfuscated deferred-attribution fetcher (package-private com.appsflyer.t
// with its callback interface t.d). It fetches the fields of the install referrer that Google Play
// hands the app, kept under "referrer" in AppsFlyer's preferences, and answers the callback.
package com.appsflyer;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class t {

    interface d {
        void ˊ(String error);

        void ˋ(Map<String, String> fields);
    }

    static void fetch(Context context, d callback) {
        String referrer = context.getSharedPreferences(AppsFlyerLib.PREFS, 0).getString("referrer", "");
        if (TextUtils.isEmpty(referrer)) {
            callback.ˊ("no install referrer");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        try {
            for (String pair : referrer.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            callback.ˊ("bad install referrer: " + e.getMessage());
            return;
        }
        callback.ˋ(fields);
    }
}
