/*
 * Picks which login-screen view to build for a layout type. getContentView reads the
 * txwy_login_v4_view config flag. When the flag is exactly "true", the static version switches to
 * "new" and the V4 layouts are built; otherwise the older V3 pair is used. Because version is
 * static and is only ever assigned "new", one call that sees the flag sends every later call in
 * the process down the V4 path. Each call builds a fresh RelativeLayout, and a type with no
 * matching case yields null.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.soldevel.passport.xdsdk.XDHelper;

public class BaseLayout {

    /**
     * Layout type keys accepted by getContentView. The old path handles only account and third, so
     * register and verifycode return null there.
     */
    public final static String LOGIN_TYPE_THIRD = "third";
    public final static String LOGIN_TYPE_ACCOUNT = "account";
    public final static String LOGIN_TYPE_REGISTER = "register";
    public final static String LOGIN_TYPE_VERIFYCODE = "verifycode";

    private static String version = "old";


    public static RelativeLayout getContentView(Activity context, String layoutType) {
        RelativeLayout mContentLayout = null;


        String view = XDHelper.getThirdParty(context, "txwy_login_v4_view");

        // TextUtils.equals tolerates null, so a missing flag just leaves version unchanged.
        if (TextUtils.equals("true", view)) {
            version = "new";
        }

        if (TextUtils.equals(version, "old")) {
            //老界面
            switch (layoutType) {
                case LOGIN_TYPE_ACCOUNT:
                    mContentLayout = getLoginAccountLayoutV3(context);
                    break;
                case LOGIN_TYPE_THIRD:
                    mContentLayout = getLoginThirdLayoutV3(context);
                    break;
                default:

                    break;

            }

        } else {
            //新界面
            String openTapLoginView;
            switch (layoutType) {
                case LOGIN_TYPE_ACCOUNT:
                    //账号登陆
                    mContentLayout = getLoginAccountLayoutV4(context);
                    break;
                case LOGIN_TYPE_THIRD:
                    // The third-party type checks a second config flag: exactly "true" builds the
                    // standalone tap login layout instead of the third-party one.
                    openTapLoginView = XDHelper.getThirdParty(context, "txwy_open_tap_loginview");
                    if (TextUtils.equals("true", openTapLoginView)) {
                        //打开独立登录页面
                        mContentLayout = getLoginTapLayoutV4(context);
                    } else {
                        //第三方登陆
                        mContentLayout = getLoginThirdLayoutV4(context);
                    }
                    break;
                case LOGIN_TYPE_REGISTER:
                    //注册界面
                    mContentLayout = getRegisterLayoutV4(context);
                    break;
                case LOGIN_TYPE_VERIFYCODE:
                    //验证码验证
                    mContentLayout = getVerifycodeV4(context);
                    break;
                default:
                    break;
            }
        }

        return mContentLayout;
    }

    private static RelativeLayout getLoginAccountLayoutV4(Activity context) {
        return new TxwyLoginAcountLayout(context);
    }

    private static RelativeLayout getLoginThirdLayoutV4(Activity context) {
        return new TxwyLoginThirdLayout(context);
    }

    private static RelativeLayout getLoginTapLayoutV4(Activity context) {
        return new TxwyTapLoginLayout(context);
    }

    private static RelativeLayout getRegisterLayoutV4(Activity context) {
        return new TxwyRegisterLayout(context);
    }

    private static RelativeLayout getVerifycodeV4(Activity context) {
        return new TxwyVerifyCodeLayout(context);
    }


    private static RelativeLayout getLoginAccountLayoutV3(Activity context) {
        return new TxwyLoginRelativelayout(context);
    }

    private static RelativeLayout getLoginThirdLayoutV3(Activity context) {
        return new TXWYLoginEntraceRelativeLayout(context);
    }

}
