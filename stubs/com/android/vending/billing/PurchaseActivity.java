/*
 * Stands in for Google Play's purchase screen, the BUY_INTENT that InAppBillingStandIn hands out. It shows nothing:
 * it finishes at once with the store's answer (cancelled while the stand-in is unpaid).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        setResult(InAppBillingStandIn.buy(getIntent(), data), data);
        finish();
    }
}
