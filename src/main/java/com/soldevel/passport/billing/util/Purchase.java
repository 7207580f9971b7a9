/*
 * Parses one purchase JSON once, at construction, and keeps the raw string and its signature
 * beside the extracted order id, product id, developer payload and token.
 */
package com.soldevel.passport.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔 Google Play 购买：商店返回的原始 JSON 和它的签名
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed JSON makes the constructor throw JSONException, while a missing key becomes an
        // empty string through optString rather than null.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * 游戏内发起的购买带有订单信息，游戏外（商店里）买的为空
     */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        // Returns the string exactly as it was passed in, to be used together with getSignature.
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
