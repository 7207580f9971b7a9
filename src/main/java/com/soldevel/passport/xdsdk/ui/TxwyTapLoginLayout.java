/*
 * Builds a full-screen login-choice overlay entirely in code: a dimmed backdrop holding a centered
 * panel with a title, a divider and two stacked button rows, one for guest login and one for phone
 * login. The constructor runs initBase before initView, so the root's backdrop and size are set
 * before any children are added. initView places each child with RelativeLayout rules that refer
 * to sibling ids, and the two private builders return the button rows that it then sizes and
 * positions. No click handling is attached here.
 */
package com.soldevel.passport.xdsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

public class TxwyTapLoginLayout extends RelativeLayout {

    /**
     * The Context for every child view and every XDHelper lookup; the constructor sets it before
     * initBase and initView use it.
     */
    Activity activity;

    public TxwyTapLoginLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        initBase();
        initView();
    }

    private void initBase() {
        // #80000000 is ARGB with alpha 0x80, a half-transparent black, so whatever lies behind the
        // overlay stays dimly visible.
        setBackgroundColor(Color.parseColor("#80000000"));

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    private void initView() {
        RelativeLayout contentLayout = new RelativeLayout(activity);
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(activity, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(contentLayout, layoutParams);

        TextView textView = new TextView(activity);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(CENTER_HORIZONTAL);
        layoutParams1.topMargin = TxwyLayout.L1080P.h(65);
        // The fixed id must be set before the BELOW rules below read textView.getId(); without it
        // getId() returns View.NO_ID and the divider and guest row lose their anchor.
        textView.setId(101010);
        textView.setText("选择登录方式");
        textView.setTextColor(0xff383838);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(50));
        contentLayout.addView(textView, layoutParams1);

        View lineview1 = new View(activity);
        // The height is a literal 1, not passed through TxwyLayout, so the divider stays one
        // device pixel thick at any scale.
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams2.addRule(CENTER_HORIZONTAL);
        layoutParams2.addRule(RelativeLayout.BELOW, textView.getId());
        layoutParams2.topMargin = TxwyLayout.L1080P.h(38);
        layoutParams2.leftMargin = TxwyLayout.L1080P.h(50);
        layoutParams2.rightMargin = TxwyLayout.L1080P.h(50);

        lineview1.setBackgroundColor(Color.GRAY);
        contentLayout.addView(lineview1, layoutParams2);

        RelativeLayout gusetLayout = getBtnGuesttLayout();
        gusetLayout.setId(XDHelper.getIdentifier(activity, "login_guest_btn_layout_id","id"));
        LayoutParams layoutParams3 = new LayoutParams(TxwyLayout.L1080P.w(794), TxwyLayout.L1080P.h(136));
        layoutParams3.addRule(RelativeLayout.BELOW, textView.getId());
        layoutParams3.addRule(CENTER_HORIZONTAL);
        // The guest row is anchored to the title, not the divider: 100 below the title against the
        // divider's 38 leaves about 62 under the line, the same gap used between the two buttons.
        layoutParams3.topMargin = TxwyLayout.L1080P.h(100);
        contentLayout.addView(gusetLayout, layoutParams3);

        RelativeLayout phoneLayout = getBtnPhoneLayout();
        phoneLayout.setId(XDHelper.getIdentifier(activity, "login_account_btn_layout_id","id"));
        LayoutParams layoutParams4 = new LayoutParams(TxwyLayout.L1080P.w(794), TxwyLayout.L1080P.h(136));
        layoutParams4.addRule(RelativeLayout.BELOW, gusetLayout.getId());
        layoutParams4.addRule(CENTER_HORIZONTAL);
        layoutParams4.topMargin = TxwyLayout.L1080P.h(62);
        contentLayout.addView(phoneLayout, layoutParams4);

        // Added last to the root and sized MATCH_PARENT, this frame covers the whole overlay and
        // is drawn above the panel; it gets the fl_content id and holds no children here.
        FrameLayout frameLayout = new FrameLayout(activity);
        LayoutParams layoutParams5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams5.addRule(ALIGN_PARENT_TOP);
        layoutParams5.addRule(ALIGN_PARENT_LEFT);
        layoutParams5.addRule(ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(activity, "fl_content", "id"));
        addView(frameLayout, layoutParams5);


    }

    /**
     * Builds the guest row: Gravity.CENTER on the RelativeLayout centers the icon and label as a
     * group, and the icon's right margin of 50 is the gap before the label. The lint suppression
     * covers the hard-coded id 104104 on the label.
     */
    @SuppressLint("ResourceType")
    private RelativeLayout getBtnGuesttLayout() {
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_tap_login_guest_bg","drawable"));
        ImageView guestLoginImg = new ImageView(activity);
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(64), TxwyLayout.L1080P.h(64));
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.rightMargin = TxwyLayout.L1080P.w(50);
        guestLoginImg.setId(XDHelper.getIdentifier(activity, "iv_guest_login","id"));
        guestLoginImg.setImageResource(XDHelper.getIdentifier(activity, "txwy_tap_guest_icon","drawable"));
        layout.addView(guestLoginImg, layoutParams);

        TextView textViewGuest = new TextView(activity);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // RIGHT_OF reads the icon id set above, so the icon's setId call must stay before this
        // rule.
        layoutParams1.addRule(RIGHT_OF, guestLoginImg.getId());
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewGuest.setId(104104);
        textViewGuest.setText("游客登录");
        textViewGuest.setTextColor(0xffeeeaea);
        textViewGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        layout.addView(textViewGuest, layoutParams1);
        return layout;
    }

    /**
     * Same structure as the guest row but with the phone drawables, except that the icon also
     * carries ALIGN_PARENT_LEFT and the label gets no id.
     */
    private RelativeLayout getBtnPhoneLayout() {
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_tap_login_phone_bg","drawable"));
        ImageView phoneLoginImg = new ImageView(activity);
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(64), TxwyLayout.L1080P.h(64));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.rightMargin = TxwyLayout.L1080P.w(50);
        phoneLoginImg.setId(XDHelper.getIdentifier(activity, "iv_login","id"));
        phoneLoginImg.setImageResource(XDHelper.getIdentifier(activity, "txwy_tap_phone_icon","drawable"));
        layout.addView(phoneLoginImg, layoutParams);

        TextView textViewXD = new TextView(activity);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.addRule(RIGHT_OF, phoneLoginImg.getId());
        textViewXD.setText("手机登录");
        textViewXD.setTextColor(0xffff6601);
        textViewXD.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        layout.addView(textViewXD, layoutParams1);
        return layout;
    }
}
