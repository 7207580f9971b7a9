/*
 * Builds the localized text shown in permission prompts from string resources looked up by name
 * through XDHelper, either in the current locale or in a given language code. One lazily created
 * instance holds the context and two pieces of scratch state: a buffer for joining permission
 * names and a list that stops the storage name from appearing twice. The public tip builders first
 * call a private list builder, which maps each permission to a display name, joins the names,
 * trims the trailing separator and clears the list. They then add a header and per-group
 * explanations. The other getters each return a single string for a button or message.
 */
package com.soldevel.passport.xdsdk.permission;

import android.content.Context;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.ArrayList;

/**
 * @Title: PermissionsTipsTxetMananger
 * @Package com.soldevel.passport.xdsdk.permission
 * @Description: 权限提示文案管理器
 */


public class PermissionsTipsTxetMananger {
    private Context context;
    private StringBuffer stringBuffer;
    private final String TAG = "PermissionsTipsTxetMananger";

    /**
     * Created on the first getInstance call, and that call's context is kept for every later
     * lookup.
     */
    private static PermissionsTipsTxetMananger instance;
    /**
     * Holds the permission groups already named during the current list build. Each list builder
     * clears it at the end so that the next build starts fresh.
     */
    private ArrayList<String> addedList;

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static PermissionsTipsTxetMananger getInstance (Context context) {
        if (instance == null) {
            instance = new PermissionsTipsTxetMananger(context);
        }
        return instance;
    }
    
    private PermissionsTipsTxetMananger(Context context) {
        this.context = context;
        addedList = new ArrayList<>();
    }

    public String getTipsTitle() {
        return getString("permgrouplab_first_alert");
    }
    
    /**
     * Output is the must-permission header, then the bracketed name list, then the phone and
     * storage explanations. Each explanation appears at most once, however many matching
     * permissions are passed.
     */
    public String getAppInitFriendlyTipsByLanguage(String lan, String... permissions) {
        // The bracketed name list is built before the explanation loop, and that build has already
        // cleared addedList, so the loop below does not depend on it.
        String permissionsText = getMustPermissionsTextByLanguage(lan, permissions);
        LogUtil.d(TAG,"getAppInitFriendlyTipsByLanguage ---: " + permissionsText );
        String mes = getStringByLanguage("permgrouplab_first_must_name_alert",lan);
        String alerType1 = "";
        String alerType2 = "";
        // A match overwrites rather than appends, so passing both storage permissions still adds
        // the storage explanation only once. A group with no matching permission leaves its part
        // empty.
        for (String permission : permissions) {
            if (android.text.TextUtils.equals(permission, "android.permission.READ_PHONE_STATE")){
                alerType1 = getStringByLanguage("permgrouplab_first_phone",lan);
            }
            if (android.text.TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")
                    || android.text.TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")){
                alerType2 = getStringByLanguage("permgrouplab_first_storage",lan);
            }
        }
        // Example: READ_PHONE_STATE plus WRITE_EXTERNAL_STORAGE gives the header, a newline, "["
        // with the storage name and "]", then the phone text and the storage text with no
        // separator. Phone maps to no name, so only the storage name can appear inside the
        // brackets.
        return mes + "\n[" + permissionsText + "]" + alerType1 + alerType2;
    }

    /**
     * Same assembly as the language variant, but every string comes from the current locale.
     */
    public String getAppInitFriendlyTips(String... permissions) {
        String permissionsText = getMustPermissionsText(permissions);
        LogUtil.d(TAG,"getAppInitFriendlyTips 一个参数 ---: " + permissionsText );
        String mes = getString("permgrouplab_first_must_name_alert");
        String alerType1 = "";
        String alerType2 = "";
        for (String permission : permissions) {
            if (android.text.TextUtils.equals(permission, "android.permission.READ_PHONE_STATE")){
                alerType1 = getString("permgrouplab_first_phone");
            }
            if (android.text.TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")
                    || android.text.TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")){
                alerType2 = getString("permgrouplab_first_storage");
            }
        }
        return mes + "\n[" + permissionsText + "]" + alerType1 + alerType2;
    }

