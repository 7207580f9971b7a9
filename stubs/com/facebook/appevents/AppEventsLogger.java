// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): sends nothing; each event is kept in
// AppEventsLogger.logged ("name params") and written to the log under the tag "AppEventsLogger".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        String event = eventName + " " + (parameters == null ? "{}" : parameters.toString());
        logged.add(event);
        Log.i("AppEventsLogger", event);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        parameters.putString("_valueToSum", purchaseAmount.toPlainString());
        logEvent("fb_mobile_purchase", parameters);
    }
}
