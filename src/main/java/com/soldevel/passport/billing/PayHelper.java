/*
 * Runs Google Play in-app purchases for the SDK through one shared instance that holds the current
 * activity, an IabHelper and the public key that helper was built with. Every entry point first
 * passes through setupPayHelper, which reuses the helper while the stored key is unchanged and
 * rebuilds it otherwise. A purchase goes in this order: product lookup, then launchPurchaseFlow
 * carrying the order as a JSON developer payload, then onActivityResult (forwarded by the host),
 * then deliver, which posts the signed purchase to the pay host. Only when the server answers ret
 * "0" is the purchase consumed and reported to the listener and ThirdParty. remedyOnce reads the
 * payload back from owned purchases and calls deliver without a listener. onDestroy disposes the
 * helper and drops the instance.
 */
package com.soldevel.passport.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.billing.util.Purchase;
import com.soldevel.passport.sdk.ProductQuery;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Google Play 支付：购买 → 充值服务器（PAY_HOST）发货 → 消耗 → 通知游戏；补单；游戏外购买（OOAP）的发货
 */
public class PayHelper {
    private static final String TAG = "SDK PayHelper";
    /** 购买界面的请求码，SDKTxwyPassport.handleActivityResult 把 999 转给 onActivityResult */
    private static final int REQUEST_CODE = 999;

    /**
     * The single shared instance. getInstance creates it, and only onDestroy clears it.
     */
    private static PayHelper mInstance;

    /**
     * Every billing call and toast goes through this activity. After the first getInstance call it
     * is replaced only when useActivity is true.
     */
    private Activity mActivity;
    /**
     * This is null before the first successful setup, after a failed setup and after onDestroy.
     * deliver checks it to decide whether it can consume.
     */
    private IabHelper mHelper;
    /**
     * Holds the key mHelper was created with. setupPayHelper compares against it to decide between
     * reuse and rebuild.
     */
    private String mPubkey;

    /**
     * Receives true on the reuse path as well as after a fresh successful setup.
     */
    public interface OnSetupPayHelperListener {
        void onSetupLister(boolean success);
    }

    /**
     * 一次购买：游戏的订单（svrId、mark、level）和商品
     */
    public static class Product {
        /**
         * One purchase's game order, fixed at construction. level may be null; payload then leaves
         * it out of the JSON.
         */
        private final String svrId;
        private final String mark;
        private final String productId;
        private final Integer level;
        private final SDKTxwyPassport.PaymentListener listener;

        public Product(String svrId, String mark, String productId, Integer level, SDKTxwyPassport.PaymentListener listener) {
            this.svrId = svrId;
            this.mark = mark;
            this.productId = productId;
            this.level = level;
            this.listener = listener;
        }
    }

    private PayHelper(Activity act) {
        mActivity = act;
    }

    /**
     * @param useActivity true 时改用 act（发起支付的界面）启动购买界面
     */
    public static PayHelper getInstance(Activity act, boolean useActivity) {
        // The first call fixes the activity. A later call with useActivity false returns the same
        // instance with its old activity.
        if (mInstance == null) {
            mInstance = new PayHelper(act);
        } else if (useActivity) {
            mInstance.mActivity = act;
        }
        return mInstance;
    }