    /**
     * When needTitle is false, the header and its newline are dropped and the result starts with
     * the bracketed list.
     */
    public String getAppInitFriendlyTips(boolean needTitle ,String... permissions) {
        String permissionsText = getMustPermissionsText(permissions);
        LogUtil.d(TAG,"getAppInitFriendlyTips 两个参数---: " + permissionsText);
        String mes = getString("permgrouplab_first_must_name_alert");
        String alerType1 = "";
        String alerType2 = "";
        for (String permission : permissions) {
            if (android.text.TextUtils.equals(permission, "android.permission.READ_PHONE_STATE")){
                alerType1 = getString("permgrouplab_first_phone");
            }
            if (android.text.TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")
                    || android.text.TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")){
                alerType2 = getString("permgrouplab_first_storage");
            }
        }
        return needTitle ? (mes + "\n[" + permissionsText + "]" + alerType1 + alerType2):("[" + permissionsText + "]" + alerType1 + alerType2);
    }

    /**
     * Combines the explicit-language lookup of the first overload with the needTitle switch.
     */
    public String getAppInitFriendlyTipsByLanguage(String lan,boolean needTitle, String... permissions) {
        String permissionsText = getMustPermissionsTextByLanguage(lan, permissions);
        LogUtil.d(TAG,"getAppInitFriendlyTipsByLanguage ---: " + permissionsText );
        String mes = getStringByLanguage("permgrouplab_first_must_name_alert",lan);
        String alerType1 = "";
        String alerType2 = "";
        for (String permission : permissions) {
            if (android.text.TextUtils.equals(permission, "android.permission.READ_PHONE_STATE")){
                alerType1 = getStringByLanguage("permgrouplab_first_phone",lan);
            }
            if (android.text.TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")
                    || android.text.TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")){
                alerType2 = getStringByLanguage("permgrouplab_first_storage",lan);
            }
        }
        return needTitle ? (mes + "\n[" + permissionsText + "]" + alerType1 + alerType2) :("[" + permissionsText + "]" + alerType1 + alerType2);
    }

    /**
     * Joins the names with "、" and puts the request header directly in front, with no brackets or
     * group explanations.
     */
    public String getRequstFriendlyTips(String... permissions) {
        String permissionsText = getPermissionsText(permissions);
        String alertHead = getString("permgrouplab_alert");
        return alertHead + permissionsText;
    }

    public String getPositiveText() {
        return getString("permgrouplab_ok");
    }

    public String getPositiveTextByLanguage(String lan) {
        return getStringByLanguage("permgrouplab_ok", lan);
    }

    public String getNeccessaryPermissionAlertText() {
        return getString("permgrouplab_first_must_name_alert");
    }

    public String getNeccessaryPermissionAlertTextByLanguage(String lan) {
        return getStringByLanguage("permgrouplab_first_must_name_alert",lan);
    }
    
    /**
     * A call with no arguments resolves to this overload, not to the private varargs list builder,
     * and returns only the request string.
     */
    public String getPermissionsText() {
        return getString("permgrouplab_request");
    }

    public String getPermissionsTextByLanguage(String lan) {
        return getStringByLanguage("permgrouplab_request",lan);
    }

    public String getNoPermissionsAlertText() {
        return getString("permgrouplab_diss_alert");
    }

    public String getNoPermissionsAlertTextByLanguage(String lan) {
        return getStringByLanguage("permgrouplab_diss_alert",lan);
    }

    public String getOpenPermissionTips() {
        return getString("permgrouplab_setting_tip");
    }

    public String getOpenPermissionTipsByLanguage(String lan) {
        return getStringByLanguage("permgrouplab_setting_tip",lan);
    }

    public String getCancleText() {
        return getString("MSG_CANCEL");
    }

    public String getCancleTextByLanguage(String lan) {
        return getStringByLanguage("MSG_CANCEL",lan);
    }

    public String getSettingText() {
        return getString("permgrouplab_setting");
    }

    public String getSettingTextByLanguage(String lan) {
        return getStringByLanguage("permgrouplab_setting",lan);
    }

