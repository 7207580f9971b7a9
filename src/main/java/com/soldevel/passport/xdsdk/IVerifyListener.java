package com.soldevel.passport.xdsdk;

/**
 * 验证码回调
 */
public interface IVerifyListener {

    /**
     * 服务器要求输入验证码（ret 8899）
     */
    void requestVerifyCode(boolean isVerify);

    /**
     * 网页提交验证码
     */
    void submit(String verifycode);
}
