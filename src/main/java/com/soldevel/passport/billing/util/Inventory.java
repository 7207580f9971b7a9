/*
 * Collects the product details and owned purchases that a query returns, each keyed by product id.
 * Package-private adders fill it and public getters read it, and a later entry with the same id
 * replaces the earlier one.
 */
package com.soldevel.passport.billing.util;

import com.soldevel.passport.sdk.billing.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询结果：已拥有（未消耗）的购买和商品信息
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    // 保持商店返回的顺序
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * 所有已拥有的商品 id
     */
    public List<String> getAllOwnedSkusXD() {
        // Returns a new list in insertion order, so changing the list leaves the map untouched.
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
