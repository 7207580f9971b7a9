/*
 * Static helpers for SDK screens and prompts, covering timing checks for a review dialog and a
 * guest binding reminder, package and screen queries, navigation bar detection, terms display
 * rules, clipboard reading, string formatting and system language detection. The timing and terms
 * checks read and write flags and timestamps through SP, so they share state with any other code
 * using the same keys in that file. getTimeDifference turns a stored millisecond timestamp into
 * whole days or hours elapsed, which showReviewDialog and alertGuest compare with fixed
 * thresholds. isNeedTerms and isNeedDeplayed combine values from XDHelper.getThirdParty with the
 * stored language and terms agreement flags.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Description: 包含各种工具
 */

public class Utils {

    /**
     * Unit selectors for getTimeDifference; they are also the values
     * setShowReviewDialogHistotyTime stores for showReviewDialog.
     */
    public static final int FLAG_DAY = 0;
    public static final int FLAG_HOURS = 1;
    private static final String TAG = "SDK UTILS";

    // 游客充值后需要绑定的提醒的天数
    private static final int DAY_GUEST_CHARGE_ALERT = 7;
    // 评论对话框再次展示的间隔天数
    private static final int DAY = 30;
    // 一天的小时数
    private static final int HOURS = 24;

    /**
     * 计算两个时间差，返回的是的时间差，flag：0返回相差的天数 1返回相差的小时
     */
    private static long getTimeDifference(long time, int flag) {

        Calendar mCalendar = Calendar.getInstance(); //得到日历

        long currentTime = mCalendar.getTimeInMillis();

        long diff = currentTime - time;

        long timeDifference = -1;

        if (flag == FLAG_DAY) {

            // Integer division truncates, so 172,800,000 ms gives 2 days and 47 hours gives 1 day.
            // A timestamp in the future gives zero or a negative value, and an unknown flag leaves
            // -1.
            timeDifference = diff / (HOURS * 3600 * 1000L);
        } else if (flag == FLAG_HOURS) {

            timeDifference = diff / (3600 * 1000L);
        }

        return timeDifference;

    }

    /**
     * 记录进行评论的历史时间
     */

    public static void setShowReviewDialogHistotyTime(Context context, int flag) {

        // Stores the current time and the flag together. Later the flag picks both the unit and
        // the threshold that showReviewDialog applies.
        SP.putLong(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME,
                Calendar.getInstance().getTimeInMillis());

        SP.putInt(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, flag);

    }

    /**
     * 判断是否展示评论对话框
     */

    public static boolean showReviewDialog(Context context) {

        // A missing time reads as 0 and a missing flag as -1, so with no record stored the dialog
        // shows.
        long histotyTime = SP.getLong(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, 0);

        int saveFlag = SP
                .getInt(context, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, -1);

        if (saveFlag == FLAG_DAY) {

            // With FLAG_DAY, more than 30 whole days must pass, so the dialog shows 31 days after
            // the stored time and not at 30.
            return (getTimeDifference(histotyTime, FLAG_DAY) > DAY) || histotyTime == 0;
        } else if (saveFlag == FLAG_HOURS) {

            // With FLAG_HOURS, DAY_GUEST_CHARGE_ALERT is counted in hours, so 8 or more whole
            // hours since the stored time show the dialog.
            return (getTimeDifference(histotyTime, FLAG_HOURS) > DAY_GUEST_CHARGE_ALERT) || histotyTime == 0;
        } else if (saveFlag == -1) {

            return true;
        }

        // Any other stored flag value suppresses the dialog.
        return false;

    }

