package com.soldevel.passport.xdsdk;

/**
 * 登录事件回调（停服维护等）
 */
public interface ILoginEventListener {

    /**
     * 服务器停服维护（ret 32203）
     *
     * @param msg 服务器返回的提示信息
     */
    void stopService(String msg);
}
