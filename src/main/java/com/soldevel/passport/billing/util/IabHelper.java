/*
 * Wraps the in-app billing v3 service from InAppBillingStandIn.connect. startSetup runs
 * synchronously and keeps the service only when billing is supported, and every later operation
 * checks for it first. A purchase takes two calls: launchPurchaseFlow records the request code and
 * listener, and handleActivityResult matches them, clears them, then parses the returned purchase
 * and checks its signature. Inventory queries and consumes each run on a new thread against a
 * captured service reference and post their results to the main looper. Only one inventory query
 * may run at a time. dispose drops the service and any pending purchase listener, so later
 * operations throw IllegalStateException.
 */
package com.soldevel.passport.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStandIn;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play In-app Billing（v3）的封装：初始化、查询已拥有的购买和商品信息、购买流程、消耗。
 * 签名不能用公钥（base64，X.509）验证的购买一律拒绝。
 */
public class IabHelper {
    private static final String TAG = "SDK IabHelper";

    /**
     * Code 0 is the service's success. The negative codes below are built by this class for
     * failures it detects itself: remote exceptions, malformed bundles, failed signatures, user
     * cancel and unknown errors.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Every service call uses this version and the "inapp" type, so only one-time products are
     * handled.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * The application context is kept rather than the activity. launchPurchaseFlow takes the
     * activity it starts from as a separate argument.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Worker threads post their results through this handler, so every listener runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This is non-null only between a successful startSetup and dispose. checkSetupDone relies on
     * that.
     */
    private IInAppBillingService mService;
    /**
     * Read and written only inside synchronized blocks on this object, so two threads cannot both
     * start a query.
     */
    private boolean mAsyncInProgress = false;

    /**
     * This pair describes the single pending purchase. A newer launchPurchaseFlow overwrites it,
     * and handleActivityResult consumes it.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * 上一次异步查询还没结束
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Construction does not connect to anything; startSetup must succeed before any other
     * operation.
     */
    public IabHelper(Activity ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        LogUtil.d(TAG, "Starting in-app billing setup.");
        IInAppBillingService service = InAppBillingStandIn.connect(mContext);
        IabResult result;
        try {
            // The service's answer becomes the result code directly. For example, 3 gives an
            // IabResult with code 3 and "Billing v3 is not supported".
            int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
            result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Setup successful." : "Billing v3 is not supported");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing");
        }
        // Storing the service only on success keeps checkSetupDone throwing after a failed setup.
        if (result.isSuccess()) {
            mService = service;
        }
        // The listener runs on the calling thread before startSetup returns.
        listener.onIabSetupFinished(result);
    }

    public void dispose() {
        // Clearing the listener makes any later store result return false from
        // handleActivityResult.
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * 打开商店的购买界面（startActivityForResult），结果由 handleActivityResult 交给 listener
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            // extraData is stored with the purchase as its developer payload and comes back from
            // getPurchases.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                LogUtil.d(TAG, "Unable to buy item, Error response: " + response);
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            Intent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            LogUtil.d(TAG, "Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Both the request code and the listener are recorded before the store screen opens,
            // so a fast result can still be matched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startActivityForResult(buyIntent, requestCode);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * 购买界面的结果。不是本次购买的请求码时返回 false。
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // mRequestCode starts at 0, so a stray result with code 0 is rejected as well, because no
        // listener is pending.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so it runs at most once; a repeated result
        // for the same code returns false.
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK, which leaves the decision to resultCode.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
            LogUtil.d(TAG, "Purchase not done. Result code: " + resultCode + ", response: " + responseCode);
            // Example: RESULT_OK with response 7 gives IabResult(7, "Problem purchasing item").
            // Any other resultCode means user cancelled, whatever the response code.
            listener.onIabPurchaseFinished(resultCode == Activity.RESULT_OK
                    ? new IabResult(responseCode, "Problem purchasing item")
                    : new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        try {
            if (purchaseData != null) {
                purchase = new Purchase(purchaseData, dataSignature);
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "Failed to parse purchase data: " + purchaseData);
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned bad purchase data"), null);
        } else if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
            LogUtil.d(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + purchase.getSku()), null);
        } else {
            LogUtil.d(TAG, "Purchase signature successfully verified.");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    /**
     * 在工作线程查询已拥有的购买（验签通过的）和商品信息（已拥有的 + moreItemSkus），结果在主线程回调。
     * SDK 只卖一次性商品，moreSubsSkus 不查询。
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        // The check and the set happen under one lock. A second call while a query runs throws
        // instead of starting another thread.
        synchronized (this) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start refresh inventory because another async operation is in progress.");
            }
            mAsyncInProgress = true;
        }
        // The thread works on this captured reference, so a dispose during the query does not null
        // it underneath.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result = queryPurchases(service, inv);
                // SKU details are fetched only if the purchase query succeeded and the caller
                // asked for them; a purchase failure is final.
                if (result.isSuccess() && querySkuDetails) {
                    result = querySkuDetails(service, inv, moreItemSkus);
                }
                // The flag is cleared before the result is posted, so the callback itself can
                // start another query.
                synchronized (IabHelper.this) {
                    mAsyncInProgress = false;
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener receives the inventory only on success. A partly filled
                        // inventory is never passed on.
                        listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
                    }
                });
            }
        }).start();
    }

    /**
     * 在工作线程消耗一笔购买，结果在主线程回调
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumption is keyed by the purchase token. The result carries the service's
                    // code, with 0 meaning consumed.
                    int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    private void checkSetupDone(String operation) {
        if (mService == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inv) {
        try {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items)");
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchaseDataList == null || signatureList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields");
            }
            // Entry i of the data list is paired with entry i of the signature list. A purchase
            // that fails verification is logged and left out, and the query still succeeds.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                if (verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
                    inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
                } else {
                    LogUtil.d(TAG, "Purchase signature verification FAILED, not adding: " + purchaseDataList.get(i));
                }
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(IInAppBillingService service, Inventory inv, List<String> moreSkus) {
        // Owned SKUs come first, then extra SKUs not already listed. For example, owned [a, b]
        // plus extra [b, c] gives [a, b, c].
        ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkusXD());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With nothing to look up, the service is not called and the query succeeds.
        if (skuList.isEmpty()) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        }
        try {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
            // A response of 0 with no DETAILS_LIST becomes IABHELPER_BAD_RESPONSE. A non-zero
            // response keeps its own code.
            if (response != BILLING_RESPONSE_RESULT_OK || detailsList == null) {
                return new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                        "Error refreshing inventory (querying prices of items)");
            }
            for (String json : detailsList) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying sku details");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * 用公钥（base64 的 X.509 RSA 公钥）验证购买数据的 SHA1withRSA 签名
     */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, empty data or empty signature fails verification before any crypto is
        // done.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            LogUtil.d(TAG, "Purchase verification failed: missing data or key.");
            return false;
        }
        try {
            // The key is decoded from base64 and parsed as X.509 on every call; nothing is cached.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the data string exactly as received.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // 公钥或签名的格式不对，也算验签失败
            LogUtil.d(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
