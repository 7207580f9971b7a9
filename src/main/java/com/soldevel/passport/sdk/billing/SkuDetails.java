/*
 * Parses a product JSON into an id, an amount and a currency code, and the no-argument constructor
 * leaves empty strings and a zero amount.
 */
package com.soldevel.passport.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息：Google Play 的商品详情和第三方商品列表（app_defines）用同一种 JSON
 */
public class SkuDetails {
    private String mJson = "";
    private String mSku = "";
    private double mAmount = 0;
    private String mCur = "";

    /**
     * 空商品：网页支付的结果不带商品信息
     */
    public SkuDetails() {
    }

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mJson = json;
        // getString and getLong throw JSONException when productId, price_amount_micros or
        // price_currency_code is missing.
        mSku = o.getString("productId");
        // price_amount_micros 是价格的百万分之一
        mAmount = o.getLong("price_amount_micros") / 1000000.0;
        mCur = o.getString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public double getAmount() {
        return mAmount;
    }

    public String getCur() {
        return mCur;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
