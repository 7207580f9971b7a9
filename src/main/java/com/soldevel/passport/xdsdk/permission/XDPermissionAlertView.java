/*
 * Builds a full-size alert card in code: a logo, a bold title, a content text and a rounded OK
 * button. RelativeLayout rules place them differently in portrait and landscape. The orientation
 * is read once in the constructor and fixes both the layout and the sizes reported by the size
 * getters. Callers fill in the texts and the OK click handler through the setters after
 * construction.
 */
package com.soldevel.passport.xdsdk.permission;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

public class XDPermissionAlertView extends RelativeLayout {

    /**
     * Fixed view ids let the RelativeLayout rules below place views relative to each other, so the
     * four values must stay distinct.
     */
    private final int IMAGE_ID =  100000001;
    private final int TITLE_ID =  100000002;
    private final int CONTENT_ID =  100000003;
    private final int OK_ID = 100000004;

    private TextView titleTextView, contentView, okTextView;
    /**
     * Read once at construction, so rotating the device later does not rebuild the layout.
     */
    private boolean isPortrait = false;
    public XDPermissionAlertView(Context context) {
        super(context);

        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            isPortrait = true;
        }

        initView();
    }

    /**
     * Both size getters scale design values through TxwyLayout.L1080P.w: 1000 by 1000 in portrait,
     * 1476 by 830 in landscape. The view itself matches its parent, so these sizes are for
     * whatever hosts it.
     */
    public int getViewWidth(){
        return isPortrait ? TxwyLayout.L1080P.w(1000):TxwyLayout.L1080P.w(1476);
    }

    public int geViewtHeight(){
        return  isPortrait ?TxwyLayout.L1080P.w(1000):TxwyLayout.L1080P.w(830);
    }

    private void initView(){
        LayoutParams  layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        ImageView xdLogoImg = new ImageView(getContext());
        xdLogoImg.setBackgroundResource(XDHelper.getIdentifier(getContext(), "txwy_xd_logo", "drawable"));
        xdLogoImg.setId( IMAGE_ID);
        //横屏下为334 * 226
        LayoutParams  imageParams  = null ;
        // In portrait the logo sits centered near the top. In landscape it sits at the left, so
        // the texts can run to its right.
        if(isPortrait){
            imageParams = new LayoutParams(TxwyLayout.L1080P.w(200), TxwyLayout.L1080P.h(131));
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageParams.topMargin = TxwyLayout.L1080P.h(100);

        }else{
             imageParams  = new LayoutParams( TxwyLayout.L1080P.w(334), TxwyLayout.L1080P.h(226));
            imageParams.leftMargin = TxwyLayout.L1080P.h(138);
            imageParams.topMargin = TxwyLayout.L1080P.h(160);
        }

        addView(xdLogoImg, imageParams);

        titleTextView = new TextView(getContext());
        titleTextView.setId(TITLE_ID);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(50));

        imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Portrait puts the title under the logo, starting from the left margin. Landscape puts it
        // to the right of the logo, aligned with the logo's top.
        if(isPortrait){
            imageParams.addRule(RelativeLayout.BELOW,xdLogoImg.getId() );
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageParams.leftMargin = TxwyLayout.L1080P.h(40);
            imageParams.topMargin = TxwyLayout.L1080P.h(80);
        } else{
            imageParams.addRule(RelativeLayout.RIGHT_OF, xdLogoImg.getId());
            imageParams.addRule(RelativeLayout.ALIGN_TOP, xdLogoImg.getId());
            imageParams.leftMargin = TxwyLayout.L1080P.h(80);
            imageParams.rightMargin = TxwyLayout.L1080P.h(158);


        }

        addView(titleTextView, imageParams);


        okTextView = new TextView(getContext());
        okTextView.setId(OK_ID);
        okTextView.setTextColor(Color.WHITE);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(55));
        okTextView.setGravity(Gravity.CENTER);
        okTextView.setBackgroundResource(XDHelper.getIdentifier(getContext(), "txwy_xd_round_button", "drawable"));

        // The button is anchored at the bottom center in both orientations, and the content view
        // hangs between the title and the button.
        imageParams = new LayoutParams(TxwyLayout.L1080P.w(415), TxwyLayout.L1080P.h(115));
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.bottomMargin= TxwyLayout.L1080P.h(70);
        addView(okTextView, imageParams);


        // Created after the button because its layout rules read okTextView.getId(), which must
        // already be set when a rule is added.
        contentView = new TextView(getContext());
        contentView.setId(CONTENT_ID);
        contentView.setTextColor(Color.BLACK);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,TxwyLayout.L1080P.getFontSize(40));

        // Being placed below the title and above the button, the content takes only the vertical
        // space between them in either orientation.
        if(isPortrait){
            imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageParams.addRule(RelativeLayout.ABOVE, okTextView.getId());
            imageParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageParams.leftMargin = TxwyLayout.L1080P.h(40);
            imageParams.topMargin = TxwyLayout.L1080P.h(20);

        }else{
            imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageParams.addRule(RelativeLayout.ABOVE, okTextView.getId());
            imageParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
            imageParams.addRule(RelativeLayout.RIGHT_OF, xdLogoImg.getId());
            imageParams.topMargin = TxwyLayout.L1080P.h(20);
            imageParams.leftMargin = TxwyLayout.L1080P.h(80);
            imageParams.rightMargin = TxwyLayout.L1080P.h(158);

        }
        addView(contentView, imageParams);
    }


    /**
     * The setters work at any time after construction, because initView creates every view inside
     * the constructor.
     */
    public void setTitle(String title){
        titleTextView.setText(title);
    }

    public void setContent(String content){
        contentView.setText(content);
    }

    public void setOkBtnTextView(String ok_txt){
        okTextView.setText(ok_txt);
    }

    /**
     * The listener goes on the OK text view, which serves as the button.
     */
    public void setOkOnClickListener(OnClickListener onclickListener){
        okTextView.setOnClickListener(onclickListener);
    }

}