    /**
     * 游客一次性提醒绑定
     */
    public static boolean alertGuest(Activity activity) {

        LogUtil.d("Utils", "游客登录提示");

        boolean isAlerted = SP.getBoolean(activity, Constants.IS_ALERT_GUEST_LOGIN, false);
        boolean isGuest = SP.getBoolean(activity, Constants.IS_GUEST_LOGIN, false);
        boolean isGuestCharge = SP.getBoolean(activity, Constants.IS_GUEST_RECHARGE, false);

        long rechargeAlertTime = SP.getLong(activity, Constants.GUEST_RECHARGE_ALERT_TIME, 0);

        // An alert is allowed when more than 7 whole days have passed since the last recharge
        // alert, or when no alert time is stored.
        boolean needAlertTime = (getTimeDifference(rechargeAlertTime, FLAG_DAY) > DAY_GUEST_CHARGE_ALERT)
                || rechargeAlertTime == 0;


        // A guest who has recharged is alerted at most once per window; both the alerted flag and
        // the alert time are reset here. The else branch does not set IS_ALERT_GUEST_LOGIN, so it
        // returns true on every call until that flag is stored as true.
        if (isGuestCharge && isGuest && needAlertTime) {

            LogUtil.d(TAG, "需要弹出绑定提示");

            SP.putBoolean(activity, Constants.IS_ALERT_GUEST_LOGIN, true);
            SP.putLong(activity, Constants.GUEST_RECHARGE_ALERT_TIME, Calendar.getInstance().getTimeInMillis());

            return true;
        } else if (!isAlerted) {

            LogUtil.d(TAG, "没弹出过，需要弹出绑定提示");
            return true;
        }

        return false;
    }


    /**
     * 判断一个app是否安装
     */
    public static boolean isInstalled(Context context, String pkg) {

        boolean installed = false;

        try {

            // getPackageInfo signals an absent package by throwing NameNotFoundException rather
            // than returning null. Any other exception also counts as not installed.
            if (context.getPackageManager().getPackageInfo(pkg, 0) != null)
                installed = true;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            installed = false;
        } catch (Exception e) {

            installed = false;
        }

        return installed;
    }

    /**
     * 判断屏幕是否为横屏
     */
    public static boolean isHorizontal(Activity context) {

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // A square display counts as not horizontal.
        return width > height;
    }

    /**
     * 获取应用的名字
     */
    public static synchronized String getAppName(Context context) {
        String appName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appName = packageInfo.applicationInfo
                    .loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 隐藏虚拟按键
     */
    public static void setHideVirtualKey(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19. Older versions get
        // SYSTEM_UI_FLAG_LOW_PROFILE instead, which dims the system bars rather than keeping them
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }


    /**
     * @param activity the Activity
     * @return 是否显示导航栏
     */
    public static boolean isNavigationBarShow(Activity activity) {


        boolean hasNavigationBar = false;

        try {

            // On API 17 and above the bar is inferred from the difference between the full display
            // size and the usable size: a side bar takes width, a bottom bar height. Below API 17 a
            // device with neither a permanent menu key nor a back key is assumed to show the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                Point realSize = new Point();

                display.getSize(size);

                display.getRealSize(realSize);

                // Example: a real size of 1080x1920 against a usable size of 1080x1794 differs in
                // height, so a bar is reported.
                hasNavigationBar = !(realSize.x == size.x && realSize.y == size.y);

            } else {

                boolean hasPermanentMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

                hasNavigationBar = !((hasPermanentMenuKey || hasBackKey));
            }

        } catch (Exception e) {

            // Any exception leaves the result false.
            LogUtil.d(TAG, "isNavigationBarShow has Exception");

        }

        return hasNavigationBar;

    }

    /**
     * @param activity the Activity
     * @return navigationBarHeight
     */

    public static int getNavigationBarHeight(Activity activity) {

        int navigationBarHeight = 0;

        if (!isNavigationBarShow(activity)) {

            LogUtil.d(TAG, "navigationBarHeight is " + 0);

        } else {

            try {

                Resources resources = activity.getResources();

                // Looks up the platform dimension by name. If it is absent, the identifier is 0,
                // getDimensionPixelOffset throws, and the catch turns that into a height of 0.
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

                // getDimensionPixelOffset truncates the dimension to whole pixels.
                navigationBarHeight = resources.getDimensionPixelOffset(resourceId);
                LogUtil.d(TAG, "-navigationBarHeight is: " + navigationBarHeight);

            } catch (Exception e) {

                LogUtil.d(TAG, "getNavigationBarHeight has Exception");
                navigationBarHeight = 0;
            }

        }

        return navigationBarHeight;

    }

