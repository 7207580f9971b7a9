/*
 * A full-screen white TextView that shows the localized network-failure message centred, with its
 * text size scaled from design pixels.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * 网页加载失败时盖住网页的提示，点击由宿主处理（返回）
 */
public class TxwyNoNetworkLayout extends TextView {

    public TxwyNoNetworkLayout(Activity activity) {
        super(activity);
        // 放进纵向的 LinearLayout 顶部时占满整页
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setTextColor(0xff383838);
        // 46 design pixels scaled by the smaller axis ratio, the same size as the stop-service
        // message.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        // The key is looked up as ERROR_NETWORD_FAILED exactly as written; no click handling is
        // set here.
        setText(XDHelper.getStringByLocale(activity, "ERROR_NETWORD_FAILED"));
    }
}