    /**
     * 初始化 Google Play 结算；公钥（SP PUBKEY）变了就重新初始化
     *
     * @param showTips 失败时是否提示用户
     */
    public void setupPayHelper(final boolean showTips, final OnSetupPayHelperListener listener) {
        // The key is read fresh on each call, so a key stored since the last setup forces a new
        // helper.
        String pubkey = CometUtility.getIABPubkey(mActivity);
        // Same key and a live helper: nothing is set up again, and the listener is told success at
        // once.
        if (mHelper != null && pubkey.equals(mPubkey)) {
            listener.onSetupLister(true);
            return;
        }
        if (mHelper != null) {
            mHelper.dispose();
        }
        final IabHelper helper = new IabHelper(mActivity, pubkey);
        // mHelper and mPubkey are replaced before setup starts. The IabHelper shown calls back
        // from inside startSetup, so the callback already sees the new values.
        mHelper = helper;
        mPubkey = pubkey;
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtil.d(TAG, "setup finished: " + result);
                if (result.isFailure()) {
                    // mHelper is cleared only if it is still this helper. A setup started later
                    // may have replaced it, and that one must not be wiped out.
                    if (mHelper == helper) {
                        mHelper = null;
                    }
                    showFail(showTips, "billing setup");
                }
                listener.onSetupLister(result.isSuccess());
            }
        });
    }

    /**
     * 购买 product：成功并发货后回调 onPayment，取消或失败回调 onCancel
     */
    public void startPayment(final Product product, final boolean showTips) {
        LogUtil.d(TAG, "startPayment: " + product.productId);
        setupPayHelper(showTips, new OnSetupPayHelperListener() {
            @Override
            public void onSetupLister(boolean success) {
                // A failed setup reaches the game as an ordinary cancel.
                if (!success) {
                    product.listener.onCancel();
                    return;
                }
                ProductQuery.queryProduct(mActivity, product.productId, new ProductQuery.ProductQueryListener() {
                    @Override
                    public void onQuery(List<SkuDetails> dets) {
                        // The helper is checked again because onDestroy or a failed setup may have
                        // cleared it while the product query ran.
                        if (dets == null || dets.isEmpty() || mHelper == null) {
                            LogUtil.d(TAG, "no such product: " + product.productId);
                            showFail(showTips, product.productId);
                            product.listener.onCancel();
                            return;
                        }
                        // Only the first returned detail is kept. It is passed through to report
                        // as the amount and currency source.
                        final SkuDetails skuDetails = dets.get(0);
                        // The store screen's result comes back through the host's onActivityResult
                        // and then SDKTxwyPassport.handleActivityResult into onActivityResult
                        // here, under request code 999.
                        mHelper.launchPurchaseFlow(mActivity, product.productId, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                LogUtil.d(TAG, "purchase finished: " + result);
                                // Any failure reaches the listener as onCancel, whether a user
                                // cancel, a bad signature or a store error. Only a verified
                                // purchase is delivered.
                                if (result.isFailure()) {
                                    product.listener.onCancel();
                                } else {
                                    deliver(info, product.svrId, product.mark, product.level, skuDetails, product.listener, showTips);
                                }
                            }
                        }, payload(product.svrId, product.mark, product.level));
                    }
                });
            }
        });
    }

    /**
     * 补单：把以前没发货或没消耗的游戏内购买（有 developer payload 的）发货并消耗
     */
    public void remedyOnce(final boolean showTips) {
        LogUtil.d(TAG, "remedyOnce");
        // Passing false skips the SKU details query, so remedy deliveries carry null details.
        queryInventory(false, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // inv is null for every failure, including a failed setup or another query still
                // running. Remedy then simply does nothing this time.
                if (inv == null) {
                    LogUtil.d(TAG, "remedy query failed: " + result);
                    return;
                }
                for (String sku : inv.getAllOwnedSkusXD()) {
                    Purchase purchase = inv.getPurchase(sku);
                    // A purchase with an empty payload was not started by startPayment, for
                    // example one bought outside the game. Remedy leaves it alone.
                    if (TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                        continue;
                    }
                    try {
                        JSONObject order = new JSONObject(purchase.getDeveloperPayload());
                        // The listener is null, so a successful remedy calls nothing in the game;
                        // failures show at most a toast. optInt gives 0 when level was left out of
                        // the payload.
                        deliver(purchase, order.optString("svrId"), order.optString("mark"), order.optInt("level"),
                                null, null, showTips);
                    } catch (JSONException e) {
                        // A malformed payload skips only this purchase; the loop goes on to the
                        // other SKUs.
                        LogUtil.d(TAG, "remedy: bad payload " + purchase.getDeveloperPayload());
                    }
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
        // A false result from the helper means no purchase of this helper was waiting on that
        // request code, or the helper is gone. The result is only logged.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            LogUtil.d(TAG, "onActivityResult: no purchase is waiting");
        }
    }

    /**
     * Clearing mInstance means the next getInstance builds a fresh instance bound to the activity
     * passed then.
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        mInstance = null;
    }

    /**
     * 查询已拥有的购买和它们的商品信息
     */
    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        // Passing true also fetches SKU details for the owned purchases, which OOAPPurchase later
        // reads from the inventory.
        queryInventory(true, listener);
    }

    /**
     * 游戏外购买的商品 productId：发货到 svrId/mark，消耗，然后回调 onPayment
     */
    public void OOAPPurchase(final String productId, final String svrId, final String mark, final Inventory inventory,
                             final SDKTxwyPassport.PaymentListener listener) {
        // A missing inventory and an unowned productId are both treated as cancel, before any
        // billing setup.
        final Purchase purchase = inventory == null ? null : inventory.getPurchase(productId);
        if (purchase == null) {
            LogUtil.d(TAG, "OOAPPurchase: not owned " + productId);
            listener.onCancel();
            return;
        }
        setupPayHelper(false, new OnSetupPayHelperListener() {
            @Override
            public void onSetupLister(boolean success) {
                if (!success) {
                    listener.onCancel();
                    return;
                }
                // Level is sent as 0. getSkuDetails may return null when details were not queried,
                // and report then falls back to an empty SkuDetails.
                deliver(purchase, svrId, mark, 0, inventory.getSkuDetails(productId), listener, false);
            }
        });
    }

    /**
     * A setup failure or a query already in progress is turned into a result with
     * IABHELPER_UNKNOWN_ERROR and a null inventory, so the listener is always called.
     */
    private void queryInventory(final boolean querySkuDetails, final IabHelper.QueryInventoryFinishedListener listener) {
        setupPayHelper(false, new OnSetupPayHelperListener() {
            @Override
            public void onSetupLister(boolean success) {
                if (!success) {
                    listener.onQueryInventoryFinished(new IabResult(IabHelper.IABHELPER_UNKNOWN_ERROR, "Billing is not set up"), null);
                    return;
                }
                try {
                    mHelper.queryInventoryAsync(querySkuDetails, null, null, listener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    listener.onQueryInventoryFinished(new IabResult(IabHelper.IABHELPER_UNKNOWN_ERROR, e.getMessage()), null);
                }
            }
        });
    }

    /**
     * 充值服务器发货（同一订单只发一次），消耗，然后（有 listener 时）通知游戏和统计
     */
    private void deliver(final Purchase purchase, String svrId, String mark, Integer level, final SkuDetails skuDetails,
                         final SDKTxwyPassport.PaymentListener listener, final boolean showTips) {
        // The server needs the signed-in account (appid, uid, sid), the game order (s, mark,
        // level) and the raw purchase. Missing stored values become "" or uid 0.
        Map<String, Object> params = new HashMap<>();
        params.put("appid", CometUtility.urlencode(SP.getString(mActivity, Constants.APPID, "")));
        params.put("uid", SP.getInt(mActivity, Constants.UID, 0));
        params.put("sid", CometUtility.urlencode(SP.getString(mActivity, Constants.SID, "")));
        params.put("s", CometUtility.urlencode(svrId));
        params.put("mark", CometUtility.urlencode(mark));
        params.put("level", level);
        // The original JSON and its signature are sent unchanged so that the server can check the
        // store signature itself.
        params.put("data", CometUtility.urlencode(purchase.getOriginalJson()));
        params.put("sign", CometUtility.urlencode(purchase.getSignature()));
        String url = String.format(Locale.CHINESE, "https://%s/google.ashx", CometOptions.getPayHost(mActivity));

        HttpUrlConnectioHelper.doPost(mActivity, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                // Only a JSONObject response with ret "0" counts as delivered. optString turns a
                // numeric 0 into "0"; any other response type gives "" and is treated as failure.
                String ret = response instanceof JSONObject ? ((JSONObject) response).optString("ret") : "";
                LogUtil.d(TAG, "credit " + purchase.getOrderId() + ": " + response);
                if (!ret.equals("0")) {
                    // On failure nothing is consumed. The purchase stays owned, so remedyOnce can
                    // deliver it again later.
                    showFail(showTips, "ret " + ret);
                    if (listener != null) {
                        listener.onCancel();
                    }
                    return;
                }
                if (mHelper == null) {
                    // 已退出登录：没消耗的购买留给下次补单
                    report(purchase, skuDetails, listener);
                    return;
                }
                // Consumption happens only after the server has confirmed delivery. The consume
                // callback runs on the main thread.
                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase p, IabResult result) {
                        // 已发货，消耗失败也算支付成功；没消耗的购买在补单时再消耗
                        LogUtil.d(TAG, "consume finished: " + result);
                        report(purchase, skuDetails, listener);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // On a network error the purchase is neither credited nor consumed, and it stays
                // owned for remedy.
                LogUtil.d(TAG, "credit " + purchase.getOrderId() + " failed: " + e);
                showFail(showTips, "network");
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }, params, "");
    }

    /**
     * With no listener, as in remedy, neither the game nor ThirdParty is told about the payment.
     */
    private void report(Purchase purchase, SkuDetails skuDetails, SDKTxwyPassport.PaymentListener listener) {
        if (listener == null) {
            return;
        }
        // With no details, the game and ThirdParty receive whatever amount and currency a default
        // SkuDetails holds.
        SkuDetails details = skuDetails != null ? skuDetails : new SkuDetails();
        listener.onPayment(details);
        ThirdParty.paymentSuccess(mActivity, purchase.getSku(), (int) details.getAmount(), purchase.getOrderId(), details.getCur());
    }

    /**
     * developer payload：补单时用来找回游戏的订单
     */
    private static String payload(String svrId, String mark, Integer level) {
        // Example: svrId "s1", mark "m" and level 5 give {"svrId":"s1","mark":"m","level":5}. A
        // null value removes its key, so a null level is absent, and remedy's optInt then reads 0.
        JSONObject order = new JSONObject();
        try {
            order.put("svrId", svrId);
            order.put("mark", mark);
            order.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order.toString();
    }

    private void showFail(boolean showTips, String location) {
        if (showTips) {
            // ERROR_INFO is a localized format string, and location fills its placeholder, for
            // example "network" or "ret 2".
            XDHelper.showToast(mActivity, String.format(XDHelper.getStringByLocale(mActivity, "ERROR_INFO"), location));
        }
    }
}
