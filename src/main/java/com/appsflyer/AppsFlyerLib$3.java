/*
 * Handles two callbacks about attribution data and persists the map it was built with; that map is
 * the caller's own object, changed in place. On failure, ˊ stores the map unchanged and passes the
 * message on, but only when AppsFlyerLib.ˏॱ is set. On success, ˋ merges the returned entries into
 * the map, stores it and hands it to AppsFlyerLib.access$5000.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements t.d {
    private AppsFlyerLib appsFlyerLib;
    private Map attributionData;
    private WeakReference contextRef;

    AppsFlyerLib$3(final AppsFlyerLib appsFlyerLib, final Map attributionData, final WeakReference contextRef) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = attributionData;
        this.contextRef = contextRef;
    }
    
    // Stores the attribution data as JSON under the "deeplinkAttribution" key.
    private void storeAttribution(final Map<String, String> map) {
        // The context is held only weakly, so once it has been collected nothing is stored and no
        // error is raised.
        if (this.contextRef.get() != null) {
            AppsFlyerLib.access$4700((Context) this.contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
    
    @Override
    public final void ˊ(final String s) {
        // With no listener set, the whole failure is dropped and the map is not stored either.
        if (AppsFlyerLib.ˏॱ != null) {
            this.storeAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(s);
        }
    }
    
    @Override
    public final void ˋ(final Map<String, String> map) {
        // Returned values overwrite existing ones with the same key, e.g. {a=1} merged with {a=2,
        // b=3} gives {a=2, b=3}.
        final Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            final String s = iterator.next();
            this.attributionData.put(s, map.get(s));
        }
        this.storeAttribution(this.attributionData);
        AppsFlyerLib.access$5000(this.attributionData);
    }
}
