/*
 * Builds the old account-login card in code on a centered 1100 by 700 background: back and close
 * corners, two rounded text fields, a right-aligned forgot-password link, a row of two equal-width
 * buttons, and a centered third-party strip. The constructor sets the activity field before
 * initBase and initView, because both use it. Three private helpers create the repeated fields and
 * buttons. Each control gets an id resolved by name through XDHelper.getIdentifier, and since no
 * click listeners are attached here, those ids are how the controls are reached.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.wight.ClearableEditText;

/**
 * 老界面（V3）帐号登录：帐号、密码输入，忘记密码，注册和登录两个按钮并排，底部一排第三方登录。
 * 注册按钮直接用输入的帐号密码注册。
 */
public class TxwyLoginRelativelayout extends RelativeLayout {

    /**
     * 只在本布局内给 RelativeLayout 规则用的固定 id
     */
    private final int ID_BUTTON_LAYOUT = 7777;

    /**
     * The activity from which every child view is created and every name is resolved.
     */
    private Activity context;

    public TxwyLoginRelativelayout(Activity context) {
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
        // Card size goes through TxwyLayout.L1080P. Everything below is laid out inside mainBg.
        LayoutParams lp_main = new LayoutParams(TxwyLayout.L1080P.w(1100), TxwyLayout.L1080P.h(700));
        lp_main.addRule(CENTER_IN_PARENT);
        mainBg.setId(XDHelper.getIdentifier(context, "rl_login_content", "id"));
        mainBg.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(mainBg, lp_main);

        RelativeLayout backLayout = new RelativeLayout(context);
        // A 90 by 90 back target with the 56 by 39 arrow centered inside, making the tap area
        // larger than the icon.
        LayoutParams lp_back = new LayoutParams(TxwyLayout.L1080P.w(90), TxwyLayout.L1080P.h(90));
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
        LayoutParams lp_close = new LayoutParams(TxwyLayout.L1080P.w(90), TxwyLayout.L1080P.h(90));
        lp_close.addRule(ALIGN_PARENT_TOP);
        lp_close.addRule(ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        mainBg.addView(closeLayout, lp_close);

        TextView closeText = new TextView(context);
        LayoutParams lp_close_text = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_close_text.addRule(CENTER_IN_PARENT);
        closeText.setText("✕");
        closeText.setTextColor(0xff383838);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(50));
        closeLayout.addView(closeText, lp_close_text);

        // getEditText sets the resolved id itself, so usernameEdit.getId() is already valid when
        // the password field's BELOW rule reads it.
        EditText usernameEdit = getEditText("et_input_username", "TXWY_XD_INPUT_USERNAME");
        LayoutParams lp_username = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(100));
        // The username field is positioned under the back button's 90-high box, since there is no
        // logo on this card to anchor to.
        lp_username.addRule(BELOW, backLayout.getId());
        lp_username.topMargin = TxwyLayout.L1080P.h(30);
        lp_username.leftMargin = TxwyLayout.L1080P.w(120);
        lp_username.rightMargin = TxwyLayout.L1080P.w(120);
        mainBg.addView(usernameEdit, lp_username);

