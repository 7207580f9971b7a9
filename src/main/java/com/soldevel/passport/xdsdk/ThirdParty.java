/*
 * Reports the SDK's lifecycle milestones to TapDB, AppsFlyer, the Facebook helper and Firebase
 * Analytics: startup, sign-in, level changes, purchases, tutorial and achievement completion, and
 * named events. Each service is switched on by a setting read through XDHelper.getThirdParty.
 * TapDB needs a non-empty id, AppsFlyer a non-empty dev key, and Firebase a value exactly equal to
 * "true"; the Facebook helper is called without any check. startUp initializes TapDB with the
 * user's fuid and starts AppsFlyer tracking, and the event methods then report through those
 * services. Profile data and flags are read from and written to SP storage, and didSignIn finishes
 * with trackLoginTime, which turns time since first use into at most one evtTrack event.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapdb.sdk.TapDB;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members and keeps no state of its own; everything it reads or writes lives in
 * the XDHelper settings or in SP storage.
 */
public class ThirdParty {
    private static final String TAG = "SDK: ThirdParty";
    /**
     * Each CONFIG_ value is a setting key passed to XDHelper.getThirdParty. Within this class,
     * only the platform name, TapDB id and domain, AppsFlyer key and Firebase keys are read.
     */
    public static final String CONFIG_API = "txwy_api";
    public static final String CONFIG_MAIN_CLOSE = "txwysdk_main_close";
    public static final String CONFIG_GAME_PLATFORM_NAME = "txwysdk_game_platform_name";
    public static final String CONFIG_APPSFLYER_ID = "txwysdk_appflyer";
    public static final String CONFIG_FIREBASE = "txwysdk_firebase";
    public static final String CONFIG_FACEBOOK_APP_ID = "facebook_app_id";
    public static final String CONFIG_TYRANTDB_ID = "txwysdk_tyrant";
    public static final String CONFIG_TWITTER_PROVIDER_AUTHORITIES = "twitter_provider_authorities";
    public static final String CONFIG_KAKAO_APP_KEY = "kakao_app_key";
    public static final String CONFIG_WEGAMES_GAME_CODE = "wegames_game_code";
    public static final String CONFIG_WEGAMES_GAME_SECRET = "wegames_secret";
    public static final String CONFIG_TXWYSDK_HOST = "txwysdk_host";
    public static final String CONFIG_TXWYSDK_SERVICE_CENTER_HOST = "txwysdk_service_center_host";
    public static final String CONFIG_TXWYSDK_USER_CENTER_HOST = "txwysdk_user_center_host";
    public static final String CONFIG_TXWYSDK_PAY_HOST = "txwysdk_pay_host";
    public static final String CONFIG_TXWYSDK_THIRD_PAY_HOST = "txwysdk_third_pay_host";
    public static final String CONFIG_TXWYSDK_FORGET_PASSWORD_HOST = "txwysdk_forget_password_host";
    public static final String CONFIG_PAYMENT_SK_KEY = "txwysdk_sk";
    public static final String CONFIG_GOOGLE_TRACKER = "ga_trackingId";

    public static final String CONFIG_TWITTER_OPEN_TAP_LOGIN_VIEW = "txwy_open_tap_loginview";
    public static final String CONFIG_TXWY_LOGIN_TYPE = "txwy_login_facebook_or_twitter";
    public static final String CONFIG_TXWY_LOGIN_BACKPRESSED_NO_DIALOG = "txwy_login_backpressed_no_dialog";
    public static final String CONFIG_TXWY_LOGIN_SHOW_FB_OR_TW_BY_LAN = "txwy_login_show_fb_or_tw_by_language";
    public static final String CONFIG_TXWY_LOGIN_V4_VIEW = "txwy_login_v4_view";
    public static final String CONFIG_TXWY_BACK_NEED_DID = "txwy_back_need_did";

    public static final String CONFIG_GOOGLE_LOGIN_WAY = "google_login_way";
    public static final String CONFIG_GOOGLE_SERVER_CLIENT_ID = "google_server_client_id";

    public static final String CONFIG_TXWY_STORE_REVIEW_ALERT = "txwy_store_review_need_alert";

    public static final String CONFIG_TXWY_SHOW_ACCOUNT_ENTRY = "txwy_show_account_entry";

