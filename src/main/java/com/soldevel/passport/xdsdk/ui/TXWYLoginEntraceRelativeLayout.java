/*
 * Builds the old login-entry overlay entirely in code and attaches no click listeners. Each
 * interactive control gets an id resolved by name through XDHelper.getIdentifier (btn_close,
 * iv_guest_login, iv_login, iv_gg_login, then iv_fb_login or iv_twitter_login), so it can be found
 * with findViewById. The constructor runs initBase and then initView, both after the activity
 * field is set, because every child view and name lookup uses it. The fl_content FrameLayout is
 * added last, so it is drawn above the card.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * 老界面（V3）登录入口：半透明遮罩上居中一张卡片，上面是 logo 和关闭按钮，下面一排游客、帐号、
 * Google、Facebook 或 Twitter 登录按钮。最上层是放各个 fragment 的 fl_content。
 */
public class TXWYLoginEntraceRelativeLayout extends RelativeLayout {

    /**
     * Used to create every child view and to resolve drawable and id names in initView and
     * addLoginBtn.
     */
    Activity activity;

    public TXWYLoginEntraceRelativeLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        initBase();
        initView();
    }

    private void initBase() {
        // ARGB color: black with alpha 0x80 (128 of 255), so whatever lies behind the overlay
        // shows through at about half strength.
        setBackgroundColor(Color.parseColor("#80000000"));

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    private void initView() {
        RelativeLayout contentLayout = new RelativeLayout(activity);
        // The card is 1100 by 560 after TxwyLayout.L1080P scaling and is centered in the
        // full-screen overlay. Every button below goes inside it.
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(1100), TxwyLayout.L1080P.h(560));
        layoutParams.addRule(CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(activity, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(contentLayout, layoutParams);

        ImageView logoImg = new ImageView(activity);
        LayoutParams layoutParams1 = new LayoutParams(TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
        layoutParams1.addRule(ALIGN_PARENT_TOP);
        layoutParams1.addRule(CENTER_HORIZONTAL);
        layoutParams1.topMargin = TxwyLayout.L1080P.h(60);
        logoImg.setId(XDHelper.getIdentifier(activity, "iv_logo", "id"));
        logoImg.setImageResource(XDHelper.getIdentifier(activity, "v4_txwy_xd_login_icon", "drawable"));
        contentLayout.addView(logoImg, layoutParams1);

        // The close target is a 90 by 90 box at the card's top-right. The small ✕ glyph is
        // centered inside it, so taps near the glyph still land on btn_close.
        RelativeLayout closeLayout = new RelativeLayout(activity);
        LayoutParams layoutParams2 = new LayoutParams(TxwyLayout.L1080P.w(90), TxwyLayout.L1080P.h(90));
        layoutParams2.addRule(ALIGN_PARENT_TOP);
        layoutParams2.addRule(ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(activity, "btn_close", "id"));
        contentLayout.addView(closeLayout, layoutParams2);

        TextView closeText = new TextView(activity);
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(CENTER_IN_PARENT);
        closeText.setText("✕");
        closeText.setTextColor(0xff383838);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(50));
        closeLayout.addView(closeText, layoutParams3);

        // 登录按钮一排，横向居中在 logo 下方
        LinearLayout btnLayout = new LinearLayout(activity);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);
        LayoutParams layoutParams4 = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(130));
        // logoImg.getId() is read at this point. That works only because the logo's id was set
        // above; otherwise the rule would get View.NO_ID.
        layoutParams4.addRule(BELOW, logoImg.getId());
        layoutParams4.topMargin = TxwyLayout.L1080P.h(110);
        contentLayout.addView(btnLayout, layoutParams4);

        // Buttons appear left to right in call order. Exactly four are added, and only the last
        // depends on configuration.
        addLoginBtn(btnLayout, "iv_guest_login", "txwy_tap_guest_icon");
        addLoginBtn(btnLayout, "iv_login", "txwy_tap_phone_icon");
        addLoginBtn(btnLayout, "iv_gg_login", "v4_txwy_xd_btn_small_google");
        // 只有 "twitter" 显示 Twitter，其余都显示 Facebook
        if (TextUtils.equals(XDHelper.getFacebookOrTwitter(activity, "txwy_login_facebook_or_twitter"), "twitter")) {
            addLoginBtn(btnLayout, "iv_twitter_login", "v4_txwy_xd_btn_small_twitter");
        } else {
            addLoginBtn(btnLayout, "iv_fb_login", "v4_txwy_xd_btn_small_facebook");
        }

        // Added after the card, so it is on top of it. At MATCH_PARENT it covers the whole overlay
        // once fragments are placed in it.
        FrameLayout frameLayout = new FrameLayout(activity);
        LayoutParams layoutParams5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameLayout.setId(XDHelper.getIdentifier(activity, "fl_content", "id"));
        addView(frameLayout, layoutParams5);
    }

    /**
     * Each button is a fixed 210 by 110 image with 20 on each side, so neighbors end up 40 apart.
     * FIT_CENTER keeps the drawable's aspect ratio inside that box.
     */
    private void addLoginBtn(LinearLayout btnLayout, String idName, String drawableName) {
        ImageView loginImg = new ImageView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TxwyLayout.L1080P.w(210), TxwyLayout.L1080P.h(110));
        layoutParams.leftMargin = TxwyLayout.L1080P.w(20);
        layoutParams.rightMargin = TxwyLayout.L1080P.w(20);
        loginImg.setId(XDHelper.getIdentifier(activity, idName, "id"));
        loginImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loginImg.setImageResource(XDHelper.getIdentifier(activity, drawableName, "drawable"));
        btnLayout.addView(loginImg, layoutParams);
    }
}
