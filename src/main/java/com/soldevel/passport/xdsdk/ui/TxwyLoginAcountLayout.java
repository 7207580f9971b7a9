/*
 * Composes the new account-login card in code on a centered 1000 by 770 background, stacked top to
 * bottom with RelativeLayout BELOW rules: back and close corners, the logo, two rounded input
 * rows, the submit button, a register and forgot-password row, then a right-aligned third-party
 * strip. The constructor stores the activity first. initBase then turns the root into a
 * transparent full-screen layer, and initView adds the children, using getInputLayout for both
 * input rows. No listeners are attached here. Controls that other code needs carry ids resolved by
 * name through XDHelper.getIdentifier, while purely positional containers use the fixed ids.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.wight.ClearableEditText;

/**
 * 新界面（V4）帐号登录：帐号、密码输入，登录按钮，注册和忘记密码链接，底部一排第三方登录。
 */
public class TxwyLoginAcountLayout extends RelativeLayout {

    /**
     * 只在本布局内给 RelativeLayout 规则用的固定 id，被外部读取的控件用 XDHelper.getIdentifier 的 id
     */
    private final int ID_LOGO = 1111;
    /**
     * getInputLayout also gives the row's icon layoutId + 1, so 2223 and 3334 are taken as well.
     * Any new fixed id must avoid those.
     */
    private final int ID_ACCOUNT_LAYOUT = 2222;
    private final int ID_PASSWORD_LAYOUT = 3333;
    private final int ID_LINK_LAYOUT = 4444;

    /**
     * Used to create every child view and as the argument to every XDHelper lookup.
     */
    private Activity context;

    public TxwyLoginAcountLayout(Activity context) {
        super(context);
        this.context = context;

        initBase();
        initView();
    }