    public static final String CONFIG_TXWY_TAPDB_DOMIAN = "txwy_tapdab_domain";
    public static final String CONFIG_TXWY_PASSPORT_DOMIAN = "txwy_passport_domain";
    public static final String CONFIG_TXWY_SHOW_EUROPE_TERMS = "txwy_show_europe_terms";
    public static final String CONFIG_TXWY_IS_OPEN_TERMS = "txwy_is_open_terms";

    public static final String CONFIG_TXWY_FUID = "txwysdk_config_fuid";
    public static final String CONFIG_TXWY_APPID = "txwysdk_config_appid";

    public static final String CONFIG_TXWY_TXWY_IS_SHOW_LOGOUT_TOAST = "txwy_is_show_logout_toast";
    public static final String CONFIG_TXWY_GOOGLE_LOGIN_GAME = "txwy_google_login_use_game";

    public static final String CONFIG_TXWY_TERMS_DEFAULT_CHECKED_FIREBASE = "txwy_terms_default_checked_firebase";

    /**
     * Lowercase names compared against the configured platform name by isPlatform.
     */
    public static final String GAME_PLATFORM_NAME_TXWY = "txwy";
    public static final String GAME_PLATFORM_NAME_WEGAMES = "wegames";

    public static boolean isPlatform(Activity ctx, String platName) {
        // Only the configured value is lowercased, so platName must already be lowercase. For
        // example, a setting of "WeGames" matches GAME_PLATFORM_NAME_WEGAMES but would not match
        // the argument "WeGames".
        return XDHelper.getThirdParty(ctx, CONFIG_GAME_PLATFORM_NAME).toLowerCase().equals(platName);
    }

