/*
 * Gathers static UI helpers for the passport SDK: a double-click guard, string lookup by resource
 * name in a chosen language, toasts that hop onto the UI thread, login switches read from string
 * resources, and a store-review dialog. Localized lookups read the saved language from SP under
 * Constants.LANGUAGE and build Resources for that locale through LocaleConfigurationWrapper. The
 * review dialogs report button clicks to the shared static mStoreReviewListener. showReviewAlert
 * also records the choice through Utils and SP. setFirstUsedTime writes a first-use timestamp
 * once.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.soldevel.passport.xdsdk.wight.ReviewAlertDialog;
import com.soldevel.passport.xdsdk.wight.ToastCustom;

import java.util.Locale;

public class XDHelper {

    private static final String TAG = "SDK XDHelper";
    /**
     * Time of the last isDoubleClick call in milliseconds, shared by all callers of the guard.
     */
    private static long lastClickTime;
    /**
     * Window in milliseconds within which a second click counts as a double click.
     */
    private static final int SPACE_TIME = 500;
    /**
     * Read at click time by both review dialogs, so a listener set while a dialog is open still
     * receives its clicks. While it is null, clicks are not reported.
     */
    public static SDKTxwyPassport.storeReviewListener mStoreReviewListener = null;


    /**
     * Resetting to 0 makes the next isDoubleClick return false, since the current time is far more
     * than 500 ms past the epoch.
     */
    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick;
        // Clicks at 1000 and 1300 ms differ by 300, which is not more than 500, so the second
        // returns true. A click at 1600 also returns true, because every call moves lastClickTime,
        // so a run of rapid taps keeps returning true.
        if (currentTime - lastClickTime > SPACE_TIME) {
            isClick = false;
        } else {
            isClick = true;
        }
        lastClickTime = currentTime;
        return isClick;
    }

    public static String getStringByLocale(final Activity activity, final String id) {

        // Looks the name up as a string resource in the app package, then reads it from Resources
        // built for the saved language.
        String language = SP.getString(activity, Constants.LANGUAGE, "");

        LogUtil.d(TAG, "getStringByLocale language：" + language);

        Locale locale = LocaleConfigurationWrapper.getLocale(language);
        Resources resources = LocaleConfigurationWrapper.getLocaleResource(activity, locale);
        return resources.getString(getIdentifier(activity, id, "string"));
    }

    public static String getStringByLocale(final Context activity, final String id) {
        String language = SP.getString(activity, Constants.LANGUAGE, "");
        Locale locale = LocaleConfigurationWrapper.getLocale(language);
        Resources resources = LocaleConfigurationWrapper.getLocaleResource(activity, locale);
        return resources.getString(getIdentifier(activity, id, "string"));
    }

    /**
     * Like getStringByLocale, but the language code comes from the caller instead of SP.
     */
    public static String getStringByLanguage(final Activity activity, final String id, final String lan) {
        Locale locale = LocaleConfigurationWrapper.getLocale(lan);
        Resources resources = LocaleConfigurationWrapper.getLocaleResource(activity, locale);
        return resources.getString(getIdentifier(activity, id, "string"));
    }

    public static String getStringByLanguage(final Context activity, final String id, final String lan) {
        Locale locale = LocaleConfigurationWrapper.getLocale(lan);
        Resources resources = LocaleConfigurationWrapper.getLocaleResource(activity, locale);
        return resources.getString(getIdentifier(activity, id, "string"));
    }

    /**
     * Resolves through the application context's resources. Resources.getIdentifier returns 0 when
     * no such name exists, and getString(0) then throws Resources.NotFoundException.
     */
    public static int getIdentifier(Activity ctx, String name, String defType) {
        return ctx.getApplicationContext().getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    public static int getIdentifier(Context ctx, String name, String defType) {
        return ctx.getApplicationContext().getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    private static void showToast(final Activity ctx, final String msg, final int duration) {
        LogUtil.d(TAG, "showToast msg: " + msg);
        // Decides by thread name. On the thread named main the toast shows at once; on any other
        // thread it is posted to the Activity's UI thread.
        if ("main".equals(Thread.currentThread().getName())) {
            ToastCustom toastCustom = ToastCustom.makeText(ctx, msg, duration);
            toastCustom.show();
        } else {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastCustom toastCustom = ToastCustom.makeText(ctx, msg, duration);
                    toastCustom.show();
                }
            });
        }
    }


    public static void showToast(Activity ctx, String msg) {
        showToast(ctx, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastByLocale(Activity activity, String id) {
        LogUtil.d(TAG, "showToastByLocale msg id: " + id);
        // A name with no string resource throws inside getStringByLocale; the empty check only
        // skips resources whose text is empty.
        String mes = getStringByLocale(activity, id);
        if (TextUtils.isEmpty(mes)) {
            LogUtil.d(TAG, " string is null");
        } else {
            showToast(activity, mes);
        }
    }

    public static String getThirdParty(Activity ctx, String msg) {
        String thirdpary = "";
        // A missing resource name makes getString throw, and the catch turns that into the empty
        // string.
        try {
            thirdpary = ctx.getString(getIdentifier(ctx, msg, "string"));
        } catch (Exception e) {
            thirdpary = "";
        }
        return thirdpary;
    }

    public static String getThirdParty(Context context, String msg) {
        String thirdpary = "";
        try {
            thirdpary = context.getString(getIdentifier(context, msg, "string"));
        } catch (Exception e) {
            thirdpary = "";
        }
        return thirdpary;
    }

    /**
     * 是否按照语言选择显示Facebook或者twitter
     */
    public static String getFacebookOrTwitter(Activity ctx, String key) {
        //true代表语言为韩语或者日语时显示一个按钮 false同时显示
        String showFbOrTwByLan = getThirdParty(ctx, "txwy_login_show_fb_or_tw_by_language");
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        //是否是韩国或者日本
        boolean isKrOrJp = TextUtils.equals("kr", language) || TextUtils.equals("jp", language);
        // The key is ignored only when the flag resource reads exactly "true" and the saved
        // language is "kr" or "jp": "jp" gives "twitter" and "kr" gives the empty string. Any
        // other case, such as flag "true" with language "en", returns the string resource named by
        // key.
        if (TextUtils.equals("true", showFbOrTwByLan) && isKrOrJp) {
            //日本用twitter 韩国返回空
            return TextUtils.equals("jp", language) ? "twitter" : "";
        } else {
            return getThirdParty(ctx, key);
        }
    }

    /**
     * 设置弹框监听事件
     */
    public static void setStoreReviewListener(SDKTxwyPassport.storeReviewListener storeReviewListener) {
        // Replaces any earlier listener; passing null stops click reports.
        mStoreReviewListener = storeReviewListener;
    }

    /**
     * 拉起弹框
     */
    public static void openReviewAlert(final Context mContext) {
        LogUtil.d("sdk", "openReviewAlert");
        // A null context shows nothing. Unlike showReviewAlert, this shows the dialog with no gate
        // and records nothing through Utils or SP.
        if (null != mContext) {
            LogUtil.d("sdk", "openReviewAlert--open");
            ReviewAlertDialog mReviewDialog = new ReviewAlertDialog(mContext);
            mReviewDialog.setNoneVisibily(false);
            mReviewDialog.setOnReviewOnClickListener(new ReviewAlertDialog.OnReviewOnClickListener() {
                @Override
                public void onReview() {
                    // First asks for the Play Store app by package. If no activity handles that
                    // intent, ActivityNotFoundException falls back to the web listing URL for the
                    // same package id.
                    try {
                        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goMarket.setPackage("com.android.vending");
                        mContext.startActivity(goMarket);
                    } catch (ActivityNotFoundException e1) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(goMarket);
                    }

                    // The cast requires mContext to be an Activity; otherwise a ClassCastException
                    // is thrown after the store has already been opened.
                    FacebookHelper.model().appEventNameRated((Activity) mContext);

                    if (mStoreReviewListener != null)
                        mStoreReviewListener.onClickReview();

                    mReviewDialog.dismiss();

                }
            });
            mReviewDialog.setOnWaitOnClickListener(new ReviewAlertDialog.OnWaitOnClickListener() {
                @Override
                public void onWait() {
                    if (mStoreReviewListener != null)
                        mStoreReviewListener.onClickWait();
                    mReviewDialog.dismiss();
                }
            });
            mReviewDialog.setOnRefuseOnClickListener(new ReviewAlertDialog.OnRefuseOnClickListener() {
                @Override
                public void onRefuse() {
                    if (mStoreReviewListener != null)
                        mStoreReviewListener.onClickRefuse();
                    mReviewDialog.dismiss();


                }

            });

            mReviewDialog.show();

        }
    }

    /**
     * 拉起弹框
     */
    public static void showReviewAlert(final Context mContext, boolean isThird) {
        LogUtil.d("sdk", "showReviewAlert");
        // Shows only if Utils.showReviewDialog allows it or the caller passes isThird true, which
        // bypasses that check. A null context shows nothing in either case.
        if (null != mContext && (Utils.showReviewDialog(mContext) || isThird)) {
            LogUtil.d("sdk", "showReviewAlert--open");
            ReviewAlertDialog mReviewDialog = new ReviewAlertDialog(mContext);
            mReviewDialog.setNoneVisibily(false);
            mReviewDialog.setOnReviewOnClickListener(new ReviewAlertDialog.OnReviewOnClickListener() {
                @Override
                public void onReview() {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goMarket.setPackage("com.android.vending");
                        mContext.startActivity(goMarket);
                    } catch (ActivityNotFoundException e1) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(goMarket);
                    }

                    FacebookHelper.model().appEventNameRated((Activity) mContext);

                    if (mStoreReviewListener != null)
                        mStoreReviewListener.onClickReview();

                    // Review and wait record 1 and refuse records 0, through
                    // Utils.setShowReviewDialogHistotyTime.
                    Utils.setShowReviewDialogHistotyTime(mContext, 1);

                    mReviewDialog.dismiss();

                }
            });
            mReviewDialog.setOnWaitOnClickListener(new ReviewAlertDialog.OnWaitOnClickListener() {
                @Override
                public void onWait() {
                    if (mStoreReviewListener != null)
                        mStoreReviewListener.onClickWait();
                    Utils.setShowReviewDialogHistotyTime(mContext, 1);
                    mReviewDialog.dismiss();
                }
            });
            mReviewDialog.setOnRefuseOnClickListener(new ReviewAlertDialog.OnRefuseOnClickListener() {
                @Override
                public void onRefuse() {
                    if (mStoreReviewListener != null)
                        mStoreReviewListener.onClickRefuse();
                    Utils.setShowReviewDialogHistotyTime(mContext, 0);
                    mReviewDialog.dismiss();


                }

            });

            mReviewDialog.show();

            // Set right after show and before any button is pressed, so the flag marks that the
            // dialog was displayed, whatever the choice.
            SP.putBoolean(mContext, Constants.STORE_REVIEW_SDK, true);
        }
    }

    public static void setFirstUsedTime(Activity ctx) {
        LogUtil.d(TAG, "setFirstUsedTime");
        // 0 is both the default and the marker for never set, so the time is written only while
        // nothing has been stored.
        Long firstTime = SP.getLong(ctx, Constants.FIRST_USED_TIME, 0L);
        if (firstTime == 0L) {
            // Stored in seconds, so 1,234,567 ms becomes 1234.
            Long currentTime = System.currentTimeMillis() / 1000;
            LogUtil.d(TAG, "setFirstUsedTime start " + currentTime);
            SP.putLong(ctx, Constants.FIRST_USED_TIME, currentTime);
            LogUtil.d(TAG, "setFirstUsedTime end");
        }
    }

}