    /**
     * 判断当前语言是否是特殊语言(台湾,中国,日本,韩国,越南,泰国,俄罗斯,印尼,土耳其)
     */
    public static boolean isSpecialanguage(Activity activity) {

        // The list is rebuilt on each call and matched exactly against the stored LANGUAGE. It
        // uses this SDK's own IDs such as "jp" and "kr", so a stored "ja", "en" or an unset value
        // returns false.
        List<String> lanList = new ArrayList<>();

        lanList.add("tw");
        lanList.add("cn");
        lanList.add("jp");
        lanList.add("kr");
        lanList.add("vi");
        lanList.add("th");
        lanList.add("ru");
        lanList.add("id");
        lanList.add("tr");
        String language = SP.getString(activity, Constants.LANGUAGE, "");
        LogUtil.d(TAG, "--isSpecialanguage()--language: " + language);
        return lanList.contains(language);

    }

    /**
     * 此次运行中是否需要显示条款
     *
     * @param activity the Activity
     * @return true:需要 false:不需要
     */
    public static boolean isNeedTerms(Activity activity) {

        String isOpenTerms = XDHelper.getThirdParty(activity, "txwy_is_open_terms");
        String isOpenEuropeTerms = XDHelper.getThirdParty(activity, "txwy_show_europe_terms");
        String isOpenGPDR = SP.getString(activity, Constants.SHOW_TERMS_BY_SERVER, "");

        LogUtil.d(TAG, "--isNeedTerms()--  isOpenTerms: " + isOpenTerms);
        LogUtil.d(TAG, "--isNeedTerms()--  isOpenEuropeTerms: " + isOpenEuropeTerms);
        LogUtil.d(TAG, "--isNeedTerms()--  isOpenGPDR: " + isOpenGPDR);
        // Terms can be needed only while TERMS_AGREE is false and at least one trigger holds: the
        // general terms switch is "true", the stored language is "kr", or the Europe switch is
        // "true".
        if ((isOpenTerms.equals("true") || SP.getString(activity, Constants.LANGUAGE, "").equals("kr") || isOpenEuropeTerms.equals("true"))
                && !SP.getBoolean(activity, Constants.TERMS_AGREE, false)) {
            LogUtil.d(TAG, "--isNeedTerms()--  TERMS_AGREE == false");
            // Korean takes priority over every Europe rule and always shows the terms.
            if (SP.getString(activity, Constants.LANGUAGE, "").equals("kr")) {
                LogUtil.d(TAG, "--isNeedTerms()-- set language 'kr'  return true");
                return true;
            } else if (isOpenEuropeTerms.equals("true")) {//是否是GDPR地区
                // In the Europe branch, the special languages never show terms, and a stored
                // server value of "false" also suppresses them.
                if (isSpecialanguage(activity)) {//欧洲地区需判断当前语言是否是中国、台湾、日本、韩国、越南、泰国、俄罗斯、印尼、土耳其。
                    LogUtil.d(TAG, "--isNeedTerms()-- return false , 特殊语言 不弹条款");
                    return false;
                }

                // 通过服务端返回判断是否需要显示条款
                if (TextUtils.equals("false", isOpenGPDR)) {
                    LogUtil.d(TAG, "--isNeedTerms()-- return false , gdpr return 0 ");
                    return false;
                }

                // After the checks above, this reduces to: the server value is "true", or the
                // stored language is not "en". For example, an empty server value with "de" gives
                // true, while an empty server value with "en" gives false.
                if (TextUtils.equals("true", isOpenGPDR) || (!TextUtils.equals("true", isOpenGPDR) && !isEn(activity))) {
                    LogUtil.d(TAG, "--isNeedTerms()-- return true , is gdpr");
                    return true;
                } else {
                    LogUtil.d(TAG, "--isNeedTerms()-- return false , SHOW_TERMS_BY_SERVER  is  false");
                    return false;
                }
            } else {
                // Only the general terms switch applies here, so terms show for any language,
                // including the special ones.
                LogUtil.d(TAG, "--isNeedTerms()-- return true , no gdpr");
                return true;
            }
        }
        return false;

    }

