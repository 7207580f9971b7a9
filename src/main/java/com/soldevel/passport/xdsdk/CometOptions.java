/*
 * Resolves the passport SDK's server domain, API name, web hosts (password recovery, payment,
 * third-party payment, customer service, user centre) and game credentials from per-game settings
 * read through XDHelper.getThirdParty. Each getter tries its sources in a fixed order: the two
 * payment hosts check a SharedPreferences value through SP first, hosts then fall back to a string
 * resource looked up by name, and the domain, API and credentials fall back to literal values.
 * Static fields also hold state shared across the process: locale, sign-in and payment listeners,
 * and a version number.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

/**
 * 通行证选项
 */
public class CometOptions {
    /**
     * Starts as null; being static, any assignment is visible to every caller in the process.
     */
    public static Locale lang = null;
    public static SDKTxwyPassport.SignInDelegete m_signin_delegete;
    public static SDKTxwyPassport.PaymentListener m_payment_delegete;
    public static int version = 8;

    private static final String TAG = "SDK CometOptions";

    /**
     获取服务器地址
     */
    public static String getHost(Activity ctx) {

        // TextUtils.isEmpty treats both null and "" as missing, so either case selects the literal
        // default below.
        String domin = XDHelper.getThirdParty(ctx, "txwy_passport_domain");

        if (!TextUtils.isEmpty(domin)) {
            LogUtil.d(TAG, "域名：" + domin);
        } else {
            domin = "passport-host.example";
            LogUtil.d(TAG, "域名：" + domin);
        }
        return domin;
    }

    public static String getApi(Activity activity) {
        String api = XDHelper.getThirdParty(activity, "txwy_api");
        if (TextUtils.isEmpty(api)) {
            // A missing or empty txwy_api setting yields "api2".
            api = "api2";//默认为api2
        }
        return api;
    }

    /**
     获取忘记密码的地址
     */
    public static String getForgetPasswordHost(Activity ctx) {

        String host = XDHelper.getThirdParty(ctx, "txwysdk_forget_password_host");

        // An empty setting selects the string resource named FORGET_PASSWORD_HOST, resolved by
        // name through XDHelper.getIdentifier.
        if (host.length() <= 0) {
            host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "FORGET_PASSWORD_HOST", "string"));
        }

        return host;
    }

    /**
     获取充值地址
     */
    public static String getPayHost(Activity ctx) {
        // A non-empty value stored under Constants.PAY_HOST wins and is returned without
        // consulting the configured setting or the resource.
        String sp = SP.getString(ctx, Constants.PAY_HOST, "");
        if (sp.length() > 0) {
            return sp;
        }
        String host = XDHelper.getThirdParty(ctx, "txwysdk_pay_host");

        if (host.length() <= 0) {
            host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "PAY_HOST", "string"));
        }

        return host;
    }

    public static String getThirdPayHost(Activity ctx) {
        String sp = SP.getString(ctx, Constants.THIRD_PAY_HOST, "");
        if (sp.length() > 0) {
            return sp;
        }
        String host = XDHelper.getThirdParty(ctx, "txwysdk_third_pay_host");

        if (host.length() <= 0) {
            host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "THIRD_PAY_HOST", "string"));
        }

        return host;
    }

    /**
     获取客服地址
     */
    public static String getServiceCenterHost(Activity ctx) {
        String host = XDHelper.getThirdParty(ctx, "txwysdk_service_center_host");

        if (host.length() <= 0) {
            host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "SERVICE_CENTER_HOST", "string"));
        }

        return host;
    }

    /**
     获取用户中心地址
     */
    public static String getUserCenterHost(Activity ctx) {
        String host = XDHelper.getThirdParty(ctx, "txwysdk_user_center_host");

        if (host.length() <= 0) {
            host = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "USER_CENTER_HOST", "string"));
        }

        return host;
    }

    public static String getWegamesGameCode(Activity activity) {
        String code = XDHelper.getThirdParty(activity, "wegames_game_code");
        // Null or empty becomes "", so this getter never returns null.
        if (TextUtils.isEmpty(code)) {
            code = "";
        }
        return code;
    }

    public static String getWegamesSecret(Activity activity) {
        String code = XDHelper.getThirdParty(activity, "wegames_secret");
        if (TextUtils.isEmpty(code)) {
            code = "";
        }
        return code;
    }
}
