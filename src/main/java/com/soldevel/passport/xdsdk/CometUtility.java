/*
 * Static helpers for an Android passport SDK: URL encoding, MD5 and HMAC-SHA1 request signatures,
 * app and device metadata, UI launchers, language setup and file checksums. Login flows build a
 * query string, add device fields with setPost, sign it with getSig and open the page in a
 * WebViewsShow fragment through one of the webView overloads. Callbacks from that page are routed
 * to CometPassport, GoogleHelper, TwitterHelper or FacebookHelper. Values are shared through SP
 * preferences and static fields on CometOptions and this class.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stateless apart from the static fields below, so every method can be called without an instance.
 */
public class CometUtility {

    private static final String TAG = "SDK CometUtility";
    /**
     * Language id that setLanguage stores when neither the caller nor the config file supplies
     * one.
     */
    public static String defaultLocale = "en";
    /**
     * Written by the phone-number callback in openPhoneNumberHtml so later steps can read the
     * number and code just submitted.
     */
    public static String tempPhoneNumber = "";
    public static String tempCode = "";

    /**
     * Returns "" for null or empty input, otherwise the UTF-8 form encoding; for example "a b&c"
     * becomes "a+b%26c". If UTF-8 is reported unsupported the input is returned unchanged; any
     * other exception yields "".
     */
    public static String urlencode(String data) {
        try {
            if ((data == null) || (data.length() == 0)) {
                data = "";
            } else {
                data = URLEncoder.encode(data, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {

        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    /**
     * Reverses urlencode, so "+" becomes a space. A malformed escape such as a lone "%" throws
     * IllegalArgumentException inside decode, which the general catch turns into "".
     */
    public static String urldecode(String data) {
        try {
            if ((data == null) || (data.length() == 0)) {
                data = "";
            } else {
                data = URLDecoder.decode(data, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {

        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    /**
     * Joins appid, svrId, uid, uname and nickname with "|", adds a fixed suffix, then hashes
     * twice. The outer hash covers the first hex digest followed by the timestamp in decimal. The
     * ctx argument does not take part in the result.
     */
    public static String getBugReportSig(Context ctx, String svrId, String nickname, long timestamp, String appid, String uid, String uname) {
        String data = appid + "|" + svrId + "|" + uid + "|" + uname + "|" + nickname + "|sHtsFhdssDF";
        String sig = md5(md5(data) + timestamp);
        return sig;
    }

    /**
     * Signs the fixed query "appid=…&time=…&ver=…" and returns the URL-encoded Base64 HMAC-SHA1,
     * or "" when a crypto or encoding step throws. The fixed locale keeps the number formatting
     * independent of the device locale.
     */
    public static String getSig(long timestamp, String m_appid, String m_appKey) {
        //参数拼接
        String query_str = String.format(Locale.CHINESE, "appid=%s&time=%d&ver=%d", m_appid, timestamp, CometOptions.version);
        String sig = "";
        try {
            // The whole query is URL-encoded before signing, so the MAC covers the escaped text,
            // for example "%3D" rather than "=".
            sig = URLEncoder.encode(query_str, "UTF-8");

            //获取key
            String tmp_key = md5(md5(m_appKey) + "dGjrdfdd");

            // The HMAC key is not the app key itself: it is the hex MD5 of (hex MD5 of the app key
            // plus a fixed suffix), taken as UTF-8 bytes.
            SecretKeySpec signingKey = new SecretKeySpec(tmp_key.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            // Base64.DEFAULT appends a line break, which is why the value is trimmed before the
            // final URL encoding; "+", "/" and "=" are then escaped for use as a query value.
            tmp_key = Base64.encodeToString(mac.doFinal(sig.getBytes("UTF-8")), Base64.DEFAULT);
            sig = URLEncoder.encode(tmp_key.trim(), "UTF-8");

            return sig;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of s. A null s throws
     * NullPointerException.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder(bytes.length * 2);

            for (byte aByte : bytes) {
                if ((aByte & 0xFF) < 0x10) {
                    // pad single hex digits with a leading zero
                    hexString.append("0");
                }

                // Masking with 0xFF turns a negative byte into 0–255 before hex conversion; byte
                // -1 becomes "ff" instead of "ffffffff", and 0x0A becomes "0a" after the padding
                // above.
                hexString.append(Integer.toHexString(0xFF & aByte));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // should never happen
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            // should never happen
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * Signs an already built query string. It is URL-decoded first, so the MAC covers the plain
     * values even though the string sent keeps its encoded form. The key and output steps match
     * the other getSig, and "" is returned on failure.
     */
    public static String getSig(String path, String m_appKey) {
        // URL-decode the parameters before signing
        String sig = "";
        try {
            sig = URLDecoder.decode(path, "UTF-8");
            String tmp_key = md5(md5(m_appKey) + "dGjrdfdd");

            SecretKeySpec signingKey = new SecretKeySpec(tmp_key.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            tmp_key = Base64.encodeToString(mac.doFinal(sig.getBytes("UTF-8")), Base64.DEFAULT);
            sig = URLEncoder.encode(tmp_key.trim(), "UTF-8");
            return sig;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Appends the secret to the path, URL-decodes the result and returns its hex MD5. Re-encoding
     * leaves hex digits unchanged, so the result is normally the bare 32-character digest. It
     * returns "" when decoding reports UTF-8 unsupported.
     */
    public static String getWegamesSig(String path, String secret) {
        String original = path + secret;
        String sig = "";
        try {
            sig = md5(URLDecoder.decode(original, "UTF-8"));
            sig = URLEncoder.encode(sig.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sig = "";
        }
        return sig;
    }

    /**
     * Returns the manifest versionName of the running package, or "" if the package manager cannot
     * find it.
     */
    public static String getVersion(Activity ctx) {

        String ver = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Returns the manifest versionCode, or 0 when the package is not found.
     */
    public static int getVersionCode(Activity ctx) {
        int version = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Reads the label the launcher shows for this app; it stays "" if the package lookup fails.
     */
    public static String getApplicationLabel(Activity activity) {

        String app_name = "";
        try {

            PackageManager pkg_manager = activity.getPackageManager();
            PackageInfo pack_info = pkg_manager.getPackageInfo(activity.getPackageName(), 0);
            app_name = (String) activity.getPackageManager().getApplicationLabel(pack_info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_name;
    }

    /**
     * Appends device and app fields to an existing query string str and returns the combined
     * string. str must already be encoded, because it is copied in as is. Values are read from the
     * display, Build constants, the package info and SP preferences.
     */
    public static String setPost(Activity ctx, String str) {
        String data = null;

        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Resolution is sent as width_height in pixels, for example "1080_1920".
        String fbl = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels, dm.heightPixels);//屏幕像素
        String os = String.format(Locale.CHINESE, "%s(%s)", Build.VERSION.RELEASE, Build.VERSION.CODENAME);
        String dev = String.format(Locale.CHINESE, "%s", Build.MODEL);//设备名称
        String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);//CPU信息
        int men = 0;
        String appver = String.format(Locale.CHINESE, "%s", CometUtility.getVersion(ctx));
        String buildnumber = String.format(Locale.CHINESE, "%s", CometUtility.getVersionCode(ctx));
        String advertising_id = SP.getString(ctx, Constants.ADVERTISING_ID, "");
        // The platform name from third-party config is lowercased before being sent.
        String platform = XDHelper.getThirdParty(ctx, "txwysdk_game_platform_name").toLowerCase();//平台名称
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        language = CometUtility.urlencode(language);
        String guid = SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");

        data = String.format(Locale.CHINESE, "%s&fbl=%s&os=%s&dev=%s&cpu=%s&men=%s&appver=%s&buildnumber=%s&sys=%s&adid=%s&platform=%s&l=%s&guid=%s",
                str,
                CometUtility.urlencode(fbl),
                CometUtility.urlencode(os),
                CometUtility.urlencode(dev),
                CometUtility.urlencode(cpu),
                men,
                CometUtility.urlencode(appver),
                CometUtility.urlencode(buildnumber),
                CometUtility.urlencode("android"),
                CometUtility.urlencode(advertising_id),
                CometUtility.urlencode(platform),
                CometUtility.urldecode(language),
                CometUtility.urlencode(guid));

        return data;
    }

    /**
     * Opens uri in an external app in a new task. Nothing happens when no activity can handle the
     * intent, which avoids ActivityNotFoundException.
     */
    public static void startBrower(Activity context, Uri uri) {
        Intent mapCall = new Intent();
        mapCall.setAction("android.intent.action.VIEW");
        mapCall.addCategory("android.intent.category.BROWSABLE");
        mapCall.setData(uri);
        mapCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean forceBrowser = false;
        String scheme = uri.getScheme();
        // file URLs are sent explicitly to the stock browser
        if (scheme != null && scheme.startsWith("file")) {
            forceBrowser = true;
        }
        if (forceBrowser) {
            mapCall.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        } else {
            mapCall.addCategory("android.intent.category.BROWSABLE");
        }

        if (mapCall.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(mapCall);
    }

    /**
     * Returns the Base64 SHA-1 digest of the first signing certificate, trimmed of the line break
     * that Base64.DEFAULT adds. It returns "" when the package or algorithm is unavailable or no
     * signature exists.
     */
    public static final String getHashKey(Activity ctx) {

        try {
            Log.i("bundleID", ctx.getPackageName());
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            // The return inside the loop means only signatures[0] is ever hashed.
            for (int i = 0; i < info.signatures.length; i++) {

                Signature signature = info.signatures[i];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String something = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                return something.trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("facebook", e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("facebook", e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Reads the in-app billing public key saved in preferences, "" if it was never stored.
     */
    public static String getIABPubkey(Activity ctx) {
        return SP.getString(ctx, Constants.PUBKEY, "");
    }


    /**
     * Shows a WebViewsShow fragment with bundle as arguments in the container "fl_content", which
     * the activity's layout must provide. Adding it to the back stack lets Back or popBackStack
     * close the page.
     */
    public static void webView(FragmentActivity ctx, Bundle bundle) {
        FragmentManager fm = ctx.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        WebViewsShow webShow = new WebViewsShow();
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Same as above but passes justWebview to the fragment's constructor.
     */
    public static void webView(FragmentActivity ctx, Bundle bundle, boolean justWebview) {
        FragmentManager fm = ctx.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        WebViewsShow webShow = new WebViewsShow(justWebview);
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Uses the listener constructor only for a non-null listener, so a null listener falls back to
     * the plain justWebview fragment.
     */
    public static void webView(FragmentActivity ctx, Bundle bundle, boolean justWebview, IWebLoginListener listener) {
        FragmentManager fm = ctx.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        WebViewsShow webShow = listener == null ? new WebViewsShow(justWebview) : new WebViewsShow(justWebview, listener);
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * IVerifyListener variant, used by goToVerifycodePage; the null handling is the same as the
     * IWebLoginListener overload.
     */
    public static void webView(FragmentActivity ctx, Bundle bundle, boolean justWebview, IVerifyListener listener) {
        FragmentManager fm = ctx.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        WebViewsShow webShow = listener == null ? new WebViewsShow(justWebview) : new WebViewsShow(justWebview, listener);
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * 设置语言id
     *
     * @param ctx
     */
    public static void setLanguage(Activity ctx, String langId) {
        // An empty langId is replaced by the config default, then by defaultLocale. "ko" is mapped
        // to "kr" before the id is stored and turned into CometOptions.lang. A config default of
        // "ko" also ends up as "kr" because the mapping runs after the fallback.
        LogUtil.d(TAG, "setLanguage-->langID: " + langId);
        if (TextUtils.isEmpty(langId)) {
            // 如果是传入的语言id值为空，就使用配置文件中的默认语言id值；如果还是为空，就使用en
            String defaultLanguage = ConfigInfoUtil.getConfigDefaultLanguage(ctx);
            LogUtil.d(TAG, "default langId: " + langId);
            if (!TextUtils.isEmpty(defaultLanguage)) {
                langId = defaultLanguage;
            }
        }

        if ("ko".equals(langId))
        {
            langId = "kr";
        }

        if (TextUtils.isEmpty(langId)) {
            langId = defaultLocale;
        }
        SP.putString(ctx, Constants.LANGUAGE, langId);
        CometOptions.lang = LocaleConfigurationWrapper.getLocale(langId);
    }

    /**
     * Asks the user how to pay for productID. The store button starts PayHelper billing, the
     * third-party button opens XDWayLoginActivity, and cancelling the dialog reports onCancel to
     * the delegate.
     */
    public static void passportShowPayOptions(final Activity ctx,
                                              final String productID,
                                              final String svrID,
                                              final String mark,
                                              final Integer level,
                                              final SDKTxwyPassport.PaymentListener delegete) {

        // The message is formatted with the locale chosen by setLanguage, so setLanguage should
        // run before this.
        String msg = String.format(CometOptions.lang, XDHelper.getStringByLocale(ctx, "MSG_PAY_OPTIONS"));

        // delegete must be non-null for the cancel path. Choosing a button dismisses the dialog
        // without calling the cancel listener, so onCancel fires only on Back or an outside tap.
        Dialog alertDialog = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(msg)
                .setPositiveButton(XDHelper.getStringByLocale(ctx, "MSG_PAY_GOOGLE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PayHelper.Product product = new PayHelper.Product(svrID, mark, productID, level, delegete);
                        PayHelper.getInstance(ctx, true).startPayment(product, true);
                    }
                })
                .setNeutralButton(XDHelper.getStringByLocale(ctx, "MSG_PAY_THIRD"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The delegate is kept in a static field because it cannot travel in the
                        // Intent. The started activity finds it there, and the result returns to
                        // ctx with request code 1.
                        CometOptions.m_payment_delegete = delegete;
                        Intent intent = new Intent(ctx, XDWayLoginActivity.class);
                        intent.putExtra("type", "thirdPay");
                        intent.putExtra("productid", productID);
                        intent.putExtra("svrId", svrID);
                        intent.putExtra("mark", mark);
                        intent.putExtra("level", level);
                        ctx.startActivityForResult(intent, 1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        delegete.onCancel();
                    }
                })
                .create();

        alertDialog.show();
    }

    /**
     * True only when both a stored login username and a stored password are non-empty.
     */
    public static boolean verifyPassword(Activity ctx) {
        boolean isset = false;
        String uname = SP.getString(ctx, Constants.LOGIN_UNAME, "");
        if (uname.length() != 0) {
            String password = SP.getString(ctx, Constants.LOGIN_PASSWORD, "");
            if (password.length() != 0) {
                isset = true;
            }
        }
        return isset;
    }

    /**
     * Returns 10 hex characters, indexes 3 to 12 of the MD5 of sid plus a fixed suffix. For sid
     * "42" it hashes "42" followed by that suffix and keeps characters 3 through 12.
     */
    public static String calcBind(String sid) {
        String checksum = String.format(Locale.CHINESE, "%ssdJrdf", sid);
        checksum = md5(checksum).substring(3, 13);
        return checksum;
    }

    /**
     * Opens the server's phone login page in a full web view and wires its callbacks to the SDK
     * login methods. The query holds app id, version, Unix time in seconds, stored ids, phone, app
     * name, push token and a login-view flag. It is extended by setPost, signed with getSig and
     * then given "&sig=".
     */
    public static void openPhoneNumberHtml(final FragmentActivity activity) {
        IWebLoginListener listener = new IWebLoginListener() {

            // Saves the number and code in the static fields before the phone sign-in starts.
            @Override
            public void cellphone(String phoneNumber, String code) {
                LogUtil.d(TAG, "手机号码：" + phoneNumber);
                LogUtil.d_permission(TAG, "验证码：" + code);
                tempPhoneNumber = phoneNumber;
                tempCode = code;
                CometPassport.model().signInWithPhoneNumber(activity, phoneNumber, code);
            }

            // Records "google" as the login type before GoogleHelper begins, so later steps can
            // tell which provider is in use.
            @Override
            public void googleLogin() {
                LogUtil.d(TAG, "Google 登录");
                SP.putString(activity, Constants.LOGIN_TYPE, "google");
                GoogleHelper.getUsername(activity);
            }

            @Override
            public void twitterLogin() {
                LogUtil.d(TAG, "Twitter 登录");
                TwitterHelper.getInstance().login(activity);
            }

            @Override
            public void facebookLogin() {
                LogUtil.d(TAG, "Facebook 登录");
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(activity);
            }

            // The verify listener is registered before the guest sign-in, so a server request for
            // a verification code can open the code page.
            @Override
            public void guestLogin() {
                setVerifycodeListener(activity);
                CometPassport.model().signWithGuest(activity, "", "");
            }

            @Override
            public void tokenLogin(int uid, String token) {
                CometPassport.model().autoSignin(activity, "txwy", uid, token);
            }

            // Plain passwords are hashed as MD5 of appid followed by the password. If no appid is
            // stored the login is dropped without calling signIn.
            @Override
            public void userLogin(String username, String password) {
                // 32 characters or more is a password the page has hashed already.
                String passwd = password;
                if (!TextUtils.isEmpty(password) && password.length() < 32) {
                    String appid = SP.getString(activity, Constants.APPID, "");
                    if (TextUtils.isEmpty(appid)) {
                        return;
                    }
                    passwd = md5(appid + password);
                }
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(passwd)) {
                    CometPassport.model().signIn(activity, username, passwd, "", "", 0, "1");
                }
            }
        };

        String m_appKey = SP.getString(activity, Constants.APPKEY, "");
        String m_appid = SP.getString(activity, Constants.APPID, "");
        String m_fuid = SP.getString(activity, Constants.FUID, "");
        String dev_id = SP.getString(activity, Constants.DEVICEID, "");

        long timestamp = System.currentTimeMillis() / 1000L;
        String phoneNumber = SP.getString(activity, Constants.PHONENUMBER, "");

        String fb_token = "";
        // A push token is added only when the "txwysdk_firebase" config value is exactly "true";
        // otherwise device_token stays empty.
        String third_party_flag  = XDHelper.getThirdParty(activity, "txwysdk_firebase");
        if (third_party_flag.equals("true")){
            if(TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken()))
                fb_token = "";
            else
                fb_token = FirebaseInstanceId.getInstance().getToken();
        }

        String isOpenLogin = XDHelper.getThirdParty(activity, "txwy_open_tap_loginview");

        String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&binding=1&phone=%s&gname=%s&device_token=%s&isTap=%s",
                m_appid, CometOptions.version, timestamp, CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id), CometUtility.urlencode(phoneNumber),
                CometUtility.urlencode(Utils.getAppName(activity)),
                CometUtility.urlencode(fb_token),
                CometUtility.urlencode(isOpenLogin));
        // setPost must run before signing so that the device fields are covered by sig; anything
        // appended after getSig is not signed.
        post = CometUtility.setPost(activity, post);
        String sig = getSig(post, m_appKey);
        post = post + "&sig=" + sig;


        String url = String.format(Locale.CHINESE, "https://%s/phone/open", CometOptions.getHost(activity));
        Bundle bundle = new Bundle();
        bundle.putString("url", url + "?" + post);
        webView(activity, bundle, true, listener);
    }

    /**
     * Opens the server's verification image page with app id, time, device id and fuid plus the
     * setPost fields. The listener receives the code the user enters.
     */
    public static void goToVerifycodePage(final FragmentActivity activity, IVerifyListener listener) {
        String m_appid = SP.getString(activity, Constants.APPID, "");
        String m_fuid = SP.getString(activity, Constants.FUID, "");
        String dev_id = SP.getString(activity, Constants.DEVICEID, "");

        long timestamp = System.currentTimeMillis() / 1000L;
        String post = String.format(Locale.CHINESE, "appid=%s&time=%d&device_id=%s&fuid=%s", CometUtility.urlencode(m_appid), timestamp, CometUtility.urlencode(dev_id), CometUtility.urlencode(m_fuid));
        post = CometUtility.setPost(activity, post);

        String url = String.format(Locale.CHINESE, "https://%s/%s/getggimage", CometOptions.getHost(activity), CometOptions.getApi(activity));
        Bundle bundle = new Bundle();
        bundle.putString("url", url + "?" + post);
        webView(activity, bundle, true, listener);
    }

    /**
     * Installs a verify listener on CometPassport. When the server asks for verification it opens
     * the code page, and a non-empty code restarts the guest sign-in with that code.
     */
    public static void setVerifycodeListener(final FragmentActivity activity) {
        CometPassport.model().setIVerifyListener(new IVerifyListener() {
            @Override
            public void requestVerifyCode(boolean isVerify) {
                if (isVerify) {
                    goToVerifycodePage(activity, new IVerifyListener() {
                        @Override
                        public void requestVerifyCode(boolean isVerify) {

                        }

                        @Override
                        public void submit(String verifycode) {
                            LogUtil.d_permission(TAG, "获得的验证码2：" + verifycode);
                            if (!verifycode.isEmpty()) {
                                CometPassport.model().signWithGuest(activity, verifycode, "");
                            }
                            // The page is popped whether or not a code was entered, so an empty
                            // submit just closes it.
                            activity.getSupportFragmentManager().popBackStack();
                        }
                    });
                }
            }

            // The outer listener only reacts to requestVerifyCode; submissions arrive through the
            // inner listener instead.
            @Override
            public void submit(String verifycode) {
            }
        });
    }

    /**
     * 获取.obb文件的Md5值
     *
     * @param path obb文件的路径
     */
    public static String getObbFileMd5(String path) {
        LogUtil.d(TAG, "*** getObbFileMd5() ***");
        String fileMD5 = "";
        if (TextUtils.isEmpty(path)) {
            return fileMD5;
        }
        LogUtil.d(TAG, "getObbFileMd5()-->path: " + path);
        File file = getFile(path);
        if (file == null) {
            LogUtil.d(TAG, "getObbFileMd5()-->file is null return empty!");
        } else {
            LogUtil.d(TAG, "getObbFileMd5()-->file exists");
            fileMD5 = getFileMD5String(file);
        }
        return fileMD5;
    }

    /**
     * 获取path路径下的.obb文件
     *
     * @param path obb文件的路径
     * @return
     */
    private static File getFile(String path) {
        LogUtil.d(TAG, "*** getFile() ***");
        File f = null;
        if (TextUtils.isEmpty(path)) {
            LogUtil.d(TAG, "getFile()-->" + "文件路径是空值！");
            return f;
        }
        f = new File(path);
        if (!f.exists()) {
            LogUtil.d(TAG, "getFile()-->" + "文件不存在！");
            f = null;
        } else {
            LogUtil.d(TAG, "*** getFile() *** end");
        }
        return f;
    }

    /**
     * 计算路径为path的文件的MD5的值
     *
     * @param file .obb文件
     * @return obb文件的md5值
     */
    private static String getFileMD5String(File file) {
        LogUtil.d(TAG, "*** getFileMD5String() ***");
        String fileMD5 = "";

        if (file == null || !file.exists()) {
            LogUtil.d(TAG, "getFileMD5String()-->" + "传递的file 不存在！");
            fileMD5 = "";
        } else {
            try {
                LogUtil.d(TAG, "getFileMD5String()-->" + " 开始解析");
                MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
                InputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int length = -1;
                // The loop stops at the first read returning 0 or less; at end of file read
                // returns -1.
                while ((length = fis.read(buffer, 0, 1024)) > 0) {
                    mMessageDigest.update(buffer, 0, length);
                }
                fis.close();
                LogUtil.d(TAG, "getFileMD5String()-->" + " 结束解析");
                // The positive BigInteger drops leading zero bytes, so "%032x" pads the digest
                // back to 32 hex digits. A digest starting with 0x00 still keeps its "00" prefix.
                BigInteger bigInt = new BigInteger(1, mMessageDigest.digest());
                fileMD5 = String.format("%032x", bigInt);
            } catch (IOException e) {
                LogUtil.d(TAG, "getFileMD5String()--> IOException e:");
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                LogUtil.d(TAG, "getFileMD5String()--> NoSuchAlgorithmException e:");
                e.printStackTrace();
            }
        }
        return fileMD5;
    }
}
