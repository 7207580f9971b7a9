/*
 * Holds the result code and message of one in-app billing operation, and judges success by
 * comparing the code with IabHelper.BILLING_RESPONSE_RESULT_OK.
 */
package com.soldevel.passport.billing.util;

/**
 * 一次 In-app Billing 操作的结果：响应码和说明
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended to the message, so (7, "Failed") reads "IabResult: Failed
        // (response: 7)" in toString.
        mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
