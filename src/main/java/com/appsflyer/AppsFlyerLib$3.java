package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callback for the deferred attribution request; it merges the fetched fields into the attribution
 * map before storing and forwarding them.
 */
final class AppsFlyerLib$3 implements t.d {
    private AppsFlyerLib ˋ;
    private Map ˎ;
    private WeakReference ॱ;

    AppsFlyerLib$3(final AppsFlyerLib appsFlyerLib, final Map attributionData, final WeakReference contextRef) {
        this.ˋ = appsFlyerLib;
        this.ˎ = attributionData;
        this.ॱ = contextRef;
    }
    
    // Stores the attribution data as JSON under the "deeplinkAttribution" key.
    private void ˏ(final Map<String, String> map) {
        // The context is held weakly, so if it is gone, nothing is stored, but callers still
        // proceed.
        if (this.ॱ.get() != null) {
            AppsFlyerLib.access$4700((Context) this.ॱ.get(), "deeplinkAttribution", new JSONObject((Map)map).toString());
        }
    }
    
    @Override
    public final void ˊ(final String s) {
        // With no listener registered, the failure is dropped and nothing is stored.
        if (AppsFlyerLib.ˏॱ != null) {
            this.ˏ(this.ˎ);
            AppsFlyerLib.ˏॱ.onAttributionFailure(s);
        }
    }
    
    @Override
    public final void ˋ(final Map<String, String> map) {
        // Incoming keys overwrite existing ones in the shared map, so later values win on
        // duplicates.
        final Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            final String s = iterator.next();
            this.ˎ.put(s, (String)map.get(s));
        }
        this.ˏ(this.ˎ);
        AppsFlyerLib.access$5000(this.ˎ);
    }
}
