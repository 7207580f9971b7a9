/*
 * Stands in for Google Play's in-app billing service interface (IInAppBillingService, version 3), which the Play
 * Store app serves to games. Only the calls IabHelper makes. InAppBillingStandIn answers them.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skusBundle: ITEM_ID_LIST; reply: RESPONSE_CODE, DETAILS_LIST (product JSON strings) */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** reply: RESPONSE_CODE, BUY_INTENT (the purchase screen, started for result) */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** reply: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
