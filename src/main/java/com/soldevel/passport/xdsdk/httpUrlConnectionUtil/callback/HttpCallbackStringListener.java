/*
 * Callback pair that receives either the raw response string or the exception that ended the
 * request.
 */
package com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback;

/**
 * 请求回调（UI 线程），返回原始字符串
 */
public interface HttpCallbackStringListener {

    void onFinish(String response);

    void onError(Exception e);
}
