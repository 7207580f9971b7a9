/*
 * Helper for runtime permissions, with two jobs: one method reports whether any of the given
 * permissions is denied, and the other lists which of three known permissions the app's manifest
 * requests. It keeps only the application context taken from the constructor argument, never the
 * caller's context itself.
 */
package com.soldevel.passport.xdsdk.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 检查运行时权限的工具类
 */
public class PermissionsChecker {

    private static final String TAG = "SDK PermissionsChecker";

    /**
     * The runtime permissions that PermissionsTipsTxetMananger has tips text for.
     */
    private static final List<String> TIPS_PERMISSIONS = Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    // 判断权限集合, 有一个没有授权就返回true
    public boolean lacksPermissions(String... permissions) {
        // Returns at the first denied permission. An empty argument list gives false, meaning
        // nothing is lacking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    // 清单里申请的、提示文案认识的运行时权限
    public String[] GetPermissionsList() {
        List<String> list = new ArrayList<>();
        try {
            // Reads the permissions the manifest requests and keeps only those in
            // TIPS_PERMISSIONS, in manifest order. For example, a manifest with INTERNET and
            // READ_PHONE_STATE yields [READ_PHONE_STATE].
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (TIPS_PERMISSIONS.contains(permission)) {
                        list.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "GetPermissionsList: " + e.toString());
        }
        return list.toArray(new String[0]);
    }
}
