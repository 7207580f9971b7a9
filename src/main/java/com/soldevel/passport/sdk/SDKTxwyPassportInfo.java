/*
 * A plain holder with public mutable fields and no logic, so whoever builds it sets each field
 * directly.
 */
package com.soldevel.passport.sdk;

/**
 * 登录成功后的通行证信息
 */
public class SDKTxwyPassportInfo {
    public String sid;
    public int uid;
    public String uname;
    public boolean isGuest;
    public boolean isBindPhoneNum;
    public String platform_uid;
}