        EditText passwordEdit = getEditText("et_input_password", "TXWY_XD_INPUT_PASSWORD");
        LayoutParams lp_password = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(100));
        lp_password.addRule(BELOW, usernameEdit.getId());
        lp_password.topMargin = TxwyLayout.L1080P.h(30);
        lp_password.leftMargin = TxwyLayout.L1080P.w(120);
        lp_password.rightMargin = TxwyLayout.L1080P.w(120);
        mainBg.addView(passwordEdit, lp_password);

        TextView forgetText = new TextView(context);
        LayoutParams lp_forget = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_forget.addRule(BELOW, passwordEdit.getId());
        // BELOW the password field and right-aligned with a 120 right margin, matching the fields'
        // margin so the link sits flush with their right edge.
        lp_forget.addRule(ALIGN_PARENT_RIGHT);
        lp_forget.topMargin = TxwyLayout.L1080P.h(15);
        lp_forget.rightMargin = TxwyLayout.L1080P.w(120);
        forgetText.setId(XDHelper.getIdentifier(context, "tv_forget_password", "id"));
        forgetText.setText(XDHelper.getStringByLocale(context, "TXWY_XD_FORGET_PASSWORD"));
        forgetText.setTextColor(0xffff6601);
        forgetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        mainBg.addView(forgetText, lp_forget);

        // 注册、登录两个按钮并排
        LinearLayout buttonLayout = new LinearLayout(context);
        // Fixed id so the third-party strip's BELOW rule can point at this row.
        buttonLayout.setId(ID_BUTTON_LAYOUT);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp_buttons = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(100));
        lp_buttons.addRule(BELOW, forgetText.getId());
        lp_buttons.topMargin = TxwyLayout.L1080P.h(25);
        lp_buttons.leftMargin = TxwyLayout.L1080P.w(120);
        lp_buttons.rightMargin = TxwyLayout.L1080P.w(120);
        mainBg.addView(buttonLayout, lp_buttons);

        // Register comes first, then login, left to right in call order. Both share the same size
        // and text style and differ only in id, label and background.
        addButton(buttonLayout, "btn_register", "TXWY_XD_REGISTER", "v4_txwy_tap_login_guest_bg");
        addButton(buttonLayout, "btn_submit", "TXWY_XD_LOGIN", "v4_txwy_xd_round_button");

        //第三方登陆
        LinearLayout thirdLayout = new LinearLayout(context);
        thirdLayout.setOrientation(LinearLayout.HORIZONTAL);
        // CENTER gravity centers the label and buttons as one group; the children keep the order
        // in which they are added.
        thirdLayout.setGravity(Gravity.CENTER);
        LayoutParams lp_third = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(80));
        lp_third.addRule(BELOW, buttonLayout.getId());
        lp_third.topMargin = TxwyLayout.L1080P.h(40);
        mainBg.addView(thirdLayout, lp_third);

        TextView otherText = new TextView(context);
        otherText.setTextColor(0xffb5b3b4);
        otherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        otherText.setText(XDHelper.getStringByLocale(context, "TXWY_XD_THIRD_LOGIN"));
        // Added first, so the label sits to the left of the platform buttons.
        thirdLayout.addView(otherText);

        // Google is 160 wide. The second button's width depends on the choice: 184 for twitter,
        // 200 for facebook.
        addThirdButton(thirdLayout, "btn_gg_login", "v4_txwy_xd_btn_small_google", 160);
        // 只有 "twitter" 显示 Twitter，其余都显示 Facebook
        if (TextUtils.equals(XDHelper.getFacebookOrTwitter(context, "txwy_login_facebook_or_twitter"), "twitter")) {
            addThirdButton(thirdLayout, "btn_twitter_login", "v4_txwy_xd_btn_small_twitter", 184);
        } else {
            addThirdButton(thirdLayout, "btn_fb_login", "v4_txwy_xd_btn_small_facebook", 200);
        }
    }

    private EditText getEditText(String editId, String hintName) {
        ClearableEditText editText = new ClearableEditText(context);
        editText.setId(XDHelper.getIdentifier(context, editId, "id"));
        editText.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Padding of 40 on the left and 20 on the right keeps text off the rounded border. Top and
        // bottom stay 0, and gravity handles vertical centering.
        editText.setPadding(TxwyLayout.L1080P.w(40), 0, TxwyLayout.L1080P.w(20), 0);
        editText.setHint(XDHelper.getStringByLocale(context, hintName));
        editText.setSingleLine();
        editText.setTextColor(0xffbebebe);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        return editText;
    }

    private void addButton(LinearLayout buttonLayout, String btnId, String textName, String bgName) {
        Button button = new Button(context);
        // Width 0 with weight 1 splits the row evenly: each button gets half of the row's width
        // minus the four w(15) side margins.
        LinearLayout.LayoutParams lp_button = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        lp_button.leftMargin = TxwyLayout.L1080P.w(15);
        lp_button.rightMargin = TxwyLayout.L1080P.w(15);
        button.setId(XDHelper.getIdentifier(context, btnId, "id"));
        button.setBackgroundResource(XDHelper.getIdentifier(context, bgName, "drawable"));
        button.setTextColor(Color.WHITE);
        button.setText(XDHelper.getStringByLocale(context, textName));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        button.setGravity(Gravity.CENTER);
        button.setPadding(1, 1, 1, 1);
        buttonLayout.addView(button, lp_button);
    }

    private void addThirdButton(LinearLayout thirdLayout, String btnId, String bgName, int width) {
        Button button = new Button(context);
        // Fixed height of 64 with the caller's width passed through TxwyLayout.L1080P.w. The left
        // margin of 30 separates each button from whatever precedes it, the label included.
        LinearLayout.LayoutParams lp_button = new LinearLayout.LayoutParams(TxwyLayout.L1080P.w(width), TxwyLayout.L1080P.h(64));
        lp_button.leftMargin = TxwyLayout.L1080P.w(30);
        button.setId(XDHelper.getIdentifier(context, btnId, "id"));
        button.setBackgroundResource(XDHelper.getIdentifier(context, bgName, "drawable"));
        thirdLayout.addView(button, lp_button);
    }
}
