/*
 * Handles account sign-in, registration, guest binding and session state for an Android SDK
 * through one shared instance reached via model(). setAppInfo must run first. It stores the app
 * id, key, fuid and device id in SP. Then, on a background thread, it fetches the advertising id
 * and calls init, which caches update, payment, terms and login-state settings from the server
 * reply. Most sign-in methods post a form of URL-encoded values to a host built from CometOptions
 * and pass any JSONObject reply to processSignin. processSignin checks a double-MD5 signature,
 * saves account fields through saveSP and finishes through alertDialog, loginCallback and
 * loginSuccess. The wegames branches first obtain a platform_uid from a separate API and then
 * exchange it through wegamesPassport. SP preferences are the shared state: IS_SIGN, UID, SID and
 * TIMESTAMP decide whether showSignIn reuses a session and whether getPassportInfo returns
 * anything.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CometPassport {
    private static final String TAG = "SDK CometPassport";

    /**
     * Version stamp that setAppInfo only writes to the debug log; the requests built here send
     * CometOptions.version instead.
     */
    public static String SDK_Ver = "2019-10-17 18:50:00";

    /**
     * Backing field for model(). The network callbacks call m_obj.processSignin, so it must
     * already hold the instance, which is the case whenever the instance was obtained through
     * model().
     */
    private static CometPassport m_obj = null;
    /**
     * Activity from the most recent setAppInfo or showSignIn. loginCallback and loginSuccess use
     * it for PayHelper and the review alert instead of the Activity they receive, so it can differ
     * from, and outlive, that Activity.
     */
    private Activity mBaseAct;

    /**
     * Optional listeners installed through the two setters below. processSignin calls stopService
     * on the first for ret 32203. It calls requestVerifyCode(true) on the second for ret 8899 and
     * then drops that listener.
     */
    ILoginEventListener mILoginEventListener;
    IVerifyListener mIVerifyListener;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     * Listeners, mBaseAct and isDeplayedOpenLoginView are therefore shared by every caller.
     */
    public static CometPassport model() {
        return m_obj != null ? m_obj : (m_obj = new CometPassport());
    }

    /**
     * Must run before any sign-in call, because later requests read APPID, FUID and DEVICEID from
     * SP, and saveInit writes them here. The ctx is also kept as mBaseAct for PayHelper and the
     * review alert.
     */
    public void setAppInfo(final Activity ctx, String appId, String AppKey, String fuid) {

        // Values found by XDHelper.getThirdParty under these keys win over the arguments; an empty
        // lookup keeps the caller's value. For example, a configured appid of "500" replaces an
        // argument of "100".
        String set_appid = XDHelper.getThirdParty(ctx, "txwysdk_config_appid");
        String set_fuid = XDHelper.getThirdParty(ctx, "txwysdk_config_fuid");

        if (!TextUtils.isEmpty(set_appid)) {
            appId = set_appid;
        }

        if (!TextUtils.isEmpty(set_fuid)) {
            fuid = set_fuid;
        }

        XDHelper.setFirstUsedTime(ctx);

        // A language is chosen only when none is stored yet: the XML default from ConfigInfoUtil
        // if it is non-empty, otherwise CometUtility.defaultLocale. A language saved by an earlier
        // run is never replaced here.
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        if (TextUtils.isEmpty(language)) {
            LogUtil.d(TAG, "language is empty");
            String defaultLanguage = ConfigInfoUtil.getConfigDefaultLanguage(ctx);
            LogUtil.d(TAG, "xml default language is" + defaultLanguage);
            if (!TextUtils.isEmpty(defaultLanguage)) {
                CometUtility.setLanguage(ctx, defaultLanguage);
            } else {
                CometUtility.setLanguage(ctx, CometUtility.defaultLocale);
            }
        }

        // runOnUiThread runs the check at once if setAppInfo is already on the UI thread, before
        // saveInit below has stored this run's APPID. Otherwise the check is queued and runs
        // later.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLogUtilClip(ctx);
            }
        });

        LogUtil.d(TAG, "sdk date:" + SDK_Ver);
        LogUtil.d(TAG, "sdk appid:" + appId);
        // mBaseAct and the SP keys from saveInit are set before the background thread starts,
        // because init on that thread reads APPID, FUID and DEVICEID from SP.
        mBaseAct = ctx;
        saveInit(ctx, appId, AppKey, fuid);

        // Overwrites the FACKBOOK_APP_ID that saveInit just took from the string resource, even
        // when this lookup is empty. signWithFb sends whichever value was written last, which is
        // this one.
        SP.putString(ctx, Constants.FACKBOOK_APP_ID, XDHelper.getThirdParty(ctx, "facebook_app_id"));
        // Every startup clears IS_SIGN, so getPassportInfo returns null until loginCallback sets
        // it again after a fresh or reused sign-in.
        SP.putBoolean(ctx, Constants.IS_SIGN, false);

        LogUtil.d(TAG, "IS_SIGN_SET:" + SP.getBoolean(ctx, Constants.IS_SIGN, false));

        // AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main
        // thread, so the lookup and the following init run on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The id is fetched only while ADVERTISING_ID is empty; once stored, it is
                    // reused on later launches. The three Play services exceptions are only
                    // printed.
                    if (SP.getString(ctx, Constants.ADVERTISING_ID, "").length() == 0) {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());
                        if (adInfo != null) {
                            LogUtil.d(TAG, "adInfo.getId(): " + adInfo.getId());
                            SP.putString(ctx, Constants.ADVERTISING_ID, adInfo.getId());
                        } else {
                            LogUtil.e(TAG, "Warning：AdvertisingIdClient.Info getId is null !!!!!!");
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

                // init runs whether the lookup succeeded or threw one of the three caught
                // exceptions; any other exception ends the thread before init is reached.
                init(ctx);
            }
        }).start();

        LogUtil.d(TAG, "Facebook Hash Key:" + CometUtility.getHashKey(ctx));

        // Twitter support is set up only when the configured login choice equals "twitter"; the
        // Facebook onCreate below runs in every case.
        if (TextUtils.equals(XDHelper.getFacebookOrTwitter(ctx,"txwy_login_facebook_or_twitter"),"twitter")){
            TwitterHelper.getInstance().initialize(ctx);
        }

        FacebookHelper.model().onCreate(ctx);
        ThirdParty.startUp(ctx,fuid);

        // Catching Throwable rather than Exception also contains Errors such as linkage failures,
        // so setAppInfo still finishes with only a log line.
        try {
            initCafeSdk(ctx);
        } catch (Throwable throwable) {
            LogUtil.d(TAG,"cafe exception :" + throwable.toString());
        }

        CustomDeviceIdHelper.saveCustomDeviceId(ctx);
        LogUtil.d(TAG, "setAppInfo over");
    }

    /**
     * Turns on LogUtil output for the rest of the process when the clipboard holds a fixed phrase
     * or the stored APPID is one of two listed ids; nothing here turns it off again. When run
     * inline from setAppInfo, it sees the APPID stored by an earlier launch.
     */
    private void initLogUtilClip(Activity ctx) {
        String appid = SP.getString(ctx, Constants.APPID, "");
        if (TextUtils.equals(Utils.getClipboardContent(ctx),"X.D.G Chicken Dinner")
                || TextUtils.equals(appid,"10000000")
                || TextUtils.equals(appid,"32204")) {
            LogUtil.isOutLog = true;
            LogUtil.d(TAG, "输出日志");
        }
    }

    public static void initCafeSdk(Activity ctx) {
    }

    public void userControllerGlink() {
    }

    //截取屏幕
    private static String screenshot(Activity activity) {
        // Copies the root view's drawing cache into a JPEG at quality 100 in the app's private
        // files directory, with a name like screenshot1571300000000.jpeg. It returns the file path
        // once the file is created, or an empty string if creating it throws.
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap screenshot = view.getDrawingCache(true);

        String filename = "screenshot" + System.currentTimeMillis() + ".jpeg";
        String fileUri = "";
        try {
            File f = new File(activity.getFilesDir(), filename);
            f.createNewFile();
            fileUri = f.getPath();
            OutputStream outStream = new FileOutputStream(f);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            LogUtil.d(TAG, "发生错误：");
            e.printStackTrace();
        }

        // The drawing cache is turned off again after the write, whether or not the write
        // succeeded.
        view.setDrawingCacheEnabled(false);
        return fileUri;
    }

    /**
     * Stores the delegate in CometOptions for loginCallback. It then either reuses the saved
     * session, or opens XDWayLoginActivity with request code 1, autologin "true" and the
     * reviewMode flag. That launch happens at once, or after 3000 ms when Utils.isNeedDeplayed
     * says so.
     */
    public void showSignIn(final Activity ctx, SDKTxwyPassport.SignInDelegete delegete, final boolean reviewMode) {
        mBaseAct = ctx;
        String sid = SP.getString(ctx, Constants.SID, "");
        String msg = SP.getString(ctx, Constants.LOGIN_MSG, "");
        CometOptions.m_signin_delegete = delegete;

        LogUtil.d(TAG, "sdk IS_SIGN_SHOW:" + SP.getBoolean(ctx, Constants.IS_SIGN, false));

        if (!Utils.isNeedTerms(ctx) && !TextUtils.isEmpty(sid)) {
            // A saved session is reused only when no terms must be shown, SID is non-empty, and
            // the last sign-in (TIMESTAMP, saved by saveSP) is at most 84600 seconds old. Example:
            // now 1,000,000 and stored 950,000 give 50,000, so the stored LOGIN_MSG is toasted and
            // loginCallback runs without any request. TIMESTAMP defaults to 100 when absent.
            Long nowData = System.currentTimeMillis() / 1000;
            Long spaceData = nowData - SP.getLong(ctx, Constants.TIMESTAMP, 100);
            if (spaceData <= 84600) {
                XDHelper.showToast(ctx, msg);
                model().loginCallback(ctx);
                return;
            }
        }

        // 判断是否需要延时登录 loading
        if (Utils.isNeedDeplayed(ctx)) {
            LogUtil.d(TAG, "延时登录页面3秒");
            // The flag stops another showSignIn during the 3000 ms wait from scheduling a second
            // launch. It is set after postDelayed and cleared inside the runnable, so one login
            // Activity is started per wait.
            if (!isDeplayedOpenLoginView) {
                // new Handler() binds to the calling thread's Looper, so this branch needs a
                // caller on a thread that has one, normally the UI thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isDeplayedOpenLoginView = false;
                        // Resets requesting_init, which init sets to true after sending its
                        // request.
                        SP.putBoolean(ctx, "requesting_init", false);
                        Intent intent = new Intent(ctx, XDWayLoginActivity.class);
                        intent.putExtra("autologin", "true");
                        intent.putExtra("reviewMode", reviewMode);
                        ctx.startActivityForResult(intent, 1);
                    }
                }, 3000);
                isDeplayedOpenLoginView = true;
            } else {
                LogUtil.d(TAG, "延时跳转等待中....");
            }
        } else {
            LogUtil.d(TAG, "跳转登录页面");
            Intent intent = new Intent(ctx, XDWayLoginActivity.class);
            intent.putExtra("autologin", "true");
            intent.putExtra("reviewMode", reviewMode);
            ctx.startActivityForResult(intent, 1);
        }
    }

    private boolean isDeplayedOpenLoginView = false;

    /**
     * Signs in with a caller-supplied token at the speciallogin path, with no loading dialog. The
     * reply reaches processSignin with an empty inType, so a ret of 8898 calls autoSigninAgain
     * with a value that matches no case.
     */
    public void testTokenSignin(final Activity ctx, String testToken) {
        LogUtil.d(TAG, "testTokenSignin");

        String m_appid = SP.getString(ctx, Constants.APPID, "");
        String m_fuid = SP.getString(ctx, Constants.FUID, "");
        String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
        final long timestamp = System.currentTimeMillis() / 1000;

        Map<String, Object> postParms = new HashMap<>();
        postParms.put("appid", CometUtility.urlencode(m_appid));
        postParms.put("ver", CometOptions.version);
        postParms.put("time", timestamp);
        postParms.put("token", CometUtility.urlencode(testToken));
        postParms.put("fuid", CometUtility.urlencode(m_fuid));
        postParms.put("device_id", CometUtility.urlencode(dev_id));
        postParms.put("binding", "1");

        String url = String.format(Locale.CHINESE, "https://%s/%s/speciallogin",
                CometOptions.getHost(ctx), CometOptions.getApi(ctx));

        HttpUrlConnectioHelper.doPostQueue(ctx, url, new HttpCallbackModelListener() {

            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, timestamp, "", "");
                }

            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithGuest Exception e: " + e.toString());
                showNetworkFailTip(ctx);
            }
        }, postParms, "");
    }

    /**
     * Re-authenticates a known uid and token at the auth path behind a loading dialog. inType is
     * passed through so processSignin can give it to autoSigninAgain when the server answers 8898.
     * The dialog may be null when ctx is finishing, which dismissDialog tolerates.
     */
    public void autoSignin(final Activity ctx, final String inType, int uid, String token) {
        LogUtil.d(TAG, "autoSignin");
        final Dialog mDialog = showDialog(ctx);

        String m_appid = SP.getString(ctx, Constants.APPID, "");
        String m_fuid = SP.getString(ctx, Constants.FUID, "");
        String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
        final long timestamp = System.currentTimeMillis() / 1000;

        Map postParms = new HashMap<>();
        postParms.put("appid", CometUtility.urlencode(m_appid));
        postParms.put("ver", CometOptions.version);
        postParms.put("time", timestamp);
        postParms.put("uid", uid);
        postParms.put("token", CometUtility.urlencode(token));
        postParms.put("fuid", CometUtility.urlencode(m_fuid));
        postParms.put("device_id", CometUtility.urlencode(dev_id));
        postParms.put("binding", 1);

        String url = String.format(Locale.CHINESE, "https://%s/%s/auth",
                CometOptions.getHost(ctx), CometOptions.getApi(ctx));

        HttpUrlConnectioHelper.doPostQueue(ctx, url, new HttpCallbackModelListener() {

            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, timestamp, inType, "");
                }
                dismissDialog(ctx, mDialog);

            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithGuest Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParms, "");
    }

    /**
     * Retries sign-in by the route named in inType after the server reports 8898; unknown values
     * do nothing. inType must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public void autoSigninAgain(Activity ctx, String inType) {

        switch (inType) {
            case "guest":
                model().signWithGuest(ctx, "", "1");
                break;
            case "google":
                GoogleHelper.getUsername(ctx);
                break;
            case "facebook":
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(ctx);
                break;
            case "twitter":
                TwitterHelper.getInstance().login(ctx);
                break;
            case "txwy":
                // Replays the stored account only if CometUtility.verifyPassword accepts it;
                // otherwise control falls through to the phone-number case below.
                boolean passwordOk = CometUtility.verifyPassword(ctx);
                if (passwordOk) {
                    String username = SP.getString(ctx, Constants.LOGIN_UNAME, "");
                    String password = SP.getString(ctx, Constants.LOGIN_PASSWORD_TEXT, "");
                    // A stored password shorter than 32 characters (the length of an MD5 hex
                    // string) is treated as plain text and hashed as md5(appid + password). For
                    // appid "100" and password "abc", the hash input is "100abc". A missing appid
                    // ends the retry.
                    if (!TextUtils.isEmpty(password) && password.length() < 32) {
                        String appid = SP.getString(ctx, Constants.APPID, "");
                        if (TextUtils.isEmpty(appid))
                            return;
                        password = CometUtility.md5(appid + password);
                    }

                    // Either value missing ends the method here; these returns leave the switch
                    // without reaching the phone-number case.
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                        return;
                    }
                    model().signIn(ctx, username, password, "", "", 0, "1");
                    break;
                }
                // 密码校验未通过时继续走手机号登录
            case "phonenumber":
                // The phone-number page needs a FragmentActivity; other Activity types get no
                // retry.
                if (ctx instanceof FragmentActivity) {
                    CometUtility.openPhoneNumberHtml((FragmentActivity) ctx);
                }
                break;
        }
    }

    /**
     * 用户登录
     *
     * @param ctx
     * @param username
     * @param md5Password
     * @param autologin
     */
    public void signIn(final Activity ctx, final String username, final String md5Password, String verifycode, String captcha, int captcha_identifier, final String autologin) {
        // Password sign-in. A username that starts with "@" is sent without that character, shows
        // no loading dialog and skips the wegames branch: "@alice" goes to the txwy signin path as
        // "alice". captcha is added only when verifycode is non-empty, and verifycode must be
        // non-null.
        LogUtil.d(TAG, "signIn");

        // The dialog is created in every case but shown only for names without a leading "@".
        // dismissDialog checks isShowing, so closing a dialog that was never shown does nothing.
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx,
                "MSG_LOADING", "string")));
        if (username.indexOf("@") != 0)
            mDialog.show();

        // The hash is stored before the request, so it stays in LOGIN_PASSWORD_TEXT even when
        // sign-in fails. autoSigninAgain reads it back, and clearSP removes it.
        SP.putString(ctx, Constants.LOGIN_PASSWORD_TEXT, md5Password);

        if (ThirdParty.isPlatform(ctx, "wegames") && username.indexOf("@") != 0) {
            LogUtil.d(TAG, "signIn with wegame");
            // The wegames path receives the dialog already shown above and closes it itself.
            signWithWegames(ctx, username, md5Password, mDialog);
        } else {
            LogUtil.d(TAG, "signIn with txwy");
            String m_appid = SP.getString(ctx, Constants.APPID, "");
            String m_fuid = SP.getString(ctx, Constants.FUID, "");
            String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
            final long timestamp = System.currentTimeMillis() / 1000;
            // Empty unless the Firebase option is enabled; see getFirebaseToken.
            String firebaseToken = getFirebaseToken(ctx);

            Map<String, Object> postParms = new HashMap<>();
            postParms.put("appid", CometUtility.urlencode(m_appid));
            postParms.put("ver", CometOptions.version);
            postParms.put("time", timestamp);
            postParms.put("username", CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1, username.length()) : username));
            postParms.put("password", CometUtility.urlencode(md5Password));
            postParms.put("fuid", CometUtility.urlencode(m_fuid));
            postParms.put("device_id", CometUtility.urlencode(dev_id));
            postParms.put("binding", 1);
            postParms.put("autologin", CometUtility.urlencode(autologin));
            postParms.put("device_token", CometUtility.urlencode(firebaseToken));
            if (!verifycode.isEmpty())
                postParms.put("captcha", verifycode);

            String url = String.format(Locale.CHINESE, "https://%s/%s/signin", CometOptions.getHost(ctx), CometOptions.getApi(ctx));

            HttpUrlConnectioHelper.doPostQueue(ctx, url, new HttpCallbackModelListener() {
                @Override
                public void onFinish(Object response) {
                    if (response != null && response instanceof JSONObject) {
                        m_obj.processSignin(ctx, (JSONObject) response, timestamp, "txwy", "");
                    }
                    dismissDialog(ctx, mDialog);
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.e(TAG, "signIn-txwy Exception e: " + e.toString());
                    showNetworkFailTip(ctx);
                    dismissDialog(ctx, mDialog);
                }
            }, postParms, "");
        }
    }

    /**
     * 手机号登录
     *
     * @param ctx
     * @param phoneNumber
     * @param code
     */
    public void signInWithPhoneNumber(final Activity ctx, String phoneNumber, String code) {
        // Phone-number sign-in: posts the number and code to the phonelogin path. Because inType
        // is "phonenumber", a successful reply carrying a phone field lets saveSP store
        // PHONENUMBER.
        final Dialog mDialog = showDialog(ctx);

        String m_appid = SP.getString(ctx, Constants.APPID, "");
        String m_fuid = SP.getString(ctx, Constants.FUID, "");
        String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
        final long timestamp = System.currentTimeMillis() / 1000;

        Map<String, Object> postParmas = new HashMap<String, Object>();
        postParmas.put("appid", CometUtility.urlencode(m_appid));
        postParmas.put("ver", CometOptions.version);
        postParmas.put("time", timestamp);
        postParmas.put("num", CometUtility.urlencode(phoneNumber));
        postParmas.put("code", CometUtility.urlencode(code));
        postParmas.put("fuid", CometUtility.urlencode(m_fuid));
        postParmas.put("device_id", CometUtility.urlencode(dev_id));
        postParmas.put("binding", 1);

        String url = String.format(Locale.CHINESE, "https://%s/%s/phonelogin",
                CometOptions.getHost(ctx), CometOptions.getApi(ctx));

        HttpUrlConnectioHelper.doPostQueue(ctx, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, timestamp, "phonenumber", "");
                }
                dismissDialog(ctx, mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signInWithPhoneNumber Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParmas, "");
    }

    /**
     * 新动登录
     *
     * @param ctx
     * @param openid
     * @param username
     */
    public void xinDong(final Activity ctx, final String openid, String username) {
        // Exchanges an openid and username at the fixed api2/xindong path, which ignores
        // CometOptions.getApi, using doPost rather than doPostQueue. uid is sent as an empty
        // string. On success, saveSP stores openid as XD_OPENID and copies xd_uname into
        // LOGIN_UNAME and LAST_LOGIN_NAME.
        final Dialog mDialog = showDialog(ctx);

        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        final long timestamp = System.currentTimeMillis() / 1000;
        String uid = "";

        Map<String, Object> postParmas = new HashMap<>();
        postParmas.put("appid", CometUtility.urlencode(appid));
        postParmas.put("ver", CometOptions.version);
        postParmas.put("time", timestamp);
        postParmas.put("fuid", CometUtility.urlencode(fuid));
        postParmas.put("device_id", CometUtility.urlencode(device_id));
        postParmas.put("uid", uid);
        postParmas.put("openid", CometUtility.urlencode(openid));
        postParmas.put("username", CometUtility.urlencode(username));
        postParmas.put("binding", 1);

        String url = String.format(Locale.CHINESE, "https://%s/api2/xindong?", CometOptions.getHost(ctx));

        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, timestamp, "xindong", openid);
                }
                dismissDialog(ctx, mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signInWithPhoneNumber Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParmas, "");
    }

    /**
     * 帐号注册
     *
     * @param ctx
     * @param username
     * @param password
     * @param captcha
     * @param confirm
     */
    public void registSubmit(final Activity ctx, String username, String password, String captcha, String confirm) {
        // The dialog follows the same "@" rule as signIn, but the platform check ignores it, so on
        // wegames even "@name" goes to registWegames, which strips the "@" itself. On the txwy
        // branch, a successful reg reply is handled by processSignin as a txwy sign-in, so
        // registering also signs the user in.
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx,
                "MSG_LOADING", "string")));
        if (username.indexOf("@") != 0)
            mDialog.show();

        if (ThirdParty.isPlatform(ctx, "wegames")) {
            LogUtil.d(TAG, "registSubmit -- wegame");
            registWegames(ctx, username, password, mDialog);
        } else {
            LogUtil.d(TAG, "registSubmit -- txwy");
            String m_appid = SP.getString(ctx, Constants.APPID, "");
            String m_fuid = SP.getString(ctx, Constants.FUID, "");
            String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
            final long timestamp = System.currentTimeMillis() / 1000;

            Map<String, Object> postParams = new HashMap<>();
            postParams.put("appid", CometUtility.urlencode(m_appid));
            postParams.put("ver", CometOptions.version);
            postParams.put("time", timestamp);
            postParams.put("username", CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1, username.length()) : username));
            postParams.put("password", CometUtility.urlencode(password));
            postParams.put("fuid", CometUtility.urlencode(m_fuid));
            postParams.put("device_id", CometUtility.urlencode(dev_id));
            postParams.put("binding", 1);
            if (!captcha.isEmpty())
                postParams.put("captcha", captcha);

            String url = String.format(Locale.CHINESE, "https://%s/%s/reg", CometOptions.getHost(ctx), CometOptions.getApi(ctx));

            HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {
                @Override
                public void onFinish(Object response) {
                    if (null != response && response instanceof JSONObject) {
                        m_obj.processSignin(ctx, (JSONObject) response, timestamp, "txwy", "");
                    }
                    dismissDialog(ctx, mDialog);
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.e(TAG, "registSubmit-txwy--onError-> Exception e: " + e.toString());
                    showNetworkFailTip(ctx);
                    dismissDialog(ctx, mDialog);
                }
            }, postParams, "");
        }
    }

    /**
     * WeGames 帐号注册
     *
     * @param ctx
     * @param username
     * @param password
     * @param mDialog
     */
    private void registWegames(final Activity ctx, String username, String password, final Dialog mDialog) {
        // Registers with the wegames API using md5 of the URL-encoded password. On status 1,
        // parseWegamesRegisted logs in with the returned username and that same hash through
        // signWithWegames. signWithWegames opens its own dialog because it receives null; this
        // registration dialog closes after that call returns.
        LogUtil.d(TAG, "CometPassport-->registWegames");
        final long timestamp = System.currentTimeMillis() / 1000;
        final String md5Password = CometUtility.md5(CometUtility.urlencode(password));

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("wg_game_code", CometOptions.getWegamesGameCode(ctx));
        postParams.put("wg_method", "user.register");
        postParams.put("wg_password", md5Password);
        postParams.put("wg_time", timestamp);
        postParams.put("wg_username", CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1, username.length()) : username));

        String url = String.format(Locale.CHINESE, "https://api.wegames.com.tw/api/");

        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {

            @Override
            public void onFinish(Object response) {
                if (null != response && response instanceof JSONObject) {
                    m_obj.parseWegamesRegisted(ctx, (JSONObject) response, md5Password);
                }
                dismissDialog(ctx, mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "registWegames-wegames--onError-> Exception e: " + e.toString());
                dismissDialog(ctx, mDialog);
            }
        }, postParams, HttpUrlConnectioHelper.TYPE_WEGAMES);
    }

    /**
     * wegame 登录
     *
     * @param ctx
     * @param username
     * @param md5Passport
     * @param mDialog
     */
    public void signWithWegames(final Activity ctx, final String username, final String md5Passport, Dialog mDialog) {
        // Logs in to the wegames API with an already hashed password. On status 1, it passes
        // platform_uid to wegamesPassport, which turns it into a session. A null dialog is
        // replaced by a new one; either way it is shown and handed on.
        LogUtil.d(TAG, "CometPassport-->signWithWegames");
        if (null == mDialog) {
            mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx,
                    "MSG_LOADING", "string")));
        }
        if (!mDialog.isShowing())
            mDialog.show();
        final long timestamp = System.currentTimeMillis() / 1000;
        final Dialog finalMDialog = mDialog;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("wg_game_code", CometOptions.getWegamesGameCode(ctx));
        postParams.put("wg_method", "user.login");
        postParams.put("wg_password", md5Passport);
        postParams.put("wg_time", timestamp);
        postParams.put("wg_username", username);

        String url = String.format(Locale.CHINESE, "https://api.wegames.com.tw/api/");

        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {

            @Override
            public void onFinish(Object response) {
                if (null != response && response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    try {
                        int status = json.getInt("status");
                        String msg = json.get("msg").toString();

                        if (status == 1) {
                            JSONObject obj = json.getJSONObject("data");
                            String platform_uid = obj.get("platform_uid").toString();
                            obj.get("existThisGame").toString();
                            // On success the dialog is not closed here: wegamesPassport receives
                            // it, finds it already showing and closes it when its own request
                            // finishes.
                            wegamesPassport(ctx, platform_uid, username, "", finalMDialog);
                        }

                        // Any status other than 1 needs an errcode field; if it is missing, the
                        // JSONException branch shows the network toast and closes the dialog.
                        if (status != 1) {
                            int errcode = json.getInt("errcode");
                            LogUtil.d(TAG, "parseWegamesSign --errcode:" + errcode);
                            XDHelper.showToast(ctx, msg);
                            dismissDialog(ctx, finalMDialog);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showNetworkFailTip(ctx);
                        dismissDialog(ctx, finalMDialog);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.d(TAG, "signWithWegames Exception :" + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, finalMDialog);
            }
        }, postParams, HttpUrlConnectioHelper.TYPE_WEGAMES);
    }

    /**
     * WeGames 通行证登录
     *
     * @param ctx
     * @param openid
     * @param userName
     * @param type
     * @param mDialog
     */
    public void wegamesPassport(final Activity ctx, final String openid, final String userName, final String type, Dialog mDialog) {
        // Second step of the wegames sign-ins shown here. It sends the platform openid, the
        // username (empty for third-party logins) and type (empty for password logins, otherwise
        // the third-party source) to api2/wegames. processSignin gets openid as third_id, but
        // saveSP stores third_id only for google, facebook, twitter and xindong.
        LogUtil.d(TAG, "CometPassport-->wegamesPassport");
        if (null == mDialog) {
            mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(getIdentifier(ctx,
                    "MSG_LOADING", "string")));
        }
        // A dialog handed over from signWithWegames or wegameThirdPassport is already showing, so
        // it is not shown twice.
        if (!mDialog.isShowing())
            mDialog.show();

        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        final long timestamp = System.currentTimeMillis() / 1000;
        String uid = "";

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", timestamp);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("uid", uid);
        postParams.put("openid", CometUtility.urlencode(openid));
        postParams.put("username", CometUtility.urlencode(userName));
        postParams.put("binding", 1);
        postParams.put("type", CometUtility.urlencode(type));

        String url = String.format(Locale.CHINESE, "https://%s/api2/wegames?", CometOptions.getHost(ctx));

        final Dialog finalMDialog = mDialog;
        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {

            @Override
            public void onFinish(Object response) {

                if (null != response && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, timestamp, "wegames", openid);
                }
                dismissDialog(ctx, finalMDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "wegamesPassport--onError-> Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, finalMDialog);
            }
        }, postParams, "");
    }

    /**
     * 第三方登录 -- Wegames
     *
     * @param ctx
     * @param thirdSource
     */
    public void wegameThirdPassport(final Activity ctx, final String thirdSource) {
        // Maps a Facebook or Google identity already stored in SP to a wegames platform_uid. For
        // "facebook" the unique id is FACEBOOK_TOKEN_FOR_BUSINESS and the open id is FACEBOOK_ID;
        // for "google" they are EMAIL and GOOGLE_OPENID. Any other source sends both empty.
        final Dialog mDialog = showDialog(ctx);
        LogUtil.d(TAG, "CometPassport-->wegameThirdPassport");
        long timestamp = System.currentTimeMillis() / 1000;
        String uniqueId = "";
        String openId = "";
        if (TextUtils.equals(thirdSource, "facebook")) {
            uniqueId = SP.getString(ctx, Constants.FACEBOOK_TOKEN_FOR_BUSINESS, "");
            openId = SP.getString(ctx, Constants.FACEBOOK_ID, "");
        }
        if (TextUtils.equals(thirdSource, "google")) {
            uniqueId = SP.getString(ctx, Constants.EMAIL, "");
            openId = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
        }

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("wg_game_code", CometOptions.getWegamesGameCode(ctx));
        postParams.put("wg_method", "user.third");
        postParams.put("wg_open_id", openId);
        postParams.put("wg_source", thirdSource);
        postParams.put("wg_time", timestamp);
        postParams.put("wg_unique_id", uniqueId);
        postParams.put("wg_version", 1);

        String url = String.format(Locale.CHINESE, "https://api.wegames.com.tw/api/");

        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {

            @Override
            public void onFinish(Object response) {
                if (null != response && response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    try {
                        int status = json.getInt("status");
                        // On status 1 the same loading dialog continues into wegamesPassport, with
                        // thirdSource as type and no username.
                        if (status == 1) {
                            JSONObject obj = json.getJSONObject("data");
                            String platform_uid = obj.get("platform_uid").toString();
                            wegamesPassport(ctx, platform_uid, "", thirdSource, mDialog);
                        }

                        if (status != 1) {
                            int errcode = json.getInt("errcode");
                            LogUtil.d(TAG, "parseWegamesSign --errcode:" + errcode);
                            XDHelper.showToast(ctx, json.get("msg").toString());
                            dismissDialog(ctx, mDialog);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showNetworkFailTip(ctx);
                        dismissDialog(ctx, mDialog);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "wegameThirdPassport Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParams, HttpUrlConnectioHelper.TYPE_WEGAMES);
    }

    /**
     * 游客登录
     *
     * @param ctx
     * @param verifyCode
     * @param autologin
     */
    public void signWithGuest(final Activity ctx, String verifyCode, String autologin) {
        // Guest sign-in at the guest path. It sends the stored UID (0 when none) and a captcha
        // only when verifyCode is non-empty; verifyCode must be non-null. An empty ret in the
        // reply makes processSignin set IS_ALERT_GUEST_LOGIN.
        final Dialog mDialog = showDialog(ctx);

        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");
        String firebaseToken = getFirebaseToken(ctx);
        final long timestamp = System.currentTimeMillis() / 1000;

        int uid = SP.getInt(ctx, Constants.UID, 0);

        Map postParms = new HashMap<>();
        postParms.put("appid", CometUtility.urlencode(appid));
        postParms.put("ver", CometOptions.version);
        postParms.put("time", timestamp);
        postParms.put("fuid", CometUtility.urlencode(fuid));
        postParms.put("device_id", CometUtility.urlencode(device_id));
        postParms.put("uid", uid);
        postParms.put("autologin", CometUtility.urlencode(autologin));
        postParms.put("device_token", CometUtility.urlencode(firebaseToken));

        if (!verifyCode.isEmpty())
            postParms.put("captcha", verifyCode);

        LogUtil.d(TAG, "signWithGuest:PostParms : " + postParms.toString());

        String url = String.format(Locale.CHINESE, "https://%s/%s/guest", CometOptions.getHost(ctx), CometOptions.getApi(ctx));

        HttpUrlConnectioHelper.doPostQueue(ctx, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                LogUtil.d(TAG, "signWithGuest--onFinish : " + response);
                if (response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, timestamp, "guest", "");
                }
                dismissDialog(ctx, mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithGuest Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParms, "");
    }

    /**
     * 根据设备 id 登录游客登录
     *
     * @param ctx
     */
    public void signWithDevice(final Activity ctx) {
        // Signs in by device at the fixed api2/device path, with type "txwy" and the stored UID.
        // The reply is processed as a txwy sign-in, so saveSP also records LOGIN_UNAME and
        // LOGIN_PASSWORD when it carries username and sid.
        final Dialog mDialog = showDialog(ctx);

        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        final long timestamp = System.currentTimeMillis() / 1000;

        int uid = SP.getInt(ctx, Constants.UID, 0);

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", timestamp);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(device_id));
        postParams.put("uid", uid);
        postParams.put("type", CometUtility.urlencode("txwy"));

        String url = String.format(Locale.CHINESE, "https://%s/api2/device", CometOptions.getHost(ctx));

        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {

            @Override
            public void onFinish(Object response) {

                if (null != response && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, timestamp, "txwy", "");
                }
                dismissDialog(ctx, mDialog);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithDevice Exception e: " + e.toString());
                showNetworkFailTip(ctx);
                dismissDialog(ctx, mDialog);
            }
        }, postParams, "");
    }

    /**
     * Google sign-in. On the wegames platform it defers to wegameThirdPassport, which reads the
     * email and id already in SP and ignores mEmail. Otherwise it posts the Google id, email, id
     * token and LOGIN_TYPE (as isguest), with no loading dialog.
     */
    public void signWithGoogle(final Activity ctx, String mEmail) {
        LogUtil.d(TAG, "signWithGoogle");

        if (ThirdParty.isPlatform(ctx, "wegames")) {
            wegameThirdPassport(ctx, "google");
        } else {

            String googleId = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
            String appid = SP.getString(ctx, Constants.APPID, "");
            String fuid = SP.getString(ctx, Constants.FUID, "");
            String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
            String is_guest = SP.getString(ctx, Constants.LOGIN_TYPE, "");
            String firebaseToken = getFirebaseToken(ctx);
            String googleIdToken = SP.getString(ctx, Constants.GOOGLE_ID_TOKEN, "");
            final long timestamp = System.currentTimeMillis() / 1000;

            Map<String, Object> postParams = new HashMap<>();
            postParams.put("id", CometUtility.urlencode(googleId));
            postParams.put("appid", CometUtility.urlencode(appid));
            postParams.put("ver", CometOptions.version);
            postParams.put("time", timestamp);
            postParams.put("email", CometUtility.urlencode(mEmail));
            postParams.put("fuid", CometUtility.urlencode(fuid));
            postParams.put("device_id", CometUtility.urlencode(dev_id));
            postParams.put("binding", 1);
            postParams.put("isguest", CometUtility.urlencode(is_guest));
            postParams.put("device_token", CometUtility.urlencode(firebaseToken));
            postParams.put("idToken", CometUtility.urlencode(googleIdToken));

            // GoogleHelper.getGoogleApi supplies a format string that must take the host and the
            // API path as two %s values, in that order.
            String url = String.format(Locale.CHINESE, GoogleHelper.getGoogleApi(ctx), CometOptions.getHost(ctx), CometOptions.getApi(ctx));

            HttpUrlConnectioHelper.doPostQueue(ctx, url, new HttpCallbackModelListener() {
                @Override
                public void onFinish(Object response) {
                    if (response != null && response instanceof JSONObject) {
                        // mEmail becomes third_id, so on success saveSP writes it to EMAIL, where
                        // wegameThirdPassport later reads it.
                        m_obj.processSignin(ctx, (JSONObject) response, timestamp, "google", mEmail);
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.e(TAG, "signWithGoogle Exception e: " + e.toString());
                    showNetworkFailTip(ctx);
                }
            }, postParams, "");
        }
    }

    /**
     * 推特登录
     *
     * @param ctx
     * @param twitterId
     */
    public void signWithTwitter(final Activity ctx, final String twitterId) {
        // Twitter sign-in at the twitter path, with no loading dialog. On success, saveSP stores
        // twitterId as TWITTER_ID.
        String appid = SP.getString(ctx, Constants.APPID, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
        String firebaseToken = getFirebaseToken(ctx);
        final long timestamp = System.currentTimeMillis() / 1000;

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("id", CometUtility.urlencode(twitterId));
        postParams.put("appid", CometUtility.urlencode(appid));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", timestamp);
        postParams.put("fuid", CometUtility.urlencode(fuid));
        postParams.put("device_id", CometUtility.urlencode(dev_id));
        postParams.put("binding", 1);
        postParams.put("device_token", CometUtility.urlencode(firebaseToken));

        String url = String.format(Locale.CHINESE, "https://%s/%s/twitter?", CometOptions.getHost(ctx), CometOptions.getApi(ctx));

        HttpUrlConnectioHelper.doPostQueue(ctx, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    m_obj.processSignin(ctx, (JSONObject) response, timestamp, "twitter", twitterId);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "signWithTwitter Exception e: " + e.toString());
                showNetworkFailTip(ctx);
            }
        }, postParams, "");
    }

    /**
     * Facebook sign-in. On the wegames platform, the ids already in SP are used instead of id and
     * accesstoken. Otherwise fbappid comes from FACKBOOK_APP_ID as last written by setAppInfo, and
     * on success id is stored as FACEBOOK_ID.
     */
    public void signWithFb(final Activity ctx, final String id, final String accesstoken) {

        if (ThirdParty.isPlatform(ctx, "wegames")) {
            model().wegameThirdPassport(ctx, "facebook");
        } else {

            String m_fackbook_app_id = SP.getString(ctx, Constants.FACKBOOK_APP_ID, "");
            String appid = SP.getString(ctx, Constants.APPID, "");
            String fuid = SP.getString(ctx, Constants.FUID, "");
            String device_id = SP.getString(ctx, Constants.DEVICEID, "");
            String firebaseToken = getFirebaseToken(ctx);
            final long timestamp = System.currentTimeMillis() / 1000;

            Map<String, Object> postParams = new HashMap<>();
            postParams.put("appid", CometUtility.urlencode(appid));
            postParams.put("ver", CometOptions.version);
            postParams.put("time", timestamp);
            postParams.put("fbid", CometUtility.urlencode(id));
            postParams.put("fuid", CometUtility.urlencode(fuid));
            postParams.put("device_id", CometUtility.urlencode(device_id));
            postParams.put("binding", 1);
            postParams.put("accesstoken", CometUtility.urlencode(accesstoken));
            postParams.put("fbappid", CometUtility.urlencode(m_fackbook_app_id));
            postParams.put("device_token", CometUtility.urlencode(firebaseToken));
            String url = String.format(Locale.CHINESE, "https://%s/%s/fb", CometOptions.getHost(ctx), CometOptions.getApi(ctx));

            HttpUrlConnectioHelper.doPostQueue(ctx, url, new HttpCallbackModelListener() {

                @Override
                public void onFinish(Object response) {
                    if (response != null && response instanceof JSONObject) {
                        m_obj.processSignin(ctx, (JSONObject) response, timestamp, "facebook", id);
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.e(TAG, "signWithFb Exception e: " + e.toString());
                    showNetworkFailTip(ctx);
                }
            }, postParams, "");
        }
    }

    /**
     * @param ctx
     * @param svrId    进入支付界面服务器id
     * @param golds    不使用
     * @param totalfee 不使用
     * @param mark     自定义
     * @param delegete 支付回调
     */
    public void thirdPay(final FragmentActivity ctx, String svrId, Integer golds, Double totalfee, String mark, Integer level, SDKTxwyPassport.PaymentListener delegete) {
        // Opens the charge page in the SDK web view instead of sending a request. App id, server
        // id, mark, level, language, username, uid and token go into the query string. The
        // listener is kept in CometOptions.m_payment_delegete; with no account stored, uid is 0
        // and the strings are empty.
        String appid = SP.getString(ctx, Constants.APPID, "");
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        int uid = SP.getInt(ctx, Constants.UID, 0);
        String uname = SP.getString(ctx, Constants.USERNAME, "");
        String token = SP.getString(ctx, Constants.TOKEN, "");

        CometOptions.m_payment_delegete = delegete;

        String url = String.format(Locale.CHINESE,
                "https://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d&l=%s&username=%s&passportid=%d&source=sdk&token=%s",
                CometOptions.getThirdPayHost(ctx),
                CometUtility.urlencode(appid),
                CometUtility.urlencode(svrId),
                CometUtility.urlencode(mark),
                level,
                CometUtility.urlencode(language),
                CometUtility.urlencode(uname),
                uid, CometUtility.urlencode(token));

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        CometUtility.webView(ctx, bundle);
    }

    /**
     * Starts binding the current guest account to the third party named by thirdparty. "google"
     * goes through GoogleHelper.geteEmail; "facebook" fetches the Facebook profile first and binds
     * only on success; "twitter" goes through TwitterHelper. Other values do nothing, and null
     * throws.
     */
    public static void guestbinding(final Activity ctx, String thirdparty) {
        LogUtil.d(TAG, "sdk:guestbinding" + thirdparty);
        if (thirdparty.equals("google")) {
            GoogleHelper.geteEmail(ctx);
        } else {
            if (thirdparty.equals("facebook")) {
                FacebookHelper.model().me(ctx, new FacebookHelper.FacebookInviteListener() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success)
                            CometPassport.model().guestbindingwithFB(ctx);
                    }
                });
            }
            if (thirdparty.equals("twitter")){
                TwitterHelper.getInstance().bindTwitter(ctx);
            }
        }
    }

    public void guestbindingwithGoogle(final Activity ctx, String email) {
        // Binds the stored guest UID to a Google account at guestbindgoogle2, using the stored
        // Google id and id token. The device id comes from DeviceHelper directly rather than from
        // SP. Only the reply's msg is toasted: nothing is saved, no signature is checked and
        // errors are only logged.
        String m_appid = SP.getString(ctx, Constants.APPID, "");
        String googleId = SP.getString(ctx, Constants.GOOGLE_OPENID, "");
        String googleIdToken = SP.getString(ctx, Constants.GOOGLE_ID_TOKEN, "");
        String m_fuid = SP.getString(ctx, Constants.FUID, "");
        int m_uid = SP.getInt(ctx, Constants.UID, 0);
        int ver = CometOptions.version;
        long timestamp = System.currentTimeMillis() / 1000;
        String dev_id = DeviceHelper.getDeviceID(ctx);

        Map postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(m_appid));
        postParams.put("ver", ver);
        postParams.put("time", timestamp);
        postParams.put("openid", "" + CometUtility.urlencode(googleId));
        postParams.put("uid", m_uid);
        postParams.put("fuid", CometUtility.urlencode(m_fuid));
        postParams.put("device_id", CometUtility.urlencode(dev_id));
        postParams.put("email", CometUtility.urlencode(email));
        postParams.put("idToken", CometUtility.urlencode(googleIdToken));

        String url = String.format(Locale.CHINESE, "https://%s/%s/guestbindgoogle2", CometOptions.getHost(ctx), CometOptions.getApi(ctx));

        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    try {
                        String msg = ((JSONObject) response).getString("msg");
                        XDHelper.showToast(ctx, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "guestbindingwithGoogle Exception e: " + e.toString());
            }
        }, postParams, "");
    }

    public void guestbindingwithTwitter(final Activity ctx, String twiiterId) {
        // Follows the Google binding above, posting the Twitter id as openid to bindtwitter
        // without email or token.
        String m_appid = SP.getString(ctx, Constants.APPID,"");
        String m_fuid = SP.getString(ctx, Constants.FUID, "");
        int m_uid = SP.getInt(ctx, Constants.UID,0);
        int ver = CometOptions.version;
        long timestamp = System.currentTimeMillis() / 1000;

        String dev_id = DeviceHelper.getDeviceID(ctx);

        Map postParams = new HashMap();
        postParams.put("appid", CometUtility.urlencode(m_appid));
        postParams.put("ver", ver);
        postParams.put("time", timestamp);
        postParams.put("openid", "" + CometUtility.urlencode(twiiterId));
        postParams.put("uid",m_uid);
        postParams.put("fuid", CometUtility.urlencode(m_fuid));
        postParams.put("device_id", CometUtility.urlencode(dev_id));

        String url = String.format(Locale.CHINESE, "https://%s/%s/bindtwitter", CometOptions.getHost(ctx), CometOptions.getApi(ctx));

        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    try {
                        String msg = ((JSONObject) response).getString("msg");
                        XDHelper.showToast(ctx, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "guestbindingwithTwitter Exception e: " + e.toString());
            }
        }, postParams, "");
    }

    //游客绑定Facebook
    public void guestbindingwithFB(final Activity ctx) {

        // Posts FACEBOOK_ID as fid to the guestbinding path; guestbinding reaches this only after
        // FacebookHelper.me reports success.
        String m_appid = SP.getString(ctx, Constants.APPID, "");
        String m_facebook_id = SP.getString(ctx, Constants.FACEBOOK_ID, "");
        String m_fuid = SP.getString(ctx, Constants.FUID, "");
        int m_uid = SP.getInt(ctx, Constants.UID, 0);
        int ver = CometOptions.version;
        long timestamp = System.currentTimeMillis() / 1000;

        String dev_id = DeviceHelper.getDeviceID(ctx);

        Map postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(m_appid));
        postParams.put("ver", ver);
        postParams.put("time", timestamp);
        postParams.put("fid", "" + CometUtility.urlencode(m_facebook_id));
        postParams.put("uid", m_uid);
        postParams.put("fuid", CometUtility.urlencode(m_fuid));
        postParams.put("device_id", CometUtility.urlencode(dev_id));

        String url = String.format(Locale.CHINESE, "https://%s/%s/guestbinding", CometOptions.getHost(ctx), CometOptions.getApi(ctx));

        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    try {
                        String msg = ((JSONObject) response).getString("msg");
                        XDHelper.showToast(ctx, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "guestbindingwithFB Exception e: " + e.toString());
            }
        }, postParams, "");
    }


    /**
     * Bug 反馈
     *
     * @param ctx
     * @param svrId    服务器id
     * @param nickname 昵称
     * @param version  版本
     */
    public void bugReport(final FragmentActivity ctx, final String svrId, final String nickname, final String version) {
        // Builds the signed service-center URL and opens it in the web view; the server id is also
        // saved as SERVER_ID. sig comes from getBugReportSig over server id, nickname, time, app
        // id, uid and username, so these must be the same values sent in the query.
        SP.putString(ctx, Constants.SERVER_ID, svrId);

        final long timestamp = System.currentTimeMillis() / 1000;

        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String uid = "" + SP.getInt(ctx, Constants.UID, 0);
        final String uname = SP.getString(ctx, Constants.USERNAME, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String language = SP.getString(ctx, Constants.LANGUAGE, "");
        final String xd_uname = SP.getString(ctx, Constants.XD_UNAME, "");
        final String xd_uid = "" + SP.getInt(ctx, Constants.XD_UID, 0);
        final String platform_uid = SP.getString(ctx, Constants.WEGAMES_PLATFORM_UID, "");
        final String platform_uname = SP.getString(ctx, Constants.WEGAMES_PLATFORM_USERNAME, "");
        final String token = SP.getString(ctx, Constants.TOKEN, "");

        String appver = String.format(Locale.CHINESE, "%s", CometUtility.getVersion(ctx));
        String buildnumber = String.format(Locale.CHINESE, "%s", CometUtility.getVersionCode(ctx));

        String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, timestamp, appid, uid, uname);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size as width_height, for example 1080_1920; os joins model, release and
        // codename, for example "Pixel 10(REL)".
        String fbl = String.format(Locale.CHINESE, "%d_%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
        String os = String.format(Locale.CHINESE, "%s %s(%s)", android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.CODENAME);
        String cpu = String.format(Locale.CHINESE, "%s", android.os.Build.CPU_ABI);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        String info = "";
        final String deviceID = DeviceHelper.getDeviceID(ctx);
        try {
            // Device details are packed into one pipe-separated string, for example
            // system=ANDROID|fbl=1080_1920|deviceID=...|ver=1.2. If encoding throws, info stays
            // empty.
            info = URLEncoder.encode(String.format(Locale.CHINESE, "system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s",
                    fbl, deviceID, fuid, os, cpu, 0, version), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String m_info = info;

        // The URL is assembled and passed to CometUtility.webView on a new thread, after the
        // values above were read on the calling thread.
        new Thread() {

            @Override
            public void run() {
                String url = String.format(Locale.CHINESE, "https://%s/?"
                                + "appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s&platform_uid=%s&platform_uname=%s&appver=%s&buildnumber=%s&gname=%s&sys=%s&token=%s&device_id=%s"
                        , CometOptions.getServiceCenterHost(ctx)
                        , CometUtility.urlencode(appid)
                        , CometUtility.urlencode(svrId)
                        , uid
                        , CometUtility.urlencode(uname)
                        , CometUtility.urlencode(nickname)
                        , CometUtility.urlencode(sig)
                        , timestamp
                        , CometUtility.urlencode(m_info)
                        , CometUtility.urlencode(language)
                        , CometUtility.urlencode(xd_uname)
                        , CometUtility.urlencode(xd_uid)
                        , CometUtility.urlencode(platform_uid)
                        , CometUtility.urlencode(platform_uname)
                        , CometUtility.urlencode(appver)
                        , CometUtility.urlencode(buildnumber)
                        , CometUtility.urlencode(Utils.getAppName(ctx))
                        , CometUtility.urlencode("android")
                        , CometUtility.urlencode(token)
                        , CometUtility.urlencode(deviceID)
                );

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                CometUtility.webView(ctx, bundle);

            }
        }.start();
    }

    /**
     * 用户中心
     *
     * @param ctx
     * @param svrId    服务器id
     * @param nickname 昵称
     * @param version  版本
     */
    public void userCenter(final FragmentActivity ctx, final String svrId, final String nickname, final String version) {
        // Mirrors bugReport but targets the user-center host, which is followed directly by "?",
        // and adds a sysln entry to the device string.
        SP.putString(ctx, Constants.SERVER_ID, svrId);

        final long timestamp = System.currentTimeMillis() / 1000;

        final String appid = SP.getString(ctx, Constants.APPID, "");
        final String uid = "" + SP.getInt(ctx, Constants.UID, 0);
        final String uname = SP.getString(ctx, Constants.USERNAME, "");
        final String fuid = SP.getString(ctx, Constants.FUID, "");
        final String language = SP.getString(ctx, Constants.LANGUAGE, "");
        final String xd_uname = SP.getString(ctx, Constants.XD_UNAME, "");
        final String xd_uid = "" + SP.getInt(ctx, Constants.XD_UID, 0);

        String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, timestamp, appid, uid, uname);

        final String platform_uid = SP.getString(ctx, Constants.WEGAMES_PLATFORM_UID, "");
        final String platform_uname = SP.getString(ctx, Constants.WEGAMES_PLATFORM_USERNAME, "");

        String appver = String.format(Locale.CHINESE, "%s", CometUtility.getVersion(ctx));
        String buildnumber = String.format(Locale.CHINESE, "%s", CometUtility.getVersionCode(ctx));
        final String token = SP.getString(ctx, Constants.TOKEN, "");

        final String deviceID = DeviceHelper.getDeviceID(ctx);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        String fbl = String.format(Locale.CHINESE, "%d_%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
        String os = String.format(Locale.CHINESE, "%s %s(%s)", android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.CODENAME);
        String cpu = String.format(Locale.CHINESE, "%s", android.os.Build.CPU_ABI);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Locale locale = ctx.getResources().getConfiguration().locale;
        // sysln joins the system locale's language and country, for example en_US; an empty
        // country gives en_.
        String sysln = locale.getLanguage() + "_" + locale.getCountry();

        String info = "";
        try {
            info = URLEncoder.encode(String.format(Locale.CHINESE, "system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s|sysln=%s",
                    fbl, deviceID, fuid, os, cpu, 0, version, sysln), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String m_info = info;

        new Thread() {

            @Override
            public void run() {
                String url = String.format(Locale.CHINESE, "https://%s?"
                                + "appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s&platform_uid=%s&platform_uname=%s&appver=%s&buildnumber=%s&gname=%s&sys=%s&token=%s&device_id=%s"
                        , CometOptions.getUserCenterHost(ctx)
                        , CometUtility.urlencode(appid)
                        , CometUtility.urlencode(svrId)
                        , uid
                        , CometUtility.urlencode(uname)
                        , CometUtility.urlencode(nickname)
                        , CometUtility.urlencode(sig)
                        , timestamp
                        , CometUtility.urlencode(m_info)
                        , CometUtility.urlencode(language)
                        , CometUtility.urlencode(xd_uname)
                        , CometUtility.urlencode(xd_uid)
                        , CometUtility.urlencode(platform_uid)
                        , CometUtility.urlencode(platform_uname)
                        , CometUtility.urlencode(appver)
                        , CometUtility.urlencode(buildnumber)
                        , CometUtility.urlencode(Utils.getAppName(ctx))
                        , CometUtility.urlencode("android")
                        , CometUtility.urlencode(token)
                        , CometUtility.urlencode(deviceID)
                );

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                CometUtility.webView(ctx, bundle);


            }
        }.start();


    }

    /**
     * 在浏览器中打开 Facebook 活动页面
     *
     * @param ctx
     * @param svrId    服务器id
     * @param nickname 昵称
     */
    public void iLikeWithSvrID(final Activity ctx, String svrId, String nickname) {

        // Opens an event page in an external browser. sign is md5 of app id, uid, time and a fixed
        // suffix joined without separators: appid "123", uid 7 and time 100 give "1237100"
        // followed by the suffix. Only nickname and sign are URL-encoded.
        String m_appid = SP.getString(ctx, Constants.APPID, "");
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        int uid = SP.getInt(ctx, Constants.UID, 0);
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = CometUtility.md5(m_appid + uid + timestamp + "<FB_HD_SIGN_SALT>");
        String url = "";
        try {
            url = String.format(Locale.CHINESE, "https://apps.sdk-host.example/interfaces/fb_hd.aspx?appid=%s&svrid=%s&nickname=%s&l=%s&time=%d&uid=%d&sign=%s"
                    , m_appid, svrId, CometUtility.urlencode(nickname), language, timestamp, uid, CometUtility.urlencode(sign));

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d_permission(TAG, "url:" + url);
        Uri uri = Uri.parse(url);
        CometUtility.startBrower(ctx, uri);
    }

    /**
     * Reports startup to the init path and caches the reply's settings in SP; setAppInfo calls it
     * on its background thread. INIT_TIME records the call in milliseconds. requesting_init is set
     * true once doPost has been called, and showSignIn's delayed branch clears it.
     */
    public void init(Activity ctx) {
        LogUtil.d(TAG, "----init----");
        SP.putLong(ctx, Constants.INIT_TIME, System.currentTimeMillis());
        ctx.getPackageManager();

        final long timestamp = System.currentTimeMillis() / 1000;
        String sid = SP.getString(ctx, Constants.SID, "");

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("appid", CometUtility.urlencode(SP.getString(ctx, Constants.APPID, "")));
        postParams.put("ver", CometOptions.version);
        postParams.put("time", timestamp);
        postParams.put("fuid", CometUtility.urlencode(SP.getString(ctx, Constants.FUID, "")));
        postParams.put("device_id", CometUtility.urlencode(SP.getString(ctx, Constants.DEVICEID, "")));
        postParams.put("sid", CometUtility.urlencode(sid));
        // gdpr=1 is sent only when the Europe-terms option is "true" and Utils.isSpecialanguage is
        // false. The reply's own gdpr field then decides SHOW_TERMS_BY_SERVER.
        if (XDHelper.getThirdParty(ctx, "txwy_show_europe_terms").equals("true")) {
            if (!Utils.isSpecialanguage(ctx)) {
                LogUtil.d(TAG, "传递gdpr参数：1");
                postParams.put("gdpr", "1");
            }
        }

        String url = String.format(Locale.CHINESE, "https://%s/%s/init", CometOptions.getHost(ctx), CometOptions.getApi(ctx));

        HttpUrlConnectioHelper.doPost(ctx, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response != null && response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    try {

                        // ret 与 sid 都为空时清除 sid 及登录缓存
                        if (json.getString("ret").equals("") && TextUtils.isEmpty(json.getString("sid"))) {
                            // TOKEN_UID must be copied from UID before clearSP removes UID, so the
                            // previous uid outlives the cleared session. getString throws when
                            // either key is absent, which skips every later field through the
                            // JSONException catch.
                            SP.remove(ctx, Constants.SID);
                            // 清除登录信息
                            SP.putInt(ctx, Constants.TOKEN_UID, SP.getInt(ctx,Constants.UID, 0));
                            clearSP(ctx);
                        }

                        if (json.has("update_code")) {
                            // update_code drives the dialogs below and alertDialog after sign-in:
                            // 0 means none, 1 is an optional update with a cancel button, and 2 is
                            // a dialog with only the update button.
                            SP.putInt(ctx, Constants.UPDATE_CODE, Integer.parseInt(json.get("update_code").toString()));
                        }
                        if (json.has("update_url")) {
                            SP.putString(ctx, Constants.UPDATE_URL, json.get("update_url").toString());
                        }
                        if (json.has("update_msg")) {
                            SP.putString(ctx, Constants.UPDATE_MSG, json.get("update_msg").toString());
                        }
                        if (json.has("pubkey")) {
                            String pubkey = json.get("pubkey").toString();
                            SP.putString(ctx, Constants.PUBKEY, pubkey);
                            LogUtil.d(TAG, "init--pubKey: " + pubkey);
                        }
                        if (json.has("thirdpay")) {
                            SP.putInt(ctx, Constants.THIRD_PAY, json.getInt("thirdpay"));
                        }
                        if (json.has("thirdpaylevel")) {
                            SP.putInt(ctx, Constants.THIRD_PAY_LEVEL, json.getInt("thirdpaylevel"));
                        }
                        if (json.has("xd_uid")) {
                            SP.putInt(ctx, Constants.XD_UID, json.getInt("xd_uid"));
                        }
                        if (json.has("web_payment_level")) {
                            SP.putInt(ctx, Constants.WEB_PAYMENT_LEVEL, json.getInt("web_payment_level"));
                        }
                        if (json.has("login_state")) {
                            String loginState = json.getString("login_state");
                            LogUtil.d(TAG, "init-->loginstate: " + loginState);
                            SP.putString(ctx, Constants.LOGIN_STATE, loginState);
                        }
                        if (json.has("login_state_expiration")) {
                            int loginStateExpiration = json.getInt("login_state_expiration");
                            LogUtil.d(TAG, "init-->loginStateExpiration : " + loginStateExpiration);
                            SP.putInt(ctx, Constants.LOGIN_STATE_EXPIRATION, loginStateExpiration);
                        }
                        // 服务器返回是否展示条款
                        if (json.has("gdpr")) {
                            String gdpr = json.getString("gdpr");
                            LogUtil.d(TAG, "--return gdpr --" + gdpr);
                            if (TextUtils.equals(gdpr, "1")) {
                                LogUtil.d(TAG, "--gdpr show terms --");
                                SP.putString(ctx, Constants.SHOW_TERMS_BY_SERVER, "true");
                            } else {
                                LogUtil.d(TAG, "--gdpr not show terms --");
                                SP.putString(ctx, Constants.SHOW_TERMS_BY_SERVER, "false");
                            }
                        }
                        // 条款md5
                        if (json.has("md5terms")) {
                            String md5terms = json.getString("md5terms");
                            LogUtil.d_permission(TAG, "md5terms : " + md5terms);
                            if (md5terms == null) {
                                md5terms = "";
                            }
                            String oldMd5terms = SP.getString(ctx, Constants.MD5_TERMS, "");
                            LogUtil.d_permission(TAG, "oldMd5terms : " + oldMd5terms);
                            // When the server's terms hash differs from the stored one,
                            // TERMS_AGREE is reset so the terms must be accepted again, and the
                            // new hash is stored. An unchanged hash keeps the earlier agreement.
                            if (!TextUtils.equals(md5terms, oldMd5terms)) {
                                LogUtil.d(TAG, "md5terms 不一致，需弹出条款 ");
                                SP.putBoolean(ctx, Constants.TERMS_AGREE, false);
                                SP.putString(ctx, Constants.MD5_TERMS, json.getString("md5terms"));
                            }

                        }

                        // UPDATE_CODE is read back from SP, so a code stored by an earlier launch
                        // still shows a dialog when this reply has none.
                        if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) != 0) {
                            if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) == 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setTitle(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                                        .setMessage(SP.getString(ctx, Constants.UPDATE_MSG, "")).setCancelable(true)
                                        .setPositiveButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialoginterface, int i) {
                                                String m_update_url = SP.getString(ctx, Constants.UPDATE_URL, "");
                                                CometUtility.startBrower(ctx, Uri.parse(m_update_url));
                                            }

                                        }).setNegativeButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialoginterface, int i) {
                                            }

                                        });
                                AlertDialog mDialog = builder.create();
                                mDialog.setCanceledOnTouchOutside(false);
                                mDialog.show();

                            } else if (SP.getInt(ctx, Constants.UPDATE_CODE, 0) == 2) {
                                // Code 2 has no cancel button, but setCancelable(true) still lets
                                // the back key close the dialog; touches outside it do not.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setTitle(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                                        .setMessage(SP.getString(ctx, Constants.UPDATE_MSG, "")).setCancelable(true)
                                        .setPositiveButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialoginterface, int i) {
                                                String m_update_url = SP.getString(ctx, Constants.UPDATE_URL, "");
                                                CometUtility.startBrower(ctx, Uri.parse(m_update_url));
                                            }
                                        });
                                AlertDialog mDialog = builder.create();
                                mDialog.setCanceledOnTouchOutside(false);
                                mDialog.show();
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "init Exception e: " + e.toString());
            }
        }, postParams, "");

        SP.putBoolean(ctx, "requesting_init", true);
    }

    /**
     * Copies the account fields of a sign-in reply into SP; absent keys leave older values in
     * place. Any exception is printed and stops the remaining writes, so fields later in this
     * order keep their previous values.
     */
    private void saveSP(Activity ctx, JSONObject json, String inType, Long timestamp
            , String third_id) {
        try {
            if (json.has("uid")) {
                // uid must arrive as a JSON string; an empty string stores 0. The same number goes
                // to both UID and TOKEN_UID.
                String uidStr = (String) json.get("uid");
                int uid = 0;
                if (!TextUtils.isEmpty(uidStr)) {
                    uid = Integer.parseInt(uidStr);
                }
                SP.putInt(ctx, Constants.UID, uid);
                SP.putInt(ctx, Constants.TOKEN_UID, uid);
            }

            if (json.has("thirdpay")) {
                SP.putInt(ctx, Constants.THIRD_PAY, json.getInt("thirdpay"));
            }

            if (json.has("thirdpaylevel")) {
                SP.putInt(ctx, Constants.THIRD_PAY_LEVEL, json.getInt("thirdpaylevel"));
            }

            if (json.has("xd_uname")) {
                SP.putString(ctx, Constants.XD_UNAME, json.getString("xd_uname"));
            }

            if (json.has("xd_uid")) {
                SP.putInt(ctx, Constants.XD_UID, json.getInt("xd_uid"));
            }

            if (json.has("web_payment_level")) {
                SP.putInt(ctx, Constants.WEB_PAYMENT_LEVEL, json.getInt("web_payment_level"));
            }

            if (json.has("username")) {
                SP.putString(ctx, Constants.USERNAME, json.getString("username"));
            }

            if (json.has("sid")) {
                SP.putString(ctx, Constants.SID, json.getString("sid"));
            }

            // nickname is written after username to the same USERNAME key, so when both are
            // present the nickname wins.
            if (json.has("nickname")) {
                SP.putString(ctx, Constants.USERNAME, json.getString("nickname"));
            }

            if (json.has("isBindPhoneNum")) {
                SP.putBoolean(ctx, Constants.IS_BINDPHONENUM, json.getBoolean("isBindPhoneNum"));
            }

            if (json.has("pubkey")) {
                String pubkey = json.getString("pubkey");
                SP.putString(ctx, Constants.PUBKEY, pubkey);
                LogUtil.d(TAG, "saveSP--pubKey: " + pubkey);
            }

            if (json.has("msg")) {
                SP.putString(ctx, Constants.LOGIN_MSG, json.getString("msg"));
            }

            if (json.has("storeReview")) {
                SP.putInt(ctx, Constants.STORE_REVIEW, json.getInt("storeReview"));
            }

            // wegames 需要存储
            if (json.has("platform_uid")) {
                SP.putString(ctx, Constants.WEGAMES_PLATFORM_UID, json.getString("platform_uid"));
            }
            if (json.has("platform_uname")) {
                SP.putString(ctx, Constants.WEGAMES_PLATFORM_USERNAME, json.getString("platform_uname"));
            }

            if (json.has("pay_host")) {
                SP.putString(ctx, Constants.PAY_HOST, json.getString("pay_host"));
            }

            if (json.has("third_pay_host")) {
                SP.putString(ctx, Constants.THIRD_PAY_HOST, json.getString("third_pay_host"));
            }

            SP.putString(ctx, Constants.INTYPE, inType);
            // TIMESTAMP is the client's request time in seconds, not the reply time; showSignIn
            // measures session age from it.
            SP.putLong(ctx, Constants.TIMESTAMP, timestamp); // 用于判断现在和登录成功的时间戳

            // 不同登录处理 不同第三方 保存第三方 id
            if (inType.equals("google")) {
                // For google, third_id is the email passed in by signWithGoogle. inType must be
                // non-null for these equals calls.
                SP.putString(ctx, Constants.EMAIL, third_id);
            }
            if (inType.equals("facebook")) {
                SP.putString(ctx, Constants.FACEBOOK_ID, third_id);
            }
            if (inType.equals("twitter")) {
                SP.putString(ctx, Constants.TWITTER_ID, third_id);
            }
            if (inType.equals("xindong")) {
                SP.putString(ctx, Constants.XD_OPENID, third_id);
                // xindong replies must carry xd_uname; without it, the JSONException ends saveSP
                // before the token is stored.
                SP.putString(ctx, Constants.LOGIN_UNAME, json.getString("xd_uname"));
                SP.putString(ctx, Constants.LAST_LOGIN_NAME, json.getString("xd_uname"));
            }
            if (inType.equals("txwy") && json.has("username")) {
                SP.putString(ctx, Constants.LOGIN_UNAME, json.getString("username"));
                SP.putString(ctx, Constants.LAST_LOGIN_NAME, json.getString("username"));
                if (json.has("sid")) {
                    // For txwy sign-ins that carry a sid, LOGIN_PASSWORD holds
                    // CometUtility.calcBind of that sid, not the password.
                    SP.putString(ctx, Constants.LOGIN_PASSWORD, CometUtility.calcBind(json.getString("sid")));
                }
            }
            // endsWith rather than equals matches any inType ending in wegames; the reply must
            // then carry platform_uname.
            if (inType.endsWith("wegames")) {
                SP.putString(ctx, Constants.LAST_LOGIN_NAME, json.getString("platform_uname"));
            }

            if (inType.equals("phonenumber") && json.has("phone")) {
                SP.putString(ctx, Constants.PHONENUMBER, json.getString("phone"));
            }
            // The token is written last, so an exception at any earlier step leaves the previous
            // TOKEN in place.
            if (json.has("token")) {
                SP.putString(ctx, Constants.TOKEN, json.getString("token"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销帐号
     *
     * @param ctx
     */
    public void signOut(Activity ctx) {
        // Clears the session keys and INTYPE, logs out of Facebook, and logs out of Google unless
        // google_login_way is "old", then releases PayHelper. LOGIN_UNAME and LAST_LOGIN_NAME are
        // kept.
        clearSP(ctx);
        SP.remove(ctx, Constants.INTYPE);

        FacebookHelper.model().logout();
        if (!TextUtils.equals(XDHelper.getThirdParty(ctx,"google_login_way"),"old"))
            GoogleHelper.logout(ctx);

        LogUtil.d(TAG, "SIGN_OUT");
        PayHelper.getInstance(ctx,false).onDestroy();

        if (TextUtils.equals(XDHelper.getThirdParty(ctx,"txwy_is_show_logout_toast"),"true")){
            // The goodbye toast is posted to the UI thread, so it shows there whichever thread
            // called signOut.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XDHelper.showToastByLocale(ctx, "MSG_BYE");
                }
            });
        }
    }

    /**
     *
     * 退出或注销 清空 sp中存的对应的信息
     * @param ctx
     */
    private void clearSP(Activity ctx){
        // Removes the per-session keys for signOut and for init's empty-session branch. INTYPE,
        // the last login names and the stored token are not in this list.
        SP.remove(ctx, Constants.NOTFIRST);
        SP.remove(ctx, Constants.THIRD_PAY);
        SP.remove(ctx, Constants.THIRD_PAY_LEVEL);
        SP.remove(ctx, Constants.GOOGLE_THIRDPAY);
        SP.remove(ctx, Constants.WEB_PAYMENT_LEVEL);
        SP.remove(ctx, Constants.SID);
        SP.remove(ctx, Constants.USERNAME);
        SP.remove(ctx, Constants.UID);
        SP.remove(ctx, Constants.PASSPORT);
        SP.remove(ctx, Constants.IS_BINDPHONENUM);
        SP.remove(ctx, Constants.XD_UID);
        SP.remove(ctx, Constants.XD_UNAME);
        SP.remove(ctx, Constants.INVITER_UID);
        SP.remove(ctx, Constants.STORE_REVIEW);
        SP.remove(ctx, Constants.WEGAMES_PLATFORM_UID);
        SP.remove(ctx, Constants.WEGAMES_PLATFORM_USERNAME);
        SP.remove(ctx, Constants.LOGIN_PASSWORD_TEXT);   // 登出 清除密码控件显示

    }

    public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        // Returns null unless a non-zero UID is stored and IS_SIGN is true, that is until
        // loginCallback has run since setAppInfo cleared IS_SIGN. isGuest reflects the pid check
        // in processSignin.
        SDKTxwyPassportInfo m_passport_info = null;

        if (ctx == null) {
            LogUtil.d(TAG, "ctx == null");
        }

        if (SP.getInt(ctx, Constants.UID, 0) != 0) {
            LogUtil.d(TAG, "sdk IS_SIGN_GET:" + SP.getBoolean(ctx, Constants.IS_SIGN, false));
            if (SP.getBoolean(ctx, Constants.IS_SIGN, false)) {
                m_passport_info = new SDKTxwyPassportInfo();
                m_passport_info.sid = SP.getString(ctx, Constants.SID, "");
                m_passport_info.uid = SP.getInt(ctx, Constants.UID, 0);
                m_passport_info.uname = SP.getString(ctx, Constants.USERNAME, "");
                m_passport_info.isGuest = SP.getBoolean(ctx, Constants.IS_GUEST_LOGIN, false);
                m_passport_info.isBindPhoneNum = SP.getBoolean(ctx, Constants.IS_BINDPHONENUM, false);
                m_passport_info.platform_uid = SP.getString(ctx, Constants.WEGAMES_PLATFORM_UID, "");
                LogUtil.d(TAG, "getPassportInfo--platform_uid: " + m_passport_info.platform_uid);
            }
        }

        return m_passport_info;
    }

    private void saveInit(Activity ctx, String appId, String AppKey, String fuid) {
        // The Facebook id is read from the facebook_app_id string resource, which must exist
        // because getString throws for an id of 0; setAppInfo then overwrites it. The device id is
        // computed once per setAppInfo, and the sign-in calls read it back from SP.
        String m_fackbook_app_id = ctx.getString(getIdentifier(ctx, "facebook_app_id", "string"));
        String dev_id = DeviceHelper.getDeviceID(ctx);

        SP.putString(ctx, Constants.APPID, appId);
        SP.putString(ctx, Constants.APPKEY, AppKey);
        SP.putString(ctx, Constants.FUID, fuid);
        SP.putString(ctx, Constants.DEVICEID, dev_id);
        SP.putString(ctx, Constants.FACKBOOK_APP_ID, m_fackbook_app_id);
    }

    //获取R文件中的资源
    public static int getIdentifier(Activity ctx, String name, String defType) {
        // Looks up a resource id by name and type in the host app's package and returns 0 when
        // there is no match; callers pass it to getString, which throws for 0.
        return ctx.getApplicationContext().getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    /**
     * processSignin clears this listener after an 8899 reply, so it must be set again before each
     * attempt that should be told to ask for a captcha.
     */
    public void setIVerifyListener(IVerifyListener listener) {
        this.mIVerifyListener = listener;
    }

    public void setILoginEventListener(ILoginEventListener loginEventListener) {
        this.mILoginEventListener = loginEventListener;
    }

    private void processSignin(final Activity ctx, JSONObject json, long timestamp, String inType, String third_id) {
        // Central handler for sign-in replies. An empty ret counts as 0. Codes 0, 92001 and 32203
        // require uid, username, pid and passport. Codes 32204 to 32300 open a server page and
        // return. All other codes, and the accepted ones, pass a signature check before anything
        // else happens. Missing fields or a non-numeric ret show the network-failure toast and
        // stop.
        String r = "";
        int ret;
        String msg = "";
        String httpaction = "false";

        String sign = "";
        String uid = "";
        String time = "";
        String uname = "";
        String pid = "";
        String passport = "";

        try {
            r = json.get("ret").toString();
            if (r.length() == 0) {
                ret = 0;
                // An empty ret on a guest sign-in also sets IS_ALERT_GUEST_LOGIN.
                if (TextUtils.equals(inType, "guest")) {
                    SP.putBoolean(ctx, Constants.IS_ALERT_GUEST_LOGIN, true);
                }
            } else
                ret = Integer.parseInt(r);

            msg = json.get("msg").toString();

            if (json.has("sign")) {
                sign = json.get("sign").toString();
            }
            if (json.has("time")) {
                time = json.get("time").toString();
            }

            if (json.has("httpaction")) {
                httpaction = json.get("httpaction").toString();
            }

            if (ret == 0 || ret == 92001 || ret == 32203) {
                uid = json.get("uid").toString();
                uname = json.get("username").toString();
                pid = json.get("pid").toString();
                passport = json.get("passport").toString();

                // An empty pid marks the account as a guest for getPassportInfo; a non-empty pid
                // clears that mark.
                if (TextUtils.isEmpty(pid)) {
                    LogUtil.d(TAG, "游客身份，没绑定帐号");
                    SP.putBoolean(ctx, Constants.IS_GUEST_LOGIN, true);
                } else {
                    LogUtil.d(TAG, "取消游客身份");
                    SP.putBoolean(ctx, Constants.IS_GUEST_LOGIN, false);
                }
            } else {
                // 32204~32300 时以 webview 展示服务器页面
                if (ret >= 32204 && ret <= 32300) {
                    // This branch needs a FragmentActivity with an fl_content container. For other
                    // Activities, the code falls through to the signature check with uid and the
                    // other fields still empty.
                    if (ctx instanceof FragmentActivity) {
                        String uuid = "";
                        String uName = "";

                        if (json.has("uid")) {
                            uuid = json.get("uid").toString();
                        }
                        if (json.has("username")) {
                            uName = json.get("username").toString();
                        }

                        FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
                        FragmentTransaction t = fm.beginTransaction();
                        WebViewsShow webShow = new WebViewsShow(true);
                        String post = String.format(Locale.CHINESE,
                                "appid=%s&ver=%s&time=%d&fuid=%s&device_id=%s&uid=%s&inType=%s&uname=%s",
                                CometUtility.urlencode(SP.getString(ctx, Constants.APPID, "")),
                                CometOptions.version, timestamp,
                                CometUtility.urlencode(SP.getString(ctx, Constants.FUID, "")),
                                CometUtility.urlencode(SP.getString(ctx, Constants.DEVICEID, "")),
                                CometUtility.urlencode(uuid),
                                inType,
                                CometUtility.urlencode(uName));
                        post = CometUtility.setPost(ctx, post);
                        Bundle bundle = new Bundle();
                        // The page path ends with /r/sdk/ followed by the ret code, so ret 32210
                        // opens .../r/sdk/32210?appid=...; the post string carries the app, device
                        // and account identifiers.
                        bundle.putString("url", "https://pq.sdk-host.example/r/sdk/" + ret + "?" + post);
                        bundle.putInt("ret", ret);
                        webShow.setArguments(bundle);
                        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        t.add(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
                        t.addToBackStack(null);
                        // The commit is skipped when the Activity is finishing.
                        // commitAllowingStateLoss avoids the exception a plain commit throws after
                        // onSaveInstanceState.
                        if (!ctx.isFinishing()) {
                            t.commitAllowingStateLoss();
                        }

                        // 32204 时不保存 sid 等信息
                        if (ret != 32204) {
                            saveSP(ctx, json, inType, timestamp, third_id);
                        }
                        // Returning here skips the signature check for the whole 32204 to 32300
                        // range.
                        return;
                    }
                }
            }

        } catch (NumberFormatException e1) {
            XDHelper.showToastByLocale(ctx, "ERROR_NETWORD_FAILED");
            e1.printStackTrace();
            return;
        } catch (JSONException e1) {
            XDHelper.showToastByLocale(ctx, "ERROR_NETWORD_FAILED");
            e1.printStackTrace();
            return;
        }

        // The expected sign is md5(md5(data) + fixed suffix), where data joins request time, reply
        // time, raw ret, uid, username, pid and passport with no separators. Example: 100, "101",
        // "0", "7", "ann", "3", "x" give data "10010107ann3x". Because the first value is the time
        // this client sent, the server's signature must cover that same value.
        String data = String.format(Locale.CHINESE, "%d%s%s%s%s%s%s", timestamp, time, r, uid, uname, pid, passport);
        String step1 = String.format(Locale.CHINESE, "%s%s", CometUtility.md5(data), "<SIGNIN_SIGN_SALT>");
        String step2 = CometUtility.md5(step1);

        // A mismatch only shows ERROR_SIGNAUTH_FAILED. When httpaction is "help", the check is
        // bypassed and the ret handling below runs anyway.
        if (!step2.equals(sign) && !httpaction.equals("help")) {
            XDHelper.showToastByLocale(ctx, "ERROR_SIGNAUTH_FAILED");
        } else {
            // saveSP runs before alertDialog so that loginCallback and any later getPassportInfo
            // see the new UID and SID.
            if (ret == 0) {
                // 存储数据
                saveSP(ctx, json, inType, timestamp, third_id);

                // 提示信息
                alertDialog(ctx, msg);

            } else if (ret == 92001) {
                // ret 92001 shows a message whose only button ends the process with
                // System.exit(0).
                new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(ctx.getString(getIdentifier(ctx, "ERROR_QUIT_INFO", "string"))).setPositiveButton(ctx.getString(getIdentifier(ctx, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).create().show();

            } else if (ret == 32203) {
                // 停服维护
                if (mILoginEventListener != null) {
                    // ret 32203 reaches the login-event listener as a stop-service notice; with no
                    // listener, nothing is shown.
                    mILoginEventListener.stopService(msg);
                }
            } else {

                if (ret == 8899) {
                    LogUtil.d(TAG, "ret 8899:需要输入验证码");
                    // ret 8899 asks the verify listener once to show captcha input, then forgets
                    // the listener.
                    if (mIVerifyListener != null) {
                        mIVerifyListener.requestVerifyCode(true);
                    }
                    mIVerifyListener = null;
                }

                // CANCLE_AUTO_LOGIN is false after any other rejected reply, and true only after
                // an 8898 retry has been started.
                SP.putBoolean(ctx, Constants.CANCLE_AUTO_LOGIN, false);

                if (ret == 8898) {
                    LogUtil.d(TAG, "ret 8898:自动登录失败");

                    // autoSigninAgain replays the route recorded in inType and may start a new
                    // request whose reply comes back to this method.
                    autoSigninAgain(ctx, inType);

                    SP.putBoolean(ctx, Constants.CANCLE_AUTO_LOGIN, true);
                } else {

                    try {
                        // Any other code shows the server's msg as a toast when it is non-empty.
                        String alertMsg = json.get("msg").toString();
                        if (!TextUtils.isEmpty(alertMsg)) {
                            XDHelper.showToast(ctx, alertMsg);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Handles the wegames register reply. Status 1 signs in with the returned username and the
     * hash sent at registration. Status 0 with errcode 1003 shows the signature-failure text; any
     * other errcode shows the server msg. Other status values do nothing. status must be a JSON
     * integer for the Integer cast.
     */
    private void parseWegamesRegisted(final Activity ctx, JSONObject json, final String md5Password) {
        try {
            int status = (Integer) json.get("status");
            json.get("msg").toString();

            if (status == 1) {
                JSONObject obj = json.getJSONObject("data");
                obj.get("platform_uid").toString();
                String username = obj.get("username").toString();
                //注册成功，登录。
                signWithWegames(ctx, username, md5Password, null);
            }

            if (status == 0) {
                int errcode = json.getInt("errcode");
                if (errcode == 1003) {
                    XDHelper.showToastByLocale(ctx, "ERROR_SIGNAUTH_FAILED");
                } else
                    XDHelper.showToast(ctx, json.get("msg").toString());
            }
        } catch (JSONException e) {
            XDHelper.showToastByLocale(ctx, "ERROR_NETWORD_FAILED");
            e.printStackTrace();
        }
    }

    private void alertDialog(final Activity ctx, final String msg) {
        // Finishes a successful sign-in according to UPDATE_CODE from init. 0 completes at once; 1
        // asks first and completes after either button. 2 shows only an update button, which opens
        // the browser without calling loginCallback or loginSuccess. Any other code does nothing.
        final int m_update_code = SP.getInt(ctx, Constants.UPDATE_CODE, 0);
        String m_update_url = SP.getString(ctx, Constants.UPDATE_URL, "");
        String m_update_msg = SP.getString(ctx, Constants.UPDATE_MSG, "");

        if (m_update_code == 0) {
            // loginCallback runs before loginSuccess, so the delegate is told before ctx is
            // finished.
            model().loginCallback(ctx);
            model().loginSuccess(ctx, msg);
        } else if (m_update_code == 1) {

            final String url_local = m_update_url;
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                    .setMessage(m_update_msg).setCancelable(true)
                    .setPositiveButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            // The update link is opened first, and the sign-in still completes
                            // afterwards.
                            CometUtility.startBrower(ctx, Uri.parse(url_local));
                            model().loginCallback(ctx);
                            model().loginSuccess(ctx, msg);

                        }

                    }).setNegativeButton(ctx.getString(getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            model().loginCallback(ctx);
                            model().loginSuccess(ctx, msg);
                        }

                    });

            AlertDialog mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

        } else if (m_update_code == 2) {

            final String url_local = m_update_url;
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
                    .setMessage(m_update_msg).setCancelable(true)
                    .setPositiveButton(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            CometUtility.startBrower(ctx, Uri.parse(url_local));
                        }
                    });
            AlertDialog mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

        }
    }

    /**
     * 登录成功之后调用，通知登录回调
     *
     * @param ctx
     */
    public void loginCallback(Activity ctx) {

        // Marks the session as signed in, notifies ThirdParty and the sign-in delegate from
        // showSignIn, then sets up PayHelper on mBaseAct. When setup succeeds, it runs one
        // remedyOnce pass. Without a delegate, the ERROR_QUIT_INFO text is toasted instead.
        ThirdParty.didSignIn(ctx);

        // IS_SIGN true is what getPassportInfo needs before it returns account data.
        SP.putBoolean(ctx, Constants.IS_SIGN, true);
        LogUtil.d(TAG, "sdk txwyDidPassport start");
        if (null != CometOptions.m_signin_delegete) {
            CometOptions.m_signin_delegete.txwyDidPassport();
        } else {
            XDHelper.showToastByLocale(ctx, "ERROR_QUIT_INFO");
        }

        // 登录成功之后 初始化PayHelper
        PayHelper.getInstance(mBaseAct, false).setupPayHelper(false, new PayHelper.OnSetupPayHelperListener() {
            @Override
            public void onSetupLister(boolean success) {
                if (success) {
                    LogUtil.d(TAG, "登录回调 ，Payhelper设置成功，开始执行一次补单");
                    PayHelper.getInstance(mBaseAct, false).remedyOnce(false);
                } else {
                    LogUtil.d(TAG, "登录回调 ，Payhelper设置失败");
                }
            }
        });
        LogUtil.d(TAG, "sdk txwyDidPassport end");
    }

    /**
     * 登录成功后关闭登录界面并显示提示信息
     *
     * @param ctx
     * @param msg
     */
    public void loginSuccess(Activity ctx, String msg) {
        // Shows the store-review alert on mBaseAct when STORE_REVIEW is 1, then finishes ctx and
        // toasts msg through it.
        if (mBaseAct != null && SP.getInt(mBaseAct, Constants.STORE_REVIEW, 0) == 1) {
            XDHelper.showReviewAlert(mBaseAct, false);
        }

        if (ctx != null) {
            ctx.finish();
        }
        XDHelper.showToast(ctx, msg);
    }

    private void getPushContent(Activity ctx) {
        // Fetches push settings with a GET whose query is signed by CometUtility.getSig using
        // APPKEY, and stores the reply's JSON text in PUSH_CONTENT. Errors are ignored, and a null
        // ctx skips the request.
        if (ctx != null) {
            String appid = SP.getString(ctx, Constants.APPID, "");
            String fuid = SP.getString(ctx, Constants.FUID, "");
            String device_id = SP.getString(ctx, Constants.DEVICEID, "");

            long timestamp = System.currentTimeMillis() / 1000;
            int uid = SP.getInt(ctx, Constants.UID, 0);

            String post = String.format(Locale.CHINESE,
                    "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&uid=%d",
                    CometUtility.urlencode(appid), CometOptions.version, timestamp,
                    CometUtility.urlencode(fuid), CometUtility.urlencode(device_id), uid
            );

            post = CometUtility.setPost(ctx, post);
            String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
            post = post + "&sig=" + sig;
            String url = String.format("%s?%s", "http://push.sdk-host.example/opts/data.php", post);
            HttpUrlConnectioHelper.doGet(ctx, url, new HttpCallbackModelListener() {
                @Override
                public void onFinish(Object response) {
                    if (response != null && response instanceof JSONObject) {
                        final String content = ((JSONObject) response).toString();
                        LogUtil.d("sdk push", content);
                        SP.putString(ctx, Constants.PUSH_CONTENT, content);
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    private String getFirebaseToken(Activity activity) {
        // Returns the Firebase instance token only when the txwysdk_firebase option is "true". It
        // returns an empty string when that option is off or the token is null or empty, so
        // device_token is never null.
        if (XDHelper.getThirdParty(activity, "txwysdk_firebase").equals("true")) {
            String firebaseToken  = FirebaseInstanceId.getInstance().getToken();
            return TextUtils.isEmpty(firebaseToken) ? "" : FirebaseInstanceId.getInstance().getToken();
        }
        return "";
    }

    /**
     * Ends the whole process with exit status 0.
     */
    public static void exist() {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void showNetworkFailTip(Activity ctx) {
        // Shared toast for request errors and unreadable replies.
        XDHelper.showToastByLocale(ctx, "ERROR_NETWORD_FAILED");
    }

    /**
     * 打开 url 对应的网页界面（自动附带token）
     *
     * @param activity
     * @param url
     */
    public void navigate(FragmentActivity activity, String url) {
        LogUtil.d(TAG, "navigate paramas url：" + url);
        if (!TextUtils.isEmpty(url)) {
            String token = SP.getString(activity, Constants.TOKEN, "");
            String newUrl;
            if (url.contains("?")) {

                newUrl = String.format(Locale.CHINESE, "%s" + "&xdgtoken=" + "%s",
                        url,
                        CometUtility.urlencode(token));
            } else {
                newUrl = String.format(Locale.CHINESE, "%s" + "?xdgtoken=" + "%s",
                        url,
                        CometUtility.urlencode(token));
            }

            Bundle bundle = new Bundle();
            bundle.putString("url", newUrl);
            // 日志中不输出 token
            LogUtil.d(TAG, "navigate url:" + url);
            CometUtility.webView(activity, bundle);
        }
    }

    private Dialog showDialog(Activity activity) {
        // Creates and shows the loading dialog, or returns null when the Activity is null or
        // finishing. A failure in show() is logged and the dialog is still returned; dismissDialog
        // accepts that result, including null.
        Dialog mDialog = null;
        if (activity != null && !activity.isFinishing()){
            mDialog = CustomProgressDialog.createLoadingDialog(activity,activity.getString(getIdentifier(activity,
                    "MSG_LOADING", "string")));
            try {
                if (!mDialog.isShowing())
                    mDialog.show();
            } catch (Exception e) {
                LogUtil.e(TAG, "sdk showDialog has error : " + e.toString());
            }
        }
        return mDialog;
    }

    private void dismissDialog(Activity activity,Dialog mDialog) {
        // Closes the dialog only while the Activity is not finishing and the dialog is showing;
        // activity must be non-null. Errors from dismiss are logged rather than thrown.
        if (!activity.isFinishing() && mDialog != null && mDialog.isShowing())
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(TAG, "sdk dismissDialog has error : " + e.toString());
            }
    }
}
