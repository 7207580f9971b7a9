/*
 * Builds a centered panel for entering a verification code: a back button in the top-left corner,
 * a logo, a hidden title, a rounded input box with a WebView beside it, and a confirm button at
 * the bottom. The constructor stores the Activity, then initBase prepares the transparent
 * full-size root and initView adds the children. Children are positioned with RelativeLayout rules
 * that refer to ids set earlier in initView. settingWebView configures the WebView beside the
 * input, turning off caching, drag scrolling and navigation outside the view. No page is loaded
 * here, and the WebView's are the only listeners attached.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.wight.ClearableEditText;

public class TxwyVerifyCodeLayout extends RelativeLayout{
    private final String TAG = "TxwyVerifyCodeLayout";

    /**
     * A fixed id for the input box container; the WebView's RIGHT_OF rule reads it, so it must be
     * set before that rule is built.
     */
    private final int ID_VERIFYCODE_LAYOUT = 5555;

    /**
     * Used as the Context for every child view and for the XDHelper id, drawable and string
     * lookups.
     */
    private Activity context;

    public TxwyVerifyCodeLayout(Activity context) {
        super(context);

        this.context = context;

        initBase();

        initView();
    }

    private void initBase() {
        setBackgroundColor(Color.TRANSPARENT);
        Configuration config = getResources().getConfiguration();
        // Only the orientation field of the Configuration object returned by getResources() is
        // written; no orientation request is made to the activity here.
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    private void initView() {

        // Logs a debug message under TAG through LogUtil; nothing in the layout depends on it.
        LogUtil.d(TAG,"横屏");

        RelativeLayout contentLayout = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(570));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_main_bg","drawable"));
        addView(contentLayout, layoutParams);

        // A 71 by 79 touch area in the panel's top-left corner, with the 21 by 39 back arrow
        // centered inside it; the btn_back id goes on this container, not on the image.
        RelativeLayout backLayout = new RelativeLayout(context);
        LayoutParams layoutParams1 = new LayoutParams(TxwyLayout.L1080P.w(71), TxwyLayout.L1080P.h(79));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayout.setId(XDHelper.getIdentifier(context, "btn_back", "id"));
        contentLayout.addView(backLayout, layoutParams1);

        LayoutParams layoutParams2 = new LayoutParams(TxwyLayout.L1080P.w(21), TxwyLayout.L1080P.h(39));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView backImg = new ImageView(context);
        backImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_btn_back", "drawable"));
        backLayout.addView(backImg, layoutParams2);

        ImageView logoImg = new ImageView(context);
        LayoutParams layoutParams3 = new LayoutParams(TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams3.topMargin = TxwyLayout.L1080P.h(30);
        logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        logoImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_icon", "drawable"));
        contentLayout.addView(logoImg, layoutParams3);

        TextView textView = new TextView(context);
        // GONE keeps the title from taking space, and nothing is positioned relative to it, so the
        // input row sits at its fixed margin below the logo either way.
        textView.setVisibility(View.GONE);
        textView.setText("请输入验证码");
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(50));
        LayoutParams layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams4.addRule(RelativeLayout.BELOW, logoImg.getId());
        layoutParams4.topMargin = TxwyLayout.L1080P.h(30);
        contentLayout.addView(textView, layoutParams4);

        RelativeLayout verifycodeLayout = new RelativeLayout(context);
        verifycodeLayout.setId(ID_VERIFYCODE_LAYOUT);
        LayoutParams layoutParams5 = new LayoutParams(TxwyLayout.L1080P.w(520), TxwyLayout.L1080P.h(96));
        layoutParams5.addRule(RelativeLayout.BELOW, logoImg.getId());
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The same 70 top margin below the logo is repeated for the WebView, so the input box and
        // the WebView sit on one row.
        layoutParams5.topMargin = TxwyLayout.L1080P.h(70);
        layoutParams5.leftMargin = TxwyLayout.L1080P.w(106);
        verifycodeLayout.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_edittext", "drawable"));
        contentLayout.addView(verifycodeLayout,layoutParams5);

        ClearableEditText verificationEText = new ClearableEditText(context);
        LayoutParams layoutParams6 = new LayoutParams(TxwyLayout.L1080P.w(520), TxwyLayout.L1080P.h(96));
        layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams6.leftMargin = TxwyLayout.L1080P.w(40);
        verificationEText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        verificationEText.setHint(XDHelper.getStringByLocale(context, "XD_SDK_MSG_INPUT_CODE"));
        verificationEText.setSingleLine();
        verificationEText.setTextColor(0xffbebebe);
        verificationEText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        verificationEText.setId(XDHelper.getIdentifier(context, "et_input_verifycode", "id"));
        // A transparent background lets the container's rounded drawable show through as the
        // input's outline.
        verificationEText.setBackgroundColor(Color.TRANSPARENT);
        verifycodeLayout.addView(verificationEText,layoutParams6);

        WebView verifycodeView = new WebView(context);
        verifycodeView.setId(XDHelper.getIdentifier(context, "img_verifycode", "id"));
        settingWebView(verifycodeView);
        // The MATCH_PARENT width is narrowed by the RIGHT_OF and ALIGN_PARENT_RIGHT rules to the
        // space between the input box and the panel's right edge; in the values passed to
        // TxwyLayout.L1080P.w, that is 1000 − 106 − 520 − 40 − 106 = 228.
        LayoutParams layoutParams7 = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(96));
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams7.addRule(RelativeLayout.RIGHT_OF, verifycodeLayout.getId());
        layoutParams7.addRule(RelativeLayout.BELOW, logoImg.getId());
        layoutParams7.rightMargin = TxwyLayout.L1080P.w(106);
        layoutParams7.leftMargin = TxwyLayout.L1080P.w(40);
        layoutParams7.topMargin = TxwyLayout.L1080P.h(70);
        contentLayout.addView(verifycodeView, layoutParams7);


        // Despite its name, this is the confirm button: its label comes from the permgrouplab_ok
        // string key, and it is pinned 50 above the panel's bottom edge.
        Button registerBtn = new Button(context);
        LayoutParams layoutParams8 = new LayoutParams(TxwyLayout.L1080P.w(575), TxwyLayout.L1080P.h(96));
        layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams8.bottomMargin = TxwyLayout.L1080P.h(50);
        registerBtn.setId(XDHelper.getIdentifier(context, "btn_register", "id"));
        registerBtn.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_round_button", "drawable"));
        registerBtn.setTextColor(Color.WHITE);
        registerBtn.setText(XDHelper.getStringByLocale(context, "permgrouplab_ok"));
        registerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        registerBtn.setGravity(Gravity.CENTER);
        registerBtn.setPadding(1,1,1,1);
        contentLayout.addView(registerBtn, layoutParams8);


    }


    /**
     * The settings are applied to the WebView before initView adds it to the panel, so they are
     * already in place for whatever page is later loaded into it.
     */
    private void settingWebView(WebView webView) {
        //隐藏水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        //隐藏竖直滚动条
        webView.setVerticalScrollBarEnabled(false);
        //禁止点击验证码
        webView.setClickable(false);
        //开启JavaScript
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        //获取WebSettings
        WebSettings webSettings = webView.getSettings();
        //不使用缓存，
        webSettings.setAppCacheEnabled(false);
        // LOAD_NO_CACHE sends each load to the network instead of reusing a stored response, so a
        // reload fetches the page again rather than showing a saved copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //开启数据库存储 API 功能
        webSettings.setDatabaseEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //设置自适应屏幕，两者合用
        //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);

        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //设置为单一列页面，解决排版问题
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置WebView背景为透明
        webView.setBackgroundColor(0);//0为透明，16进制即为00000000
        //屏蔽滑动
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE stops the WebView from scrolling when dragged; returning
                // false for down, up and other actions passes them on to the WebView's own
                // handling.
                if(event.getAction()==MotionEvent.ACTION_MOVE){
                    return true;
                }
                return false;
            }
        });
        //添加此段可使点击WebView中连接时不跳转到浏览器。
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The loadUrl call is what actually navigates, in this same view; returning true
                // tells WebView the request has been handled, so it is not passed to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
