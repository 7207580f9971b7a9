/*
 * Builds a dialog without a title bar that holds a message and three full-width buttons: review,
 * wait and refuse, from top to bottom. Each button reads its listener at click time, so listeners
 * can be set before or after show. No button dismisses the dialog itself, so closing it is up to
 * the listeners or the back key.
 */
package com.soldevel.passport.xdsdk.wight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * 商店评价弹框：去评价、稍后再说、不再提醒三个选择，各自回调监听
 */
public class ReviewAlertDialog extends Dialog {

    public interface OnReviewOnClickListener {
        void onReview();
    }

    public interface OnWaitOnClickListener {
        void onWait();
    }

    public interface OnRefuseOnClickListener {
        void onRefuse();
    }

    private OnReviewOnClickListener mOnReviewOnClickListener;
    private OnWaitOnClickListener mOnWaitOnClickListener;
    private OnRefuseOnClickListener mOnRefuseOnClickListener;
    /**
     * Kept as a field, unlike the other two buttons, because setNoneVisibily changes it after
     * construction.
     */
    private final Button refuseBtn;

    public ReviewAlertDialog(Context context) {
        super(context);
        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked; setCancelable keeps its default, so the back key still
        // cancels.
        setCanceledOnTouchOutside(false);

        // 16 dp in pixels for the current density; the message also takes it as bottom padding to
        // separate it from the buttons.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        TextView msgText = new TextView(context);
        msgText.setText(XDHelper.getStringByLocale(context, "TXWY_REVIEW_MSG"));
        msgText.setTextColor(0xff383838);
        msgText.setGravity(Gravity.CENTER);
        msgText.setPadding(0, 0, 0, padding);
        layout.addView(msgText);

        Button reviewBtn = addButton(layout, "TXWY_REVIEW_REVIEW");
        reviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing and the dialog stays open.
                if (mOnReviewOnClickListener != null) {
                    mOnReviewOnClickListener.onReview();
                }
            }
        });
        Button waitBtn = addButton(layout, "TXWY_REVIEW_WAIT");
        waitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnWaitOnClickListener != null) {
                    mOnWaitOnClickListener.onWait();
                }
            }
        });
        refuseBtn = addButton(layout, "TXWY_REVIEW_REFUSE");
        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRefuseOnClickListener != null) {
                    mOnRefuseOnClickListener.onRefuse();
                }
            }
        });

        setContentView(layout);
    }

    /**
     * Appends to the layout, so the order of the addButton calls is the order on screen; the label
     * is looked up by the given key.
     */
    private Button addButton(LinearLayout layout, String textId) {
        Button button = new Button(getContext());
        button.setText(XDHelper.getStringByLocale(getContext(), textId));
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * 是否显示"不再提醒"
     */
    public void setNoneVisibily(boolean visible) {
        // GONE also frees the button's space, so the other two buttons close up with no gap.
        refuseBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnReviewOnClickListener(OnReviewOnClickListener listener) {
        // Replaces any earlier listener; null makes the button a no-op.
        this.mOnReviewOnClickListener = listener;
    }

    public void setOnWaitOnClickListener(OnWaitOnClickListener listener) {
        this.mOnWaitOnClickListener = listener;
    }

    public void setOnRefuseOnClickListener(OnRefuseOnClickListener listener) {
        this.mOnRefuseOnClickListener = listener;
    }
}
