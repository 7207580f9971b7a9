// Stand-in for AppsFlyer's conversion listener interface (com.appsflyer.AppsFlyerConversionListener),
// reduced to the two attribution callbacks the deferred-attribution step calls.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String error);
}