    private void initBase() {
        setBackgroundColor(Color.TRANSPARENT);
        // 拦住点击，不让下面的登录入口收到
        setClickable(true);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    private void initView() {
        RelativeLayout mainBg = new RelativeLayout(context);
        // Card size goes through TxwyLayout.L1080P. All remaining children are laid out inside
        // mainBg, not the transparent root.
        LayoutParams lp_main = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(770));
        lp_main.addRule(CENTER_IN_PARENT);
        mainBg.setId(XDHelper.getIdentifier(context, "rl_login_content", "id"));
        mainBg.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(mainBg, lp_main);

        RelativeLayout backLayout = new RelativeLayout(context);
        // The back target is a 71 by 79 box at the top-left with a 56 by 39 arrow centered in it,
        // giving a tap area larger than the icon.
        LayoutParams lp_back = new LayoutParams(TxwyLayout.L1080P.w(71), TxwyLayout.L1080P.h(79));
        lp_back.addRule(ALIGN_PARENT_TOP);
        lp_back.addRule(ALIGN_PARENT_LEFT);
        backLayout.setId(XDHelper.getIdentifier(context, "btn_back", "id"));
        mainBg.addView(backLayout, lp_back);

        ImageView backImg = new ImageView(context);
        LayoutParams lp_back_img = new LayoutParams(TxwyLayout.L1080P.w(56), TxwyLayout.L1080P.h(39));
        lp_back_img.addRule(CENTER_IN_PARENT);
        backImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_back", "drawable"));
        backLayout.addView(backImg, lp_back_img);

        RelativeLayout closeLayout = new RelativeLayout(context);
        LayoutParams lp_close = new LayoutParams(TxwyLayout.L1080P.w(79), TxwyLayout.L1080P.h(79));
        lp_close.addRule(ALIGN_PARENT_TOP);
        lp_close.addRule(ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        mainBg.addView(closeLayout, lp_close);

        TextView closeText = new TextView(context);
        LayoutParams lp_close_text = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_close_text.addRule(CENTER_IN_PARENT);
        closeText.setText("✕");
        closeText.setTextColor(0xff383838);
        // Font sizes come from getFontSize and are applied in raw pixels (COMPLEX_UNIT_PX), so the
        // system font-scale setting does not change them again.
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        closeLayout.addView(closeText, lp_close_text);

        ImageView logoImg = new ImageView(context);
        LayoutParams lp_logo = new LayoutParams(TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
        lp_logo.addRule(ALIGN_PARENT_TOP);
        lp_logo.addRule(CENTER_HORIZONTAL);
        lp_logo.topMargin = TxwyLayout.L1080P.h(30);
        // A fixed id is enough here because the logo only anchors the account row's BELOW rule.
        logoImg.setId(ID_LOGO);
        logoImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_icon", "drawable"));
        mainBg.addView(logoImg, lp_logo);

        // The returned row carries id 2222 and its icon 2223. The text field inside gets the id
        // resolved from "et_input_username".
        RelativeLayout accountLayout = getInputLayout(ID_ACCOUNT_LAYOUT, "v4_txwy_login_account_ico_user", "et_input_username", "TXWY_XD_INPUT_USERNAME");
        LayoutParams lp_account = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        // logoImg.getId() is read now, so the logo's id must be set before this line or the rule
        // would get View.NO_ID and be ignored.
        lp_account.addRule(BELOW, logoImg.getId());
        lp_account.topMargin = TxwyLayout.L1080P.h(20);
        lp_account.leftMargin = TxwyLayout.L1080P.w(106);
        lp_account.rightMargin = TxwyLayout.L1080P.w(106);
        mainBg.addView(accountLayout, lp_account);

        // Same builder as the account row. The row is 3333 and its icon 3334, and the text field
        // inside gets the id resolved from "et_input_password".
        RelativeLayout passwordLayout = getInputLayout(ID_PASSWORD_LAYOUT, "v4_txwy_login_account_ico_pwd", "et_input_password", "TXWY_XD_INPUT_PASSWORD");
        LayoutParams lp_password = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        // Placed under the account row through its fixed id 2222, with 25 of spacing.
        lp_password.addRule(BELOW, accountLayout.getId());
        lp_password.topMargin = TxwyLayout.L1080P.h(25);
        lp_password.leftMargin = TxwyLayout.L1080P.w(106);
        lp_password.rightMargin = TxwyLayout.L1080P.w(106);
        mainBg.addView(passwordLayout, lp_password);

        Button submitBtn = new Button(context);
        // 575 wide and centered, 40 below the password row.
        LayoutParams lp_submit = new LayoutParams(TxwyLayout.L1080P.w(575), TxwyLayout.L1080P.h(96));
        lp_submit.addRule(BELOW, passwordLayout.getId());
        lp_submit.addRule(CENTER_HORIZONTAL);
        lp_submit.topMargin = TxwyLayout.L1080P.h(40);
        submitBtn.setId(XDHelper.getIdentifier(context, "btn_submit", "id"));
        submitBtn.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_button", "drawable"));
        submitBtn.setTextColor(Color.WHITE);
        submitBtn.setText(XDHelper.getStringByLocale(context, "TXWY_XD_LOGIN"));
        submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        submitBtn.setGravity(Gravity.CENTER);
        // Replaces the theme's default Button padding with 1 pixel on every side.
        submitBtn.setPadding(1, 1, 1, 1);
        mainBg.addView(submitBtn, lp_submit);

        // 注册（进入注册页）和忘记密码
        RelativeLayout linkLayout = new RelativeLayout(context);
        // Given a fixed id only so the third-party strip can sit BELOW it.
        linkLayout.setId(ID_LINK_LAYOUT);
        // Same 575 width and centering as the submit button, so register aligns with the button's
        // left edge and forgot-password with its right edge.
        LayoutParams lp_link = new LayoutParams(TxwyLayout.L1080P.w(575), LayoutParams.WRAP_CONTENT);
        lp_link.addRule(BELOW, submitBtn.getId());
        lp_link.addRule(CENTER_HORIZONTAL);
        lp_link.topMargin = TxwyLayout.L1080P.h(20);
        mainBg.addView(linkLayout, lp_link);

        TextView registerText = new TextView(context);
        LayoutParams lp_register = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_register.addRule(ALIGN_PARENT_LEFT);
        registerText.setId(XDHelper.getIdentifier(context, "tv_register", "id"));
        registerText.setText(XDHelper.getStringByLocale(context, "TXWY_XD_REGISTER"));
        registerText.setTextColor(0xffff6601);
        registerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        linkLayout.addView(registerText, lp_register);

        TextView forgetText = new TextView(context);
        LayoutParams lp_forget = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_forget.addRule(ALIGN_PARENT_RIGHT);
        forgetText.setId(XDHelper.getIdentifier(context, "tv_forget_password", "id"));
        forgetText.setText(XDHelper.getStringByLocale(context, "TXWY_XD_FORGET_PASSWORD"));
        forgetText.setTextColor(0xffb5b3b4);
        forgetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        linkLayout.addView(forgetText, lp_forget);

        //第三方登陆
        RelativeLayout thirdLayout = new RelativeLayout(context);
        // The right margin of 106 equals the input rows' side margin, so the rightmost button
        // lines up with the right edge of the inputs.
        LayoutParams lp_third = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_third.addRule(BELOW, linkLayout.getId());
        lp_third.topMargin = TxwyLayout.L1080P.h(30);
        lp_third.rightMargin = TxwyLayout.L1080P.w(106);
        mainBg.addView(thirdLayout, lp_third);

        Button googleBtn = new Button(context);
        LayoutParams lp_google = new LayoutParams(TxwyLayout.L1080P.w(160), TxwyLayout.L1080P.h(64));
        // The strip is built right to left. Google is pinned to the strip's right edge, and the
        // other views hang off it with LEFT_OF rules.
        lp_google.addRule(CENTER_VERTICAL);
        lp_google.addRule(ALIGN_PARENT_RIGHT);
        googleBtn.setId(XDHelper.getIdentifier(context, "btn_gg_login", "id"));
        googleBtn.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_google", "drawable"));
        thirdLayout.addView(googleBtn, lp_google);

        View lineView = new View(context);
        // The divider and the facebook or twitter button are both LEFT_OF Google. The 1-pixel line
        // sits 20 from Google and the button 41 from it, so the line falls inside the gap between
        // them.
        LayoutParams lp_line = new LayoutParams(1, TxwyLayout.L1080P.h(31));
        lp_line.addRule(LEFT_OF, googleBtn.getId());
        lp_line.addRule(CENTER_VERTICAL);
        lp_line.rightMargin = TxwyLayout.L1080P.w(20);
        lineView.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line", "drawable"));
        thirdLayout.addView(lineView, lp_line);

        // 只有 "twitter" 显示 Twitter，其余都显示 Facebook
        boolean isTwitter = TextUtils.equals(XDHelper.getFacebookOrTwitter(context, "txwy_login_facebook_or_twitter"), "twitter");
        Button fbOrTwitterBtn = new Button(context);
        LayoutParams lp_fb_tw = new LayoutParams(TxwyLayout.L1080P.w(190), TxwyLayout.L1080P.h(64));
        lp_fb_tw.addRule(CENTER_VERTICAL);
        lp_fb_tw.addRule(LEFT_OF, googleBtn.getId());
        lp_fb_tw.rightMargin = TxwyLayout.L1080P.w(41);
        fbOrTwitterBtn.setId(XDHelper.getIdentifier(context, isTwitter ? "btn_twitter_login" : "btn_fb_login", "id"));
        fbOrTwitterBtn.setBackgroundResource(XDHelper.getIdentifier(context, isTwitter ? "v4_txwy_xd_btn_small_twitter" : "v4_txwy_xd_btn_small_facebook", "drawable"));
        thirdLayout.addView(fbOrTwitterBtn, lp_fb_tw);

        TextView otherText = new TextView(context);
        LayoutParams lp_other = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label hangs LEFT_OF whichever platform button was chosen, 30 to its left. It
        // therefore moves with that button's width (190).
        lp_other.addRule(LEFT_OF, fbOrTwitterBtn.getId());
        lp_other.addRule(CENTER_VERTICAL);
        lp_other.rightMargin = TxwyLayout.L1080P.w(30);
        otherText.setTextColor(0xffb5b3b4);
        otherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        otherText.setText(XDHelper.getStringByLocale(context, "TXWY_XD_THIRD_LOGIN"));
        thirdLayout.addView(otherText, lp_other);
    }

    /**
     * 圆角输入框：左边图标，右边输入
     */
    private RelativeLayout getInputLayout(int layoutId, String iconName, String editId, String hintName) {
        // layoutId becomes the row's own id, which the next row's BELOW rule and the submit button
        // reference. layoutId + 1 goes to the icon.
        RelativeLayout inputLayout = new RelativeLayout(context);
        inputLayout.setId(layoutId);
        inputLayout.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));

        View iconView = new View(context);
        LayoutParams lp_icon = new LayoutParams(TxwyLayout.L1080P.w(47), TxwyLayout.L1080P.h(50));
        lp_icon.addRule(ALIGN_PARENT_LEFT);
        lp_icon.addRule(CENTER_VERTICAL);
        lp_icon.leftMargin = TxwyLayout.L1080P.w(40);
        // The icon needs an id for the text field's RIGHT_OF rule. Deriving it as layoutId + 1
        // keeps the two rows' icons distinct (2223 and 3334).
        iconView.setId(layoutId + 1);
        iconView.setBackgroundResource(XDHelper.getIdentifier(context, iconName, "drawable"));
        inputLayout.addView(iconView, lp_icon);

        ClearableEditText editText = new ClearableEditText(context);
        // MATCH_PARENT width combined with RIGHT_OF the icon makes the field fill from the icon to
        // the row's right edge.
        LayoutParams lp_edit = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        lp_edit.addRule(RIGHT_OF, iconView.getId());
        lp_edit.addRule(CENTER_VERTICAL);
        lp_edit.leftMargin = TxwyLayout.L1080P.w(40);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        editText.setHint(XDHelper.getStringByLocale(context, hintName));
        editText.setSingleLine();
        editText.setTextColor(0xffbebebe);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        // This id, resolved by name, is what outside code uses to read the typed text. The row and
        // icon ids serve layout only.
        editText.setId(XDHelper.getIdentifier(context, editId, "id"));
        // Transparent, so the row's rounded drawable shows through as the visible field outline.
        editText.setBackgroundColor(Color.TRANSPARENT);
        inputLayout.addView(editText, lp_edit);
        return inputLayout;
    }
}
