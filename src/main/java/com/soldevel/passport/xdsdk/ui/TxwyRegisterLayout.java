/*
 * Builds the register screen in code as a RelativeLayout. A centered 1000 by 770 panel holds a
 * back button, logo, account and password rows, a verification-code row with an image beside it, a
 * register button and a third-party login strip. The constructor calls initBase, which makes the
 * view fill its parent with a transparent background, and then initView, which adds the children.
 * Children are placed with RelativeLayout rules that refer to sibling ids, and each anchor gets
 * its id before a later rule reads it. All sizes pass through TxwyLayout.L1080P, and this class
 * attaches no listeners.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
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
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.wight.ClearableEditText;

public class TxwyRegisterLayout extends RelativeLayout {

    private final String TAG = "TxwyRegisterLayout";
    /**
     * Fixed ids for the rows and icons that serve as anchors for the BELOW and RIGHT_OF rules
     * inside this layout. The named views instead take ids resolved through XDHelper.getIdentifier
     * from resource names.
     */
    private final int ID_ACCOUNT_LAYOUT = 1111;
    private final int ID_ACCOUNT_LAYOUT_ICON = 2222;
    private final int ID_PASSWORD_LAYOUT = 3333;
    private final int ID_PASSWORD_LAYOUT_ICON = 4444;
    private final int ID_VERIFYCODE_LAYOUT = 5555;

    private Activity context = null;

    public TxwyRegisterLayout(Activity context) {
        super(context);
        // Must be stored before initView runs, because every child view is created from this
        // field.
        this.context = context;

        initBase();
        initView();
    }

    /**
     * Writes landscape into the orientation field of the Configuration returned by getResources()
     * instead of reading the device state. It then sizes this view to fill its parent with a
     * transparent background, so only the centered panel shows.
     */
    private void initBase() {
        setBackgroundColor(Color.TRANSPARENT);
        // 强制按横屏处理
        getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

    }

    private void initView() {

        LogUtil.d(TAG, "横屏");

        RelativeLayout mTxwyXdLoginMainBg = new RelativeLayout(context);
        // The 1000 by 770 panel is centered in this full-size layout. Every other view is added to
        // the panel, so their ALIGN_PARENT rules refer to the panel, not the screen.
        RelativeLayout.LayoutParams lp_Layout = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(770));
        lp_Layout.addRule(CENTER_IN_PARENT);
        mTxwyXdLoginMainBg.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(mTxwyXdLoginMainBg, lp_Layout);


        // The back control is a 71 by 79 area pinned to the panel's top-left corner with the 21 by
        // 39 arrow centered inside it, so the touch area is larger than the icon.
        RelativeLayout mBtn_back_R = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp_btn_back_R = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(71), TxwyLayout.L1080P.h(79));//关闭按钮
        lp_btn_back_R.addRule(ALIGN_PARENT_TOP);
        lp_btn_back_R.addRule(ALIGN_PARENT_LEFT);
        mBtn_back_R.setId(XDHelper.getIdentifier(context, "btn_back", "id"));
        mTxwyXdLoginMainBg.addView(mBtn_back_R, lp_btn_back_R);

        RelativeLayout.LayoutParams lp_iv_Btn_back = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(21), TxwyLayout.L1080P.h(39));//关闭按钮
        lp_iv_Btn_back.addRule(CENTER_IN_PARENT);
        ImageView iv_Btn_back = new ImageView(context);
        iv_Btn_back.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_back", "drawable"));
        mBtn_back_R.addView(iv_Btn_back, lp_iv_Btn_back);




        ImageView mIv_logo = new ImageView(context);
        // The logo heads the column, top-centered 30 below the panel edge, and the account row is
        // placed BELOW its id.
        LayoutParams lp_iv_logo = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
        lp_iv_logo.addRule(ALIGN_PARENT_TOP);
        lp_iv_logo.addRule(CENTER_HORIZONTAL);
        lp_iv_logo.topMargin = TxwyLayout.L1080P.h(30);
        mIv_logo.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        mIv_logo.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_icon", "drawable"));
        mTxwyXdLoginMainBg.addView(mIv_logo, lp_iv_logo);


        RelativeLayout rL_input_account = new RelativeLayout(context);
        rL_input_account.setId(ID_ACCOUNT_LAYOUT);
        // The password row repeats this height and these side margins so the two rows line up.
        // Before w() is applied, the numbers give 1000 − 106 − 106 = 788 for the row width.
        RelativeLayout.LayoutParams lp_account = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        lp_account.addRule(CENTER_HORIZONTAL);
        lp_account.addRule(BELOW, mIv_logo.getId());
        lp_account.topMargin = TxwyLayout.L1080P.h(20);
        lp_account.leftMargin = TxwyLayout.L1080P.w(106);
        lp_account.rightMargin = TxwyLayout.L1080P.w(106);
        rL_input_account.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));
        mTxwyXdLoginMainBg.addView(rL_input_account, lp_account);

        //绘制 EditText 的 account
        View mEt_input_icon = new View(context);
        // The 47 by 50 icon sits 40 from the row's left edge, centered vertically, and the text
        // field starts RIGHT_OF it after another 40 gap.
        RelativeLayout.LayoutParams lp_et_input_icon = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(47), TxwyLayout.L1080P.h(50));
        lp_et_input_icon.addRule(ALIGN_PARENT_LEFT);
        lp_et_input_icon.addRule(CENTER_VERTICAL);
        lp_et_input_icon.leftMargin = TxwyLayout.L1080P.w(40);
        mEt_input_icon.setId(ID_ACCOUNT_LAYOUT_ICON);
        mEt_input_icon.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_login_account_ico_user", "drawable"));
        rL_input_account.addView(mEt_input_icon, lp_et_input_icon);

        ClearableEditText mEt_input_username = new ClearableEditText(context);
        // MATCH_PARENT combined with RIGHT_OF stretches the field from the icon's right side plus
        // 40 to the row's right edge.
        RelativeLayout.LayoutParams lp_et_input_username = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        lp_et_input_username.addRule(RIGHT_OF, mEt_input_icon.getId());
        lp_et_input_username.addRule(CENTER_VERTICAL);
        lp_et_input_username.leftMargin = TxwyLayout.L1080P.w(40);
        mEt_input_username.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mEt_input_username.setHint(XDHelper.getStringByLocale(context, "TXWY_XD_INPUT_USERNAME"));
        mEt_input_username.setSingleLine();
        mEt_input_username.setTextColor(0xffbebebe);
        // The size is applied as raw pixels with COMPLEX_UNIT_PX, so any scaling comes from
        // getFontSize alone and not from the system font-scale setting.
        mEt_input_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        mEt_input_username.setId(XDHelper.getIdentifier(context, "et_input_username", "id"));
        // Transparent so that the rounded background of the enclosing row is what shows behind the
        // text.
        mEt_input_username.setBackgroundColor(Color.TRANSPARENT);
        rL_input_account.addView(mEt_input_username, lp_et_input_username);


        RelativeLayout rL_input_password = new RelativeLayout(context);
        rL_input_password.setId(ID_PASSWORD_LAYOUT);
        RelativeLayout.LayoutParams lp_password = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        // Stacked 25 below the account row. rL_input_account's constant id is already set above;
        // without it this rule would have no anchor.
        lp_password.addRule(BELOW, rL_input_account.getId());
        lp_password.addRule(CENTER_HORIZONTAL);
        lp_password.topMargin = TxwyLayout.L1080P.h(25);
        lp_password.leftMargin = TxwyLayout.L1080P.w(106);
        lp_password.rightMargin = TxwyLayout.L1080P.w(106);
        rL_input_password.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));
        mTxwyXdLoginMainBg.addView(rL_input_password, lp_password);

        View mEt_input_pwd_icon = new View(context);
        RelativeLayout.LayoutParams lp_et_input_pwd_icon = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(47), TxwyLayout.L1080P.h(50));
        lp_et_input_pwd_icon.addRule(ALIGN_PARENT_LEFT);
        lp_et_input_pwd_icon.addRule(CENTER_VERTICAL);
        lp_et_input_pwd_icon.leftMargin = TxwyLayout.L1080P.w(40);
        mEt_input_pwd_icon.setId(ID_PASSWORD_LAYOUT_ICON);
        mEt_input_pwd_icon.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_login_account_ico_pwd", "drawable"));
        rL_input_password.addView(mEt_input_pwd_icon, lp_et_input_pwd_icon);

        ClearableEditText mEt_input_password = new ClearableEditText(context);
        RelativeLayout.LayoutParams lp_et_input_password = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        lp_et_input_password.addRule(RIGHT_OF, mEt_input_pwd_icon.getId());
        lp_et_input_password.addRule(CENTER_VERTICAL);
        lp_et_input_password.leftMargin = TxwyLayout.L1080P.w(40);
        mEt_input_password.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mEt_input_password.setHint(XDHelper.getStringByLocale(context, "TXWY_XD_INPUT_PASSWORD"));
        mEt_input_password.setSingleLine();
        mEt_input_password.setTextColor(0xffbebebe);
        mEt_input_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        mEt_input_password.setId(XDHelper.getIdentifier(context, "et_input_password", "id"));
        mEt_input_password.setBackgroundColor(Color.TRANSPARENT);
        rL_input_password.addView(mEt_input_password, lp_et_input_password);

        //验证码布局
        RelativeLayout mVerifycode_layout = new RelativeLayout(context);
        mVerifycode_layout.setId(ID_VERIFYCODE_LAYOUT);
        // The code row is 520 wide and left-aligned with the same 106 margin, so its left edge
        // lines up with the rows above. The width to their right edge is left for the code image.
        RelativeLayout.LayoutParams mlp_vcode = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(520), TxwyLayout.L1080P.h(96));
        mlp_vcode.addRule(BELOW, rL_input_password.getId());
        mlp_vcode.addRule(ALIGN_PARENT_LEFT);

        mlp_vcode.topMargin = TxwyLayout.L1080P.h(25);
        mlp_vcode.leftMargin = TxwyLayout.L1080P.w(106);
        mVerifycode_layout.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));
        mTxwyXdLoginMainBg.addView(mVerifycode_layout, mlp_vcode);


        ClearableEditText mEt_input_verifycode = new ClearableEditText(context);
        // 480 wide plus its 40 left margin fills the 520-wide code row.
        RelativeLayout.LayoutParams mlp_et_input_verifycode = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(480), TxwyLayout.L1080P.h(96));
        // No horizontal rule is set, so the field starts at the row's left edge plus its 40
        // margin, and no icon precedes it as in the other rows.
        mlp_et_input_verifycode.addRule(CENTER_VERTICAL);
        mlp_et_input_verifycode.leftMargin = TxwyLayout.L1080P.w(40);
        mEt_input_verifycode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mEt_input_verifycode.setHint(XDHelper.getStringByLocale(context, "XD_SDK_MSG_INPUT_CODE"));
        mEt_input_verifycode.setSingleLine();
        mEt_input_verifycode.setTextColor(0xffbebebe);
        mEt_input_verifycode.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        mEt_input_verifycode.setId(XDHelper.getIdentifier(context, "et_input_verifycode", "id"));
        mEt_input_verifycode.setBackgroundColor(Color.TRANSPARENT);
        mVerifycode_layout.addView(mEt_input_verifycode, mlp_et_input_verifycode);

        //绘制验证码图片
        ImageView mImg_verifycode = new ImageView(context);
        mImg_verifycode.setId(XDHelper.getIdentifier(context, "img_verifycode", "id"));
        // With RIGHT_OF the code row and ALIGN_PARENT_RIGHT with a 106 right margin, the image
        // spans the gap between them. Before w() is applied that gap is 1000 − 106 − 520 − 40 −
        // 106 = 228 wide. BELOW with the same 25 top margin is needed because RIGHT_OF sets no
        // vertical position.
        RelativeLayout.LayoutParams lp_img_verifycode = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        lp_img_verifycode.addRule(ALIGN_PARENT_RIGHT);
        lp_img_verifycode.addRule(RIGHT_OF, mVerifycode_layout.getId());
        lp_img_verifycode.addRule(BELOW, rL_input_password.getId());
        lp_img_verifycode.rightMargin = TxwyLayout.L1080P.w(106);
        lp_img_verifycode.leftMargin = TxwyLayout.L1080P.w(40);
        lp_img_verifycode.topMargin = TxwyLayout.L1080P.h(25);
        mTxwyXdLoginMainBg.addView(mImg_verifycode, lp_img_verifycode);


        Button mBtn_register = new Button(context);
        // The 575 by 96 button is centered under the code row with a 45 gap, larger than the 25
        // between the input rows.
        RelativeLayout.LayoutParams lp_btn_register = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(575), TxwyLayout.L1080P.h(96));
        lp_btn_register.addRule(BELOW, mVerifycode_layout.getId());
        lp_btn_register.addRule(CENTER_HORIZONTAL);
        lp_btn_register.topMargin = TxwyLayout.L1080P.h(45);
        mBtn_register.setId(XDHelper.getIdentifier(context, "btn_register", "id"));
        mBtn_register.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_button", "drawable"));
        mBtn_register.setTextColor(Color.WHITE);
        mBtn_register.setText(XDHelper.getStringByLocale(context, "TXWY_XD_REGISTER"));
        mBtn_register.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        mBtn_register.setGravity(Gravity.CENTER);
        // Near-zero padding replaces the button's default padding, leaving almost the whole 96
        // height for the label.
        mBtn_register.setPadding(1, 1, 1, 1);
        mTxwyXdLoginMainBg.addView(mBtn_register, lp_btn_register);

        //第三方登陆
        RelativeLayout mTxwy_login_third = new RelativeLayout(context);
        // The strip wraps its content height and sits right-aligned below the register button. Its
        // children are laid out from the right end: Google first, then the divider and one other
        // provider button to its left, then the prompt text.
        RelativeLayout.LayoutParams lp_third = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_third.addRule(BELOW, mBtn_register.getId());
        lp_third.addRule(ALIGN_PARENT_RIGHT);
        lp_third.rightMargin = TxwyLayout.L1080P.h(106);
        lp_third.topMargin = TxwyLayout.L1080P.h(40);
        mTxwyXdLoginMainBg.addView(mTxwy_login_third, lp_third);


        Button mBtn_Google_Login = new Button(context);
        // The Google button is added unconditionally at the strip's right edge, and every other
        // child of the strip is placed LEFT_OF its id.
        RelativeLayout.LayoutParams mBtn_Google_Login_lP = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
        mBtn_Google_Login_lP.addRule(CENTER_VERTICAL);
        mBtn_Google_Login_lP.addRule(ALIGN_PARENT_RIGHT);
        mBtn_Google_Login.setId(XDHelper.getIdentifier(context, "btn_gg_login", "id"));
        mBtn_Google_Login.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_google", "drawable"));
        mTxwy_login_third.addView(mBtn_Google_Login, mBtn_Google_Login_lP);

        View v_line = new View(context);
        // A 1-pixel-wide divider, also LEFT_OF Google and 20 from it, so it falls inside the 39
        // gap before the next provider button.
        RelativeLayout.LayoutParams lp_v_line = new RelativeLayout.LayoutParams(1, TxwyLayout.L1080P.h(31));
        lp_v_line.addRule(LEFT_OF, mBtn_Google_Login.getId());
        lp_v_line.addRule(CENTER_VERTICAL);
        lp_v_line.rightMargin = TxwyLayout.L1080P.h(20);
        v_line.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line", "drawable"));
        mTxwy_login_third.addView(v_line, lp_v_line);

        // Only the exact value "twitter" adds the Twitter button. Any other value, including null,
        // adds the Facebook button instead, so exactly one of the two fills the slot left of
        // Google.
        String facebook_twitter = XDHelper.getFacebookOrTwitter(context, "txwy_login_facebook_or_twitter");
        if (TextUtils.equals(facebook_twitter, "twitter")) {
            Button mBtn_Twitter_Login = new Button(context);
            RelativeLayout.LayoutParams mBtn_Twitter_Login_lP = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
            mBtn_Twitter_Login_lP.addRule(CENTER_VERTICAL);
            mBtn_Twitter_Login_lP.addRule(LEFT_OF, mBtn_Google_Login.getId());
            mBtn_Twitter_Login_lP.rightMargin = TxwyLayout.L1080P.w(39);
            mBtn_Twitter_Login.setId(XDHelper.getIdentifier(context, "btn_twitter_login", "id"));
            mBtn_Twitter_Login.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_twitter", "drawable"));

            mTxwy_login_third.addView(mBtn_Twitter_Login, mBtn_Twitter_Login_lP);
        } else {
            Button mBtn_FB_Login = new Button(context);
            RelativeLayout.LayoutParams mBtn_FB_Login_lP = new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(66), TxwyLayout.L1080P.h(64));
            mBtn_FB_Login_lP.addRule(CENTER_VERTICAL);
            mBtn_FB_Login_lP.addRule(LEFT_OF, mBtn_Google_Login.getId());
            mBtn_FB_Login_lP.rightMargin = TxwyLayout.L1080P.w(39);
            mBtn_FB_Login.setId(XDHelper.getIdentifier(context, "btn_fb_login", "id"));
            mBtn_FB_Login.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_small_facebook", "drawable"));

            mTxwy_login_third.addView(mBtn_FB_Login, mBtn_FB_Login_lP);
        }


        // The prompt text is also LEFT_OF Google, with a 145 right margin. The provider button
        // takes 66 plus its 39 margin, 105 in all, which leaves a 40 gap before the text.
        TextView mTxwy_other_alert = new TextView(context);
        RelativeLayout.LayoutParams lp_other_alert = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_other_alert.addRule(LEFT_OF, mBtn_Google_Login.getId());
        lp_other_alert.rightMargin = TxwyLayout.L1080P.w(145);
        lp_other_alert.addRule(CENTER_VERTICAL);
        mTxwy_other_alert.setTextColor(0xffb5b3b4);
        mTxwy_other_alert.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
        // This label is read directly from the app's string resources by id, not through
        // XDHelper.getStringByLocale as the other labels are.
        mTxwy_other_alert.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_THIRD_LOGIN", "string")));
        mTxwy_login_third.addView(mTxwy_other_alert, lp_other_alert);

    }

}
