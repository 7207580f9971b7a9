/*
 * Builds a white panel entirely in code: the logo at the top, a bold title under it, an OK button
 * pinned to the bottom, and the caller's tips text in a scroll view stretched between the title
 * and the button. The title and button labels come from
 * PermissionsTipsTxetMananger.getInstance(activity), while the body text is the tipsText argument
 * passed in. Every size and margin passes through TxwyLayout.L1080P before it is applied. A tap on
 * OK is only forwarded to the listener, so removing or closing the panel is left to whoever
 * receives that call.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * One-time permission tips: the logo, a title, the tips text and an OK button, laid out like
 * XDPermissionAlertView. The OK button hands the click to OkButtonClickListener.
 */
public class PermissionsAlertView extends RelativeLayout {

    /**
     * These fixed ids exist only so sibling RelativeLayout rules (BELOW, ABOVE) can point at the
     * logo, the title and the button. The scroll view needs no id because nothing is positioned
     * against it.
     */
    private final int IMAGE_ID = 100000011;
    private final int TITLE_ID = 100000012;
    private final int OK_ID = 100000014;

    /**
     * Called on every tap of the OK button, with no arguments.
     */
    public interface OkButtonClickListener {
        void onClick();
    }

    /**
     * okButtonClickListener is read only inside the click handler, so a null listener goes
     * unnoticed here and fails only when OK is tapped.
     */
    public PermissionsAlertView(Activity activity, String tipsText, final OkButtonClickListener okButtonClickListener) {
        super(activity);
        setBackgroundColor(Color.WHITE);
        PermissionsTipsTxetMananger tipsManager = PermissionsTipsTxetMananger.getInstance(activity);

        ImageView xdLogoImg = new ImageView(activity);
        xdLogoImg.setId(IMAGE_ID);
        // The drawable is resolved by its name at runtime through XDHelper.getIdentifier, not
        // through a generated R constant.
        xdLogoImg.setBackgroundResource(XDHelper.getIdentifier(activity, "txwy_xd_logo", "drawable"));
        LayoutParams params = new LayoutParams(TxwyLayout.L1080P.w(200), TxwyLayout.L1080P.h(131));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = TxwyLayout.L1080P.h(60);
        addView(xdLogoImg, params);

        TextView titleTextView = new TextView(activity);
        titleTextView.setId(TITLE_ID);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(50));
        titleTextView.setText(tipsManager.getTipsTitle());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title sits under the logo. Its own id must be set, because the scroll view below is
        // placed BELOW TITLE_ID.
        params.addRule(RelativeLayout.BELOW, IMAGE_ID);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = TxwyLayout.L1080P.h(40);
        addView(titleTextView, params);

        TextView okTextView = new TextView(activity);
        okTextView.setId(OK_ID);
        okTextView.setTextColor(Color.WHITE);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(55));
        okTextView.setGravity(Gravity.CENTER);
        okTextView.setBackgroundResource(XDHelper.getIdentifier(activity, "txwy_xd_round_button", "drawable"));
        okTextView.setText(tipsManager.getPositiveText());
        okTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                okButtonClickListener.onClick();
            }
        });
        // The button is anchored to the parent's bottom edge with its own margin, independent of
        // the content above it, so long tips text cannot push it off the panel.
        params = new LayoutParams(TxwyLayout.L1080P.w(415), TxwyLayout.L1080P.h(115));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = TxwyLayout.L1080P.h(70);
        addView(okTextView, params);

        // A long list of tips scrolls between the title and the button.
        TextView contentView = new TextView(activity);
        contentView.setTextColor(Color.BLACK);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        contentView.setText(tipsText);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(contentView);
        // Height is WRAP_CONTENT but bounded by BELOW the title and ABOVE the button. Short text
        // takes only the space it needs; longer text is capped at the gap between the two and
        // scrolls.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, TITLE_ID);
        params.addRule(RelativeLayout.ABOVE, OK_ID);
        params.leftMargin = TxwyLayout.L1080P.h(60);
        params.rightMargin = TxwyLayout.L1080P.h(60);
        params.topMargin = TxwyLayout.L1080P.h(20);
        params.bottomMargin = TxwyLayout.L1080P.h(20);
        addView(scrollView, params);
    }
}
