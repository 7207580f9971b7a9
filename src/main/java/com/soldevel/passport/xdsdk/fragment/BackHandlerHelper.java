/*
 * Gives the Fragment shown in fl_content the first chance to handle a back press, before the
 * Activity does.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * 返回键先交给 fl_content 中可见的 Fragment 处理
 */
public class BackHandlerHelper {

    /**
     * @return true 表示 Fragment 已处理返回键，Activity 不再处理
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(XDHelper.getIdentifier(activity, "fl_content", "id"));
        // When there is no fragment, or it is hidden, or it does not implement
        // FragmentBackHandler, the press is left to the Activity.
        if (fragment instanceof FragmentBackHandler && fragment.isVisible()) {
            return ((FragmentBackHandler) fragment).onBackPressed();
        }
        return false;
    }
}
