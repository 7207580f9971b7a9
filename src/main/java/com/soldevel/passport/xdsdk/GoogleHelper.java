/*
 * Starts Google sign-in for either login or guest binding, and tells the two apart by request code
 * when the result comes back to onActivityResult. Both paths store the email, account id and id
 * token in SP, then hand the email to CometPassport.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Google 登录与游客绑定 Google：两者走同一个 Google 登录，按请求码在 onActivityResult 里分开。
 */
public class GoogleHelper {
    private static final String TAG = "GoogleHelper";
    private static final int RC_SIGN_IN = 9001;   // 登录
    private static final int RC_BIND = 9002;      // 游客绑定

    /**
     * 配置了 google_server_client_id 时同时要 id token
     */
    private static GoogleSignInClient getClient(Activity ctx) {
        // The id token is requested only when a server client id is configured, and otherwise
        // getIdToken yields null and null is stored.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        String serverClientId = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_GOOGLE_SERVER_CLIENT_ID);
        if (!TextUtils.isEmpty(serverClientId)) {
            builder.requestIdToken(serverClientId);
        }
        return GoogleSignIn.getClient(ctx, builder.build());
    }

    public static void getUsername(Activity ctx) {
        LogUtil.d(TAG, "getUsername");
        // The result comes back with RC_SIGN_IN, which routes it to signWithGoogle.
        ctx.startActivityForResult(getClient(ctx).getSignInIntent(), RC_SIGN_IN);
    }

    public static void geteEmail(Activity ctx) {
        LogUtil.d(TAG, "geteEmail");
        // Uses RC_BIND so that the result goes to guestbindingwithGoogle instead.
        ctx.startActivityForResult(getClient(ctx).getSignInIntent(), RC_BIND);
    }

    public static void logout(Activity ctx) {
        LogUtil.d(TAG, "logout");
        getClient(ctx).signOut();
    }

    /**
     * Google 登录接口，两个 %s 依次为 host 和 api
     */
    public static String getGoogleApi(Activity ctx) {
        return "https://%s/%s/google";
    }

    public static void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other handlers, so they are ignored here.
        if (requestCode != RC_SIGN_IN && requestCode != RC_BIND) {
            return;
        }
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, and that case is
            // only logged, with no callback.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            LogUtil.d(TAG, "Google登录成功: " + account.getEmail());
            SP.putString(ctx, Constants.EMAIL, account.getEmail());
            SP.putString(ctx, Constants.GOOGLE_OPENID, account.getId());
            SP.putString(ctx, Constants.GOOGLE_ID_TOKEN, account.getIdToken());
            // The account data is the same for both flows, and the server call depends on which
            // method started the flow.
            if (requestCode == RC_SIGN_IN) {
                CometPassport.model().signWithGoogle(ctx, account.getEmail());
            } else {
                CometPassport.model().guestbindingwithGoogle(ctx, account.getEmail());
            }
        } catch (ApiException e) {
            LogUtil.d(TAG, "Google登录失败 code: " + e.getStatusCode());
        }
    }
}
