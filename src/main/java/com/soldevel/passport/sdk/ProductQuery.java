/*
 * Looks up in-app product details and reports the list to a listener. Details come first from a
 * static cache and otherwise from a billing helper. queryProducts builds a fresh querier, with its
 * own IabHelper keyed from the app, on every call. It answers straight from mSkuDetails only when
 * every requested ID is cached. Otherwise it runs billing setup and then an async inventory query
 * whose results refill the cache. getThirdInventory instead fetches a JSON array over HTTP and
 * turns each element into details.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.util.Log;

import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductQuery {
    private Activity mContext;
    private IabHelper mIabHelper;
    private final int MAX_QUERY_COUNT = 20;
    /**
     * Static, so entries outlive each ProductQuery and are shared by all calls; the shown code
     * only adds entries and never removes them.
     */
    private static HashMap<String, SkuDetails> mSkuDetails = new HashMap<String,SkuDetails>();
    private static final String TAG ="SDK ProductQuery";

    public ProductQuery(Activity context){
        mIabHelper = new IabHelper(context, CometUtility.getIABPubkey(context));
        mContext = context;
    }

    public static interface ProductQueryListener{
        public void onQuery( List<SkuDetails> dets);
    }


    public static void queryProducts(Activity context, final List<String> productID, final ProductQueryListener listener) {

        final ProductQuery querier = new ProductQuery(context);

        List<SkuDetails> ret = querier.queryInCache(productID);

        // An empty ID list gives an empty, non-null list here, so the listener gets an empty
        // result without any billing call.
        if (ret != null) {
            listener.onQuery(ret);
        } else {
            querier.query(productID, listener);
        }
    }

    public static void queryProduct(Activity context, String productID, final ProductQueryListener listener) {
        List<String> tmp = new ArrayList<String>();
        tmp.add(productID);
        queryProducts(context, tmp, listener);
    }

    /**
     * An empty list does nothing and never calls the listener; queryProducts only comes here when
     * at least one ID was not cached.
     */
    private void query(final List<String> products, final ProductQueryListener listener) {
        if (!products.isEmpty() ) {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult result) {
                    // Setup failure reports null rather than an empty list, so listeners see both
                    // null and empty results.
                    if (result.isFailure()) {
                        Log.d("SDK", "Problem setting up in-app billing: " + result);
                        Log.d("SDK", "query 01");
                        listener.onQuery(null);
                        return;
                    }
                    Log.d("SDK", "Setup successful. Querying inventory.");
                    try {
                        mIabHelper.queryInventoryAsync(true, products,
                                null,
                                new IabHelper.QueryInventoryFinishedListener() {

                                    @Override
                                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                        if (result.isFailure()) {
                                            Log.d("SDK", "Query inventory failed: " + result);
                                            Log.d("SDK", "query 04");
                                            listener.onQuery(null);
                                        } else {
                                            Log.d("SDK", "Query inventory success.");
                                            List<SkuDetails> ret = new ArrayList<SkuDetails>();
                                            // Results follow request order, and IDs without
                                            // details are skipped: [a, b, c] with b unknown
                                            // reports [a, c] and caches a and c.
                                            for (String sku : products) {
                                                SkuDetails skuDetail = inventory.getSkuDetails(sku);
                                                if (skuDetail != null) {
                                                    Log.d("SDK", "Get sku details: " + skuDetail);
                                                    mSkuDetails.put(sku, skuDetail);
                                                    ret.add(skuDetail);
                                                }
                                            }

                                            listener.onQuery(ret);
                                        }
                                    }
                                });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showFail(final String location)
    {
        String error_format = XDHelper.getStringByLocale(mContext, "ERROR_INFO");
        XDHelper.showToast(mContext, String.format(error_format, location));
    }

    /**
     * All or nothing: for [a, b] with only a cached this returns null, and with both cached it
     * returns [a's details, b's details].
     */
    private List<SkuDetails> queryInCache(List<String> products) {
        List<SkuDetails> ret = new ArrayList<SkuDetails>();
        for (String k : products) {
            SkuDetails sku = mSkuDetails.get(k);
            if (sku == null) {
                ret = null;
                break;
            }
            ret.add(sku);
        }
        return ret;
    }

    public static void getThirdInventory(Activity ctx, String appid, final SDKTxwyPassport.ProductQueringListener delegete){
        // The Unix-seconds timestamp appended as the query string makes the URL change every
        // second; Locale.CHINESE fixes how %d is formatted.
        long timestamp = System.currentTimeMillis()/1000;
        String url = String.format(Locale.CHINESE,"https://lpush.passport-sdk.example/app_defines/%s.json?%d", appid, timestamp);
        Log.d("third inventory url",url);
        HttpUrlConnectioHelper.doGet(ctx, url, new HttpCallbackStringListener() {
            @Override
            public void onFinish(String response) {
                List<SkuDetails> skus = new ArrayList<SkuDetails>();
                // A null or empty response reports an empty list.
                if ( response != null && response.length() != 0) {
                    try {
                        JSONArray ja = new JSONArray(response);
                        for (int i = 0; i< ja.length(); ++i)
                        {
                            SkuDetails s = new SkuDetails(ja.get(i).toString());
                            skus.add(s);
                        }
                    } catch (JSONException e) {
                        Log.d("ThirdInventory","sdk passportDidInventory start");
                        delegete.onQuery(skus);
                        Log.d("ThirdInventory","sdk passportDidInventory end");
                        return;
                    }
                    Log.d("ThirdInventory skus", skus.toString());
                    Log.d("ThirdInventory","sdk passportDidInventory s start ");
                    delegete.onQuery(skus);
                    Log.d("ThirdInventory","sdk passportDidInventory s end");
                } else {
                    delegete.onQuery(skus);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.d(TAG, "getThirdInventory error:" + e.toString());
            }
        });
    }
}