    /**
     * 未同意条款时，欧洲条款开启、正在请求初始化且语言为英文时返回true
     *
     * @param activity the Activity
     * @return true:需要 false:不需要
     */
    public static boolean isNeedDeplayed(Activity activity) {
        // Once the terms are agreed, nothing is delayed.
        if (SP.getBoolean(activity, Constants.TERMS_AGREE, false)) {
            return false;
        }
        String isOpenEuropeTerms = XDHelper.getThirdParty(activity, "txwy_show_europe_terms");
        boolean isRequested = SP.getBoolean(activity, "requesting_init", false);
        if (TextUtils.equals(isOpenEuropeTerms, "true")) {
            // True only when the Europe switch is "true", requesting_init is stored as true and
            // the stored language is exactly "en".
            if (isRequested && !isSpecialanguage(activity) && isEn(activity)) {//GDPR 地区
                return true;
            }
        }

        return false;
    }

    private static boolean isEn(Activity activity) {
        String language = SP.getString(activity, Constants.LANGUAGE, "");
        LogUtil.d(TAG, "--isSpecialanguage()--language: " + language);
        return "en".equals(language);

    }

    /**
     * @param activity the Activity
     * @return string the content of clipboard
     */
    public static String getClipboardContent(Activity activity) {

        String clipMes = "";
        try {
            ClipboardManager clipboardManager = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboardManager.getPrimaryClip();

            if (clip != null) {

                // Only the first item of the primary clip is read. A non-text item gives a null
                // text, which leaves the empty string.
                ClipData.Item item = clip.getItemAt(0);
                if (item != null) {
                    CharSequence charSequence = item.getText();
                    if (charSequence != null) {
                        clipMes = charSequence.toString();
                    }
                }
            }

        } catch (Exception e) {

            // Any failure, including a missing clipboard service, yields the empty string.
            LogUtil.d(TAG, "获取粘贴板内容出错");
            clipMes = "";

        }

        return clipMes;

    }


    /**
     * 转换成要求的日志打印栏目格式
     * 版本号是1.2.23  - >1_2_23
     *
     * @return 1_2_23
     */
    public static String parsePoint(String source) {

        LogUtil.d(TAG, "parsePoint()>> pointStr: " + source);

        String parsedStr = "";

        if (!TextUtils.isEmpty(source)) {
            try {

                // Example: "1.2.23-beta" becomes "1_2_23_beta". A null or empty source returns the
                // empty string rather than the source.
                parsedStr = source.replace(".", "_");

                parsedStr = parsedStr.replace("-", "_");

            } catch (Exception e) {

                return source;

            }
        }

        LogUtil.d(TAG, "parsePoint()>> parsedStr: " + parsedStr);

        return parsedStr;

    }

    /**
     * 检测当系统语言，繁体中文返回 tw，简体中文返回 cn，其他返回系统语言代码
     *
     * @param activity the Activity
     * @return result
     */
    public static String getSystemLanguage(Activity activity) {

        String result;

        Locale locale = Locale.getDefault();
        String sysln = locale.getLanguage();
        String syscountry = locale.getCountry();
        // Joins the language and country, so zh and TW give "zh-TW". Hong Kong also maps to "tw".
        // Any other locale returns only its language code, for example "en" for en-US or "zh" for
        // zh-SG.
        String language = sysln + "-" + syscountry;

        if (TextUtils.equals(language, "zh-TW")) {

            LogUtil.d(TAG, "getSystemLanguage() tw");

            result = "tw";

        } else if (TextUtils.equals(language, "zh-CN")) {

            LogUtil.d(TAG, "getSystemLanguage() cn");

            result = "cn";

        } else if (TextUtils.equals(language, "zh-HK")) {

            LogUtil.d(TAG, "getSystemLanguage() HK tw");

            result = "tw";

        } else {

            result = sysln;
            LogUtil.d(TAG, "getSystemLanguage(): " + sysln + "-" + locale.getCountry());

        }

        return result;

    }
}
