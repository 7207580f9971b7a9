/*
 * Callbacks for the web login page, one method for each login choice, with credentials passed when
 * the page collects them.
 */
package com.soldevel.passport.xdsdk;

/**
 * 网页登录页面（comet://sdk_web_login）选择的登录方式
 */
public interface IWebLoginListener {

    void cellphone(String phoneNumber, String code);

    void googleLogin();

    void twitterLogin();

    void facebookLogin();

    void guestLogin();

    void tokenLogin(int uid, String token);

    void userLogin(String username, String password);
}