    /**
     * Returns true when the TapDB id setting has at least one character. Every TapDB call outside
     * startUp is gated by this check.
     */
    public static boolean hasTyrantdbID(Activity ctx) {

        String tyrantID = XDHelper.getThirdParty(ctx, CONFIG_TYRANTDB_ID);
        if (tyrantID.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets the TapDB host before TapDB.init, because init uses whatever host is set at that point.
     * It then starts AppsFlyer. Each part is skipped when its id setting is empty.
     */
    static void startUp(Activity ctx, String fuid) {
        String tyrantID = XDHelper.getThirdParty(ctx, CONFIG_TYRANTDB_ID);
        if (tyrantID.length() > 0) {
            LogUtil.d(TAG, "初始化TapDB");
            String tapdbDomin = XDHelper.getThirdParty(ctx,CONFIG_TXWY_TAPDB_DOMIAN);
            // When no TapDB domain is configured, a fixed default host is used; otherwise the
            // configured value is passed through as given.
            if(TextUtils.isEmpty(tapdbDomin)){
                TapDB.setHost("https://e-sg.tapdb.net/");
            }else{
                TapDB.setHost(tapdbDomin);
            }
            TapDB.init(ctx, tyrantID, fuid,null);
        }

        // init AppsFlyer
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        // The install event is sent on every startUp call where the AppsFlyer key is set, not only
        // on the first install.
        if (AFDev.length() > 0) {
            AppsFlyerLib.getInstance().startTracking(ctx.getApplication(), AFDev);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("install", "install");
            AppsFlyerLib.getInstance().trackEvent(ctx, "install", eventValue);
        }
    }

    /*
    * register or login
    * */
    public static void didSignIn(Activity ctx) {
        // Called after a register or login. It sets the TapDB user profile, sends a registration
        // event to each enabled service, and then checks the login-time windows.
        LogUtil.d("SDK", "didSignIn");
        if (hasTyrantdbID(ctx)) {
            // The profile from SP is used only when all three parts are present: a non-empty name,
            // a non-empty gender and a non-zero age. A gender of exactly "male" maps to male, and
            // any other non-empty value maps to female. Otherwise the user is sent with unknown
            // sex, age 0 and the USERNAME value. A missing UID becomes the string "0".
            if (SP.getString(ctx, Constants.FB_NAME, "").length() > 0 &&
                    SP.getString(ctx, Constants.FB_GENDER, "").length() > 0 &&
                    SP.getInt(ctx, Constants.FB_AGE, 0) != 0) {
                if (SP.getString(ctx, Constants.FB_GENDER, "").equals("male")) {
                    TapDB.setUser("" + SP.getInt(ctx, Constants.UID, 0), TapDB.TGTUserType.TGTTypeRegistered,
                            TapDB.TGTUserSex.TGTSexMale, SP.getInt(ctx, Constants.FB_AGE, 0), SP.getString(ctx, Constants.FB_NAME, ""));
                } else {
                    TapDB.setUser("" + SP.getInt(ctx, Constants.UID, 0), TapDB.TGTUserType.TGTTypeRegistered,
                            TapDB.TGTUserSex.TGTSexFemale, SP.getInt(ctx, Constants.FB_AGE, 0), SP.getString(ctx, Constants.FB_NAME, ""));
                }
            } else {
                TapDB.setUser("" + SP.getInt(ctx, Constants.UID, 0), TapDB.TGTUserType.TGTTypeRegistered,
                        TapDB.TGTUserSex.TGTSexUnknown, 0, SP.getString(ctx, Constants.USERNAME, ""));
            }


        }
        //FB
        FacebookHelper.model().completedRegistration(ctx);
        //appflyers
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        // The registration method is always sent as an empty string.
        if (AFDev.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_registration_method", "");
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_complete_registration", eventValue);
        }
        // The check is case-sensitive, so a setting of "True" leaves Firebase off.
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            FirebaseAnalytics.getInstance(ctx)
                    .logEvent(FirebaseAnalytics.Event.LOGIN, null);
        }

        // Runs last, so any signin_* event follows the login events above.
        trackLoginTime(ctx);
    }

    /**
     * Sends one evtTrack event based on how many seconds have passed since FIRST_USED_TIME. For
     * example, a first use 10 hours ago gives 36000 s, which falls in [28800, 86400) and sends
     * signin_8. Less than two hours, or three days or more, sends nothing. A login repeated within
     * the same window sends that event again.
     */
    public static void trackLoginTime(Activity ctx) {
        LogUtil.d(TAG, "trackLoginTime");
        // FIRST_USED_TIME must be stored in seconds, because it is compared with currentTimeMillis
        // divided by 1000. If the key is missing, the default 0 makes spaceDate the whole epoch
        // time, which is above three days, so no event is sent.
        Long firstTime = SP.getLong(ctx, Constants.FIRST_USED_TIME,0l);
        Long currentTime = System.currentTimeMillis() / 1000;
        Long spaceDate = currentTime - firstTime;
        LogUtil.d(TAG, "trackLoginTime spaceDate : " + spaceDate);
        int twoHours = 2 * 60 * 60;
        int eightHours = 8 * 60 * 60;
        int oneDays = 24 * 60 * 60;
        int twoDays = 2 * 24 * 60 * 60;
        int threeDays = 3 * 24 * 60 * 60;
        // The windows are half-open and do not overlap, so at most one branch fires. For example,
        // exactly 7200 s gives signin_2, and exactly 28800 s gives signin_8.
        if(spaceDate >= twoHours&&spaceDate<eightHours){
            LogUtil.d(TAG, "trackLoginTime signin_2");
            evtTrack(ctx,"signin_2");
        }else if(spaceDate >= eightHours&&spaceDate<oneDays){
            LogUtil.d(TAG, "trackLoginTime signin_8");
            evtTrack(ctx,"signin_8");
        }else if(spaceDate >= oneDays&&spaceDate<twoDays){
            LogUtil.d(TAG, "trackLoginTime signin_24");
            evtTrack(ctx,"signin_24");
        }else if(spaceDate >= twoDays&&spaceDate<threeDays){
            LogUtil.d(TAG, "trackLoginTime signin_48");
            evtTrack(ctx,"signin_48");
        }
    }

    /**
     * Reports the player's server and level to TapDB, the level to AppsFlyer and Firebase, and
     * both values to the Facebook helper.
     */
    public static void trackAccount(Activity ctx, String svrid, Integer level) {
        if (hasTyrantdbID(ctx)) {
            TapDB.setServer(svrid);
            TapDB.setLevel(level);
        }

        //Appflyer
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_level_achieved", eventValue);
        }

        //evtTrackLevel
        FacebookHelper.model().trackAccount(ctx, svrid, level);

        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            Bundle bundle = new Bundle();
            // Unboxes level into a long, so a null level throws NullPointerException here whenever
            // Firebase is on.
            bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
            FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);

        }
        LogUtil.d("SDK", "set over");
    }

    /*
    * will payment
    * */
    static void willPayment(Context context, String productID) {

    }

    /*
    * payment success
    * */
    public static void paymentSuccess(Activity ctx,String productID, Integer price, String orderid, String cur) {
        // A guest user's purchase sets IS_GUEST_RECHARGE, which stays true in SP after this call.
        if(SP.getBoolean(ctx,Constants.IS_GUEST_LOGIN,false)){
            SP.putBoolean(ctx,Constants.IS_GUEST_RECHARGE,true);
        }
        // Locale.CHINA only fixes how the %d number is formatted in the log line.
        LogUtil.d("SDK", String.format(Locale.CHINA, "FacebookHelper.onChargeSuccess(%s, %d, %s, %s)", productID, price, orderid, cur));
        FacebookHelper.model().onChargeSuccess(ctx, price, cur);
        if (hasTyrantdbID(ctx)) {
            LogUtil.d("SDK", String.format(Locale.CHINA, "TapDB.onChargeOnlySuccess(%s, %d, %s, %s)", productID, price, orderid, cur));
            // TapDB receives price multiplied by 100, so a price of 6 is sent as 600, while the
            // Facebook helper and AppsFlyer receive the unscaled price.
            TapDB.onChargeOnlySuccess(orderid, productID, price * 100, cur, 0L, "");
            TapDB.onChargeOnlySuccess(orderid, productID, price * 100, cur, 0L, "");
        }

        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            LogUtil.d("SDK", String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %d, %s, %s)", productID, price, orderid, cur));
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The content type is the fixed string "google" whatever store was used, and the
            // revenue is the caller's price as given.
            eventValue.put("af_revenue", price);
            eventValue.put("af_content_type", "google");
            eventValue.put("af_content_id",  productID);
            eventValue.put("af_currency", cur);
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);
        }

    }

    public static void eventCompletedTutorial(Activity ctx) {
        // Records the tutorial as done in SP before reporting, so the flag is set even if a
        // reporting call fails.
        SP.putInt(ctx, Constants.ROLE_TUTORIAL, 1);

        //Facebook
        FacebookHelper.model().evtCompletedTutorial(ctx);

        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // AppsFlyer and Firebase receive a fixed literal id here rather than one supplied by
            // the caller.
            eventValue.put("af_tutorial_id", "TUTORIAL_ID");
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_tutorial_completion", eventValue);
        }

        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            FirebaseAnalytics.getInstance(ctx)
                    .logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
        }
    }

    public static void eventUnlockedAchievement(Activity ctx) {
        // Stores 1 under ROLE_ACHIEVEMENT; evtTrack writes a string under the same key.
        SP.putInt(ctx, Constants.ROLE_ACHIEVEMENT, 1);
        FacebookHelper.model().evtUnlockedAchievement(ctx, "evtUnlockedAchievement");

        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_achievement_id", "ACHIEVEMENT_ID");
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_achievement_unlocked", eventValue);
        }

        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "ACHIEVEMENT_ID");
            FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
        }
    }

    // evtTrack 通用
    public static void evtTrack(Activity ctx, String evtName) {
        // evtName is used unchanged as the event name for the Facebook helper, AppsFlyer and
        // Firebase, with no parameters sent to any of them.
        LogUtil.d(TAG, "evtTrack evtName: " + evtName);
        // Overwrites ROLE_ACHIEVEMENT with the latest event name, so only the most recent one is
        // kept.
        SP.putString(ctx, Constants.ROLE_ACHIEVEMENT, evtName);
        FacebookHelper.model().evtUnlockedAchievement(ctx, evtName);
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().trackEvent(ctx, evtName, eventValue);
        }

        // Sends an empty Bundle, so Firebase receives the event name alone.
        if (XDHelper.getThirdParty(ctx, CONFIG_FIREBASE).equals("true")) {
            LogUtil.d(TAG,"evtTrack firebase -start- " + evtName);
            Bundle bundle = new Bundle();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
            mFirebaseAnalytics.logEvent(evtName, bundle);
            LogUtil.d(TAG,"evtTrack firebase -end- " + evtName);
        }
    }
}
