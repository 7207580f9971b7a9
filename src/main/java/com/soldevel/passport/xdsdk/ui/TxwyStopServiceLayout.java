/*
 * Builds a dimmed full-screen overlay with a centred card whose text stays empty until setMessage
 * is called. The card reuses the login card's background but is 570 design pixels high instead of
 * 770.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * 停服维护公告：盖住整个登录界面，中间卡片显示服务器给的维护信息。点击隐藏由宿主设置。
 */
public class TxwyStopServiceLayout extends RelativeLayout {

    private TextView mMessageView;

    public TxwyStopServiceLayout(Activity activity) {
        super(activity);
        // #80000000 is black at half opacity, so the screen underneath stays visible but dimmed.
        setBackgroundColor(Color.parseColor("#80000000"));
        // 拦住点击，不让下面的登录按钮收到
        setClickable(true);

        RelativeLayout contentLayout = new RelativeLayout(activity);
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(570));
        layoutParams.addRule(CENTER_IN_PARENT);
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(contentLayout, layoutParams);

        mMessageView = new TextView(activity);
        // MATCH_PARENT with 60-pixel side margins and centre gravity wraps long messages inside
        // the card, within 880 of its 1000 design pixels.
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams1.leftMargin = TxwyLayout.L1080P.w(60);
        layoutParams1.rightMargin = TxwyLayout.L1080P.w(60);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setTextColor(0xff383838);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        contentLayout.addView(mMessageView, layoutParams1);
    }

    public void setMessage(String msg) {
        // Each call replaces the previous text.
        mMessageView.setText(msg);
    }
}
