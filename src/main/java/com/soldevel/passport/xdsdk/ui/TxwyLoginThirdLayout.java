/*
 * Builds the login screen in code: a transparent full-screen RelativeLayout holding a centred
 * fixed-size card, with a full-screen FrameLayout above it. Every size, margin and font goes
 * through TxwyLayout.L1080P, so TxwyLayout.init must run before construction or all of them come
 * out as zero. Ids are resolved by resource name through XDHelper.getIdentifier. The
 * RelativeLayout rules stack the logo, the two large buttons and the bottom row by those ids, and
 * any code that wires clicks must look views up by the same names.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * 新界面（V4）登录入口：卡片上有 logo、关闭按钮、游客和帐号两个大按钮、忘记密码，底部一排第三方登录
 * （Google，Facebook 或 Twitter）。最上层是放各个 fragment 的 fl_content。
 */
public class TxwyLoginThirdLayout extends RelativeLayout {

    Activity activity;

    public TxwyLoginThirdLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        initBase();
        initView();
    }

    private void initBase() {
        setBackgroundColor(Color.TRANSPARENT);

        // MATCH_PARENT on both axes makes the root fill its parent, so CENTER_IN_PARENT on the
        // card centres it on the whole screen.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    private void initView() {
        RelativeLayout contentLayout = new RelativeLayout(activity);
        // The card is 1000 by 770 design pixels, and width and height scale separately; on a
        // 2400x1080 landscape screen it becomes 1250 by 770 real pixels.
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(770));
        layoutParams.addRule(CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(activity, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(contentLayout, layoutParams);

        ImageView logoImg = new ImageView(activity);
        // Vertical budget inside the card: 30 top margin, 120 logo, 50 + 126 guest button, 40 +
        // 126 account button, 50 + 80 bottom row, which is 622 of the 770 design pixels. Each
        // block is placed BELOW the one before it, so changing an earlier height shifts everything
        // under it.
        LayoutParams layoutParams1 = new LayoutParams(TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
        layoutParams1.addRule(ALIGN_PARENT_TOP);
        layoutParams1.addRule(CENTER_HORIZONTAL);
        layoutParams1.topMargin = TxwyLayout.L1080P.h(30);
        logoImg.setId(XDHelper.getIdentifier(activity, "iv_logo", "id"));
        logoImg.setImageResource(XDHelper.getIdentifier(activity, "v4_txwy_xd_login_icon", "drawable"));
        contentLayout.addView(logoImg, layoutParams1);

        RelativeLayout closeLayout = new RelativeLayout(activity);
        // The close target is a 79 by 79 square in the card's top-right corner; the btn_close id
        // sits on this container rather than on the glyph, so a view found by that id covers the
        // whole square.
        LayoutParams layoutParams2 = new LayoutParams(TxwyLayout.L1080P.w(79), TxwyLayout.L1080P.h(79));
        layoutParams2.addRule(ALIGN_PARENT_TOP);
        layoutParams2.addRule(ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(activity, "btn_close", "id"));
        contentLayout.addView(closeLayout, layoutParams2);

        TextView closeText = new TextView(activity);
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(CENTER_IN_PARENT);
        closeText.setText("✕");
        closeText.setTextColor(0xff383838);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        closeLayout.addView(closeText, layoutParams3);

        RelativeLayout guestLayout = getBtnLayout("login_guest_btn_layout_id", "v4_txwy_tap_login_guest_bg", "iv_guest_login", "txwy_tap_guest_icon");
        // A width of 794 in the 1000-wide card, centred, leaves 103 on each side; the bottom row
        // uses the same 794 width, so its left-aligned text lines up with the buttons' left edges.
        LayoutParams layoutParams4 = new LayoutParams(TxwyLayout.L1080P.w(794), TxwyLayout.L1080P.h(126));
        // getId() is read when the rule is added, so the referenced view's id must already be set;
        // that is why each id is assigned as its view is created, including inside getBtnLayout.
        layoutParams4.addRule(BELOW, logoImg.getId());
        layoutParams4.addRule(CENTER_HORIZONTAL);
        layoutParams4.topMargin = TxwyLayout.L1080P.h(50);
        contentLayout.addView(guestLayout, layoutParams4);

        RelativeLayout accountLayout = getBtnLayout("login_account_btn_layout_id", "v4_txwy_tap_login_phone_bg", "iv_login", "txwy_tap_phone_icon");
        LayoutParams layoutParams5 = new LayoutParams(TxwyLayout.L1080P.w(794), TxwyLayout.L1080P.h(126));
        layoutParams5.addRule(BELOW, guestLayout.getId());
        layoutParams5.addRule(CENTER_HORIZONTAL);
        layoutParams5.topMargin = TxwyLayout.L1080P.h(40);
        contentLayout.addView(accountLayout, layoutParams5);

        //第三方登陆
        RelativeLayout thirdLayout = new RelativeLayout(activity);
        // This row needs no id because nothing is positioned relative to it; its children align to
        // its left and right edges and are centred within its 80 design-pixel height.
        LayoutParams layoutParams6 = new LayoutParams(TxwyLayout.L1080P.w(794), TxwyLayout.L1080P.h(80));
        layoutParams6.addRule(BELOW, accountLayout.getId());
        layoutParams6.addRule(CENTER_HORIZONTAL);
        layoutParams6.topMargin = TxwyLayout.L1080P.h(50);
        contentLayout.addView(thirdLayout, layoutParams6);

        TextView forgetText = new TextView(activity);
        LayoutParams layoutParams7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams7.addRule(ALIGN_PARENT_LEFT);
        layoutParams7.addRule(CENTER_VERTICAL);
        forgetText.setId(XDHelper.getIdentifier(activity, "tv_forget_password", "id"));
        // The text comes from a locale string, so its width changes with the language and only its
        // left edge is fixed.
        forgetText.setText(XDHelper.getStringByLocale(activity, "TXWY_XD_FORGET_PASSWORD"));
        forgetText.setTextColor(0xffff6601);
        forgetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        thirdLayout.addView(forgetText, layoutParams7);

        ImageView googleImg = new ImageView(activity);
        LayoutParams layoutParams8 = new LayoutParams(TxwyLayout.L1080P.w(160), TxwyLayout.L1080P.h(64));
        layoutParams8.addRule(ALIGN_PARENT_RIGHT);
        layoutParams8.addRule(CENTER_VERTICAL);
        googleImg.setId(XDHelper.getIdentifier(activity, "iv_gg_login", "id"));
        googleImg.setImageResource(XDHelper.getIdentifier(activity, "v4_txwy_xd_btn_small_google", "drawable"));
        thirdLayout.addView(googleImg, layoutParams8);

        View lineView = new View(activity);
        // The divider is 1 unscaled pixel wide. With rightMargin 20 it sits 20 scaled pixels left
        // of googleImg, and the other icon's rightMargin of 41 leaves 20 more pixels on the
        // divider's far side at scale 1.
        LayoutParams layoutParams9 = new LayoutParams(1, TxwyLayout.L1080P.h(31));
        layoutParams9.addRule(LEFT_OF, googleImg.getId());
        layoutParams9.addRule(CENTER_VERTICAL);
        layoutParams9.rightMargin = TxwyLayout.L1080P.w(20);
        lineView.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_line", "drawable"));
        thirdLayout.addView(lineView, layoutParams9);

        // 只有 "twitter" 显示 Twitter，其余都显示 Facebook
        boolean isTwitter = TextUtils.equals(XDHelper.getFacebookOrTwitter(activity, "txwy_login_facebook_or_twitter"), "twitter");
        ImageView fbOrTwitterImg = new ImageView(activity);
        LayoutParams layoutParams10 = new LayoutParams(TxwyLayout.L1080P.w(190), TxwyLayout.L1080P.h(64));
        layoutParams10.addRule(LEFT_OF, googleImg.getId());
        layoutParams10.addRule(CENTER_VERTICAL);
        layoutParams10.rightMargin = TxwyLayout.L1080P.w(41);
        // The id and the drawable both follow isTwitter, so only one of iv_twitter_login and
        // iv_fb_login exists in the tree and a lookup of the other finds nothing. A null setting
        // is unequal to "twitter" and takes the second branch.
        fbOrTwitterImg.setId(XDHelper.getIdentifier(activity, isTwitter ? "iv_twitter_login" : "iv_fb_login", "id"));
        fbOrTwitterImg.setImageResource(XDHelper.getIdentifier(activity, isTwitter ? "v4_txwy_xd_btn_small_twitter" : "v4_txwy_xd_btn_small_facebook", "drawable"));
        thirdLayout.addView(fbOrTwitterImg, layoutParams10);

        FrameLayout frameLayout = new FrameLayout(activity);
        LayoutParams layoutParams11 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameLayout.setId(XDHelper.getIdentifier(activity, "fl_content", "id"));
        // Added last, so it is drawn above the card and fills the whole root, not only the card.
        addView(frameLayout, layoutParams11);
    }

    /**
     * 大按钮：背景图上居中一个图标
     */
    private RelativeLayout getBtnLayout(String layoutId, String bgName, String imgId, String iconName) {
        // Everything about the button is resolved by name, so the caller only supplies layout
        // params. Gravity CENTER centres the 160 by 80 icon, which has no rules of its own, inside
        // whatever size the caller gives.
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setId(XDHelper.getIdentifier(activity, layoutId, "id"));
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(XDHelper.getIdentifier(activity, bgName, "drawable"));
        ImageView iconImg = new ImageView(activity);
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(160), TxwyLayout.L1080P.h(80));
        iconImg.setId(XDHelper.getIdentifier(activity, imgId, "id"));
        iconImg.setImageResource(XDHelper.getIdentifier(activity, iconName, "drawable"));
        layout.addView(iconImg, layoutParams);
        return layout;
    }
}