    public String getRepeatTips() {
        return getString("permgrouplab_repeat_alert");
    }

    private String getPermissionsText(String... permissions) {
        // Each call starts a fresh buffer by overwriting the field, so the field's contents are
        // only meaningful until the next build.
        stringBuffer = new StringBuffer();
        for (String permission : permissions) {
            LogUtil.d(TAG,"--getPermissionsText--permission : " + permission );
            String name = getPermissonName(permission);
            // Empty names are skipped so that no stray separators appear. Empty names come from
            // phone permissions, unrecognised permissions and repeated storage entries.
            if (!TextUtils.isEmpty(name)) {
                stringBuffer.append(name).append("、");
            }
        }
        // Drops the final separator. With nothing appended the length is 0 and nothing is removed.
        // Example: two storage permissions produce the storage name followed by "、", and the last
        // character is cut.
        if (stringBuffer.length() > 1) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        // Clearing here is what lets the storage name appear again in the next build. Without it,
        // every later prompt would leave the storage name out.
        addedList.clear();
        return stringBuffer.toString();
    }

    /**
     * Works like getPermissionsText but separates names with newlines, so the bracketed list in
     * the tips shows one name per line.
     */
    private String getMustPermissionsText(String... permissions) {
        stringBuffer = new StringBuffer();
        for (String permission : permissions) {
            LogUtil.d(TAG,"--getMustPermissionsText--permission : " + permission );
            String name = getPermissonName(permission);
            if (!TextUtils.isEmpty(name)) {
                stringBuffer.append(name).append("\n");
            }
        }
        if (stringBuffer.length() > 1) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        addedList.clear();
        return stringBuffer.toString();
    }

    /**
     * Language-specific twin of getMustPermissionsText that resolves names through
     * getPermissonNameByLanguage.
     */
    private String getMustPermissionsTextByLanguage(String lan, String... permissions) {
        stringBuffer = new StringBuffer();
        for (String permission : permissions) {
            LogUtil.d(TAG,"--getMustPermissionsTextByLanguage--permission : " + permission );
            String name = getPermissonNameByLanguage(permission, lan);
            if (!TextUtils.isEmpty(name)) {
                stringBuffer.append(name).append("\n");
            }
        }
        if (stringBuffer.length() > 1) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        addedList.clear();
        return stringBuffer.toString();
    }

    /**
     * Both storage permissions map to one group name, which is returned only the first time within
     * a build and then recorded in addedList. READ_PHONE_STATE and any other permission return an
     * empty string. A null permission makes the string switch throw NullPointerException.
     */
    private String getPermissonName(String permission) {
        String permissionText = "";
        switch (permission) {
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                if (addedList.contains("storage")) {
                    permissionText = "";
                } else {
                    permissionText = getString("permgrouplab_storage");
                    addedList.add("storage");
                }
                break;
            case "android.permission.READ_PHONE_STATE":
                break;
        }
        return permissionText;
    }

    /**
     * Same mapping as getPermissonName, with the name read in the given language.
     */
    private String getPermissonNameByLanguage(String permission, String lan) {
        String permissionText = "";
        switch (permission) {
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                if (addedList.contains("storage")) {
                    permissionText = "";
                    LogUtil.d(TAG,"getPermissonNameByLanguage() return 空字符串" );
                } else {
                    permissionText = getStringByLanguage("permgrouplab_storage",lan);
                    LogUtil.d(TAG,"getPermissonNameByLanguage() return permissionText： " + permissionText );
                    addedList.add("storage");
                }
                break;
            case "android.permission.READ_PHONE_STATE":
                break;
        }
        return permissionText;
    }

    /**
     * idName is a string resource name, resolved by XDHelper using the context held by the
     * singleton.
     */
    private String getString(String idName) {
        return XDHelper.getStringByLocale(context, idName);
    }

    /**
     * Same lookup, with the explicit language code lan passed through.
     */
    private String getStringByLanguage(String idName, String lan) {
        return XDHelper.getStringByLanguage(context, idName, lan);
    }
}
