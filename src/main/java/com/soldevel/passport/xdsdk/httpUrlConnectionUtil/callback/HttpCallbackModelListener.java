package com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback;

/**
 * 请求回调（UI 线程），返回 JSON 时 response 为 JSONObject
 */
public interface HttpCallbackModelListener {

    void onFinish(Object response);

    void onError(Exception e);
}
