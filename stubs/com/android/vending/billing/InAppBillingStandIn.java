/*
 * Stands in for Google Play's in-app billing service, the Play Store app's side of IInAppBillingService. The game
 * reaches it with connect(context) instead of binding the Play Store's service; its purchase screen is PurchaseActivity.
 * The product catalog is the product file stubs/standin/products.json (Play's product details JSON, one object per
 * product). It answers UNPAID: billing is supported, product details come from the catalog, every purchase ends
 * cancelled and nothing is owned. Only test code switches it to paid, with payWith(privateKey): from then on a purchase
 * succeeds, is owned until it is consumed, and its data is signed (SHA1withRSA) with that key.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class InAppBillingStandIn implements IInAppBillingService {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int DEVELOPER_ERROR = 5;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private static final String CATALOG = "stubs/standin/products.json";

    private static PrivateKey signer;
    // owned purchases by purchase token: {product id, purchase data, signature}
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static long lastOrder = 1000;

    private final Context context;

    private InAppBillingStandIn(Context context) {
        this.context = context;
    }

    public static IInAppBillingService connect(Context context) {
        return new InAppBillingStandIn(context);
    }

    /** Test switch: a key makes purchases succeed, signed with it; null goes back to unpaid. Nothing is owned after it. */
    public static synchronized void payWith(PrivateKey key) {
        signer = key;
        owned.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (!context.getPackageName().equals(packageName)) {
            return DEVELOPER_ERROR;
        }
        // Only "inapp" is accepted here, while Google Play's billing version 3 also supports
        // "subs".
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null || isBillingSupported(apiVersion, packageName, type) != OK) {
            reply.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return reply;
        }
        Map<String, String> catalog = catalog();
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            if (catalog.containsKey(id)) {
                details.add(catalog.get(id));
            }
        }
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        int code = isBillingSupported(apiVersion, packageName, type);
        if (code == OK && !catalog().containsKey(sku)) {
            code = ITEM_UNAVAILABLE;
        } else if (code == OK && ownedToken(sku) != null) {
            code = ITEM_ALREADY_OWNED;
        }
        reply.putInt("RESPONSE_CODE", code);
        if (code == OK) {
            Intent screen = new Intent(context, PurchaseActivity.class);
            screen.putExtra("packageName", packageName);
            screen.putExtra("productId", sku);
            screen.putExtra("developerPayload", developerPayload == null ? "" : developerPayload);
            // A plain Intent is put under BUY_INTENT, whereas Google Play hands out a
            // PendingIntent there.
            reply.putParcelable("BUY_INTENT", screen);
        }
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        int code = isBillingSupported(apiVersion, packageName, type);
        reply.putInt("RESPONSE_CODE", code);
        // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is returned; Google Play
        // pages long purchase lists with that token.
        if (code == OK) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String[] p : owned.values()) {
                items.add(p[0]);
                data.add(p[1]);
                signatures.add(p[2]);
            }
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        }
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int code = isBillingSupported(apiVersion, packageName, "inapp");
        if (code != OK) {
            return code;
        }
        synchronized (InAppBillingStandIn.class) {
            return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        }
    }

    /** The purchase screen's work: the result code for the game and the result data put into {@code data}. */
    static synchronized int buy(Intent screen, Intent data) {
        String sku = screen.getStringExtra("productId");
        if (signer == null) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return Activity.RESULT_CANCELED;
        }
        if (ownedToken(sku) != null) {
            data.putExtra("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return Activity.RESULT_OK;
        }
        try {
            String token = UUID.randomUUID().toString();
            JSONObject p = new JSONObject();
            p.put("orderId", "GPA.3300-" + (++lastOrder));
            p.put("packageName", screen.getStringExtra("packageName"));
            p.put("productId", sku);
            p.put("purchaseTime", System.currentTimeMillis());
            p.put("purchaseState", 0);
            p.put("developerPayload", screen.getStringExtra("developerPayload"));
            p.put("purchaseToken", token);
            String json = p.toString();
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(signer);
            s.update(json.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(s.sign());
            owned.put(token, new String[]{sku, json, signature});
            data.putExtra("RESPONSE_CODE", OK);
            data.putExtra("INAPP_PURCHASE_DATA", json);
            data.putExtra("INAPP_DATA_SIGNATURE", signature);
            return Activity.RESULT_OK;
        } catch (Exception e) {
            throw new IllegalStateException("purchase could not be signed: " + e, e);
        }
    }

    private static String ownedToken(String sku) {
        synchronized (InAppBillingStandIn.class) {
            for (Map.Entry<String, String[]> e : owned.entrySet()) {
                if (e.getValue()[0].equals(sku)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    private static Map<String, String> catalog() {
        Map<String, String> byId = new LinkedHashMap<>();
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOG)), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                byId.put(product.getString("productId"), product.toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("product catalog " + CATALOG + " unreadable: " + e, e);
        }
        return byId;
    }
}
