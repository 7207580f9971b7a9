/*
 * Shows the terms-of-service screen: it picks a standard or European layout, loads terms pages
 * into two WebViews and an optional usage-agreement link, and records consent in shared
 * preferences under Constants.TERMS_AGREE. Consent is stored as true only when both terms
 * checkboxes are checked, either through their checked-change listeners or through the agree
 * button. The agree button also closes the fragment and re-runs the host activity's onResume. An
 * optional Firebase checkbox drives SDKTxwyPassport.firebaseMessageSwitch. Back presses are
 * consumed and replaced by a quit dialog.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.soldevel.passport.xdsdk.wight.MyWebChromeClient;

import java.util.Locale;

public class XDTermsFragment extends Fragment implements View.OnClickListener, FragmentBackHandler {

    View view;
    /**
     * Read from the "isUserCenter" argument; when true, both terms boxes start checked.
     */
    boolean isFromUserCenter = false;
    boolean isShowEuropeTerms = false;  // 欧盟国家时，需展示隐私政策和使用条款

    CheckBox terms1;
    CheckBox terms2;
    CheckBox termsFirebase;
    Button agree;

    TextView tvTitle1;
    TextView tvTitle2;

    TextView usageAgreement; // 使用协议

    private final String TAG = "XDTermsFragment";

    WebView webView1;

    WebView webView2;

    // 同意
    RelativeLayout checkboxLayout;

    /**
     * Sets isShowEuropeTerms and isFromUserCenter before initView, which reads both. The European
     * layout is used only when the "txwy_show_europe_terms" config is exactly the string "true"
     * and the saved language is not "kr". A missing language reads as "", so it counts as
     * non-Korean.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // 判断是否展示欧盟条款（韩语除外）
        if (TextUtils.equals(XDHelper.getThirdParty(getActivity(), "txwy_show_europe_terms"), "true") && !SP.getString(getActivity(), Constants.LANGUAGE, "").equals("kr")) {
            isShowEuropeTerms = true;
            view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_terms_fragment_europe", "layout"), container, false);
        } else {
            isShowEuropeTerms = false;
            view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_terms_fragment", "layout"), container, false);
        }
        // The locale falls back to "en" here, unlike the "" default used in the check above.
        CometUtility.setLanguage(getActivity(),SP.getString(getActivity(), Constants.LANGUAGE, "en"));
        Bundle bundle = getArguments();

        if(bundle != null){
            // A missing key yields false, so the boxes start unchecked.
            isFromUserCenter = bundle.getBoolean("isUserCenter");
        }

        initView();

        // Must run after initView, because the listeners are attached to the views bound there.
        initListener();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Clicks on the checkboxes and the Firebase box reach this method but match no branch;
        // their state is handled by the checked-change listeners in initView.
        int id = view.getId();
        if(id == agree.getId()){
            if (terms1.isChecked() && terms2.isChecked()) {
                // Writes consent again even though the listeners may already have stored it, then
                // pops this fragment and refreshes the host activity.
                SP.putBoolean(getActivity(), Constants.TERMS_AGREE, true);
                getFragmentManager().popBackStack();
                ((XDWayLoginActivity) getActivity()).onResume();
            } else {
                XDHelper.showToastByLocale(getActivity(), "TXWY_PLEASE_CHECK_TERMS");
            }
        } else if (null != usageAgreement && (id == usageAgreement.getId())) { //使用协议
            LogUtil.d(TAG,"--gotoNotifyPage--");
            String appid = SP.getString(getActivity(), Constants.APPID, "");
            String language = SP.getString(getActivity(), Constants.LANGUAGE, "");
            String url = "https://"+ CometOptions.getHost(getActivity())+"/site/terms?appid="+appid+"&l="+language+"&type=3";
            Uri uri = Uri.parse(url);
            CometUtility.startBrower(getActivity(), uri);
        }
    }

    /**
     * Views are looked up by resource name through XDHelper.getIdentifier. Both layouts must
     * contain cbTerms1, cbTerms2, btnAgree and both web views, since these are used without null
     * checks. The other views are optional and are guarded.
     */
    private void initView(){
        // 同意
        checkboxLayout = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "checkboxLayout", "id")) ;

        terms1 = (CheckBox) view.findViewById(XDHelper.getIdentifier(getActivity(), "cbTerms1", "id"));

        terms2 = (CheckBox) view.findViewById(XDHelper.getIdentifier(getActivity(), "cbTerms2", "id"));

        termsFirebase = (CheckBox) view.findViewById(XDHelper.getIdentifier(getActivity(), "cbTermsFirebase", "id"));

        agree = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btnAgree", "id"));

        ProgressBar mProgressBar1 = (ProgressBar) view.findViewById(XDHelper.getIdentifier(getActivity(), "mProgressBar1", "id"));

        ProgressBar mProgressBar2 = (ProgressBar) view.findViewById(XDHelper.getIdentifier(getActivity(),"mProgressBar2","id"));

        tvTitle1 = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(),"tvTitle1","id"));

        tvTitle2 = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(),"tvTitle2","id"));

        usageAgreement = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(),"usageAgreement","id"));
        if(null != usageAgreement){
            // 设置下划线
            usageAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // An ARGB colour with full alpha, so the link text is opaque.
            usageAgreement.setTextColor(0xFF1E90FF);
        }

        // 默认隐藏
        if (null != tvTitle1) {
            tvTitle1.setVisibility(View.GONE);
        }
        if (null != tvTitle2) {
            tvTitle2.setVisibility(View.GONE);
        }

        if (isShowEuropeTerms) {
            LogUtil.d(TAG, "initView() --> isShowEuropeTerms: "+isShowEuropeTerms);
            // 欧盟条款需要输出不同的文本内容
            String company = getActivity().getResources().getString(XDHelper.getIdentifier(getActivity(), "txwy_show_europe_terms_company", "string"));
            String termsPrivacy = getActivity().getResources().getString(XDHelper.getIdentifier(getActivity(), "txwy_term_europe_checks_privacy_portrait", "string"));
            // The privacy template is filled with the company name through String.format, so any
            // %s in the template receives it.
            String checksBoxPrivacy = String.format(termsPrivacy,company);
            terms1.setText(checksBoxPrivacy);

            String usageAgreementStr = getActivity().getResources().getString(XDHelper.getIdentifier(getActivity(), "txwy_term_europe_checks_data", "string"));
            if (null != usageAgreement) {
                usageAgreement.setText(usageAgreementStr);
            }

        } else {
            LogUtil.d(TAG, "initView() --> isShowEuropeTerms false: "+isShowEuropeTerms);
            // Uses the setText(int) overload, so the resource id resolves to the localized string.
            // Both boxes get the same text.
            terms1.setText(XDHelper.getIdentifier(getActivity(), "TERMS_CHECK", "string"));
            terms2.setText(XDHelper.getIdentifier(getActivity(), "TERMS_CHECK", "string"));
        }

        if(isFromUserCenter) {
            // Runs before the checked-change listeners are attached below, so pre-checking here
            // does not write TERMS_AGREE.
            terms1.setChecked(true);
            terms2.setChecked(true);
        }

        if (null != termsFirebase) {
            // 1.根据配置决定Firebase是否默认勾选
            String firebaseChecked = XDHelper.getThirdParty(getActivity(), "txwy_terms_default_checked_firebase");
            // Only the exact value "false" turns messaging off. A missing or other value turns it
            // on and checks the box, and this is applied again each time the view is created.
            if (TextUtils.equals(firebaseChecked, "false")) {
                SDKTxwyPassport.firebaseMessageSwitch(getActivity(), false);
            } else {
                SDKTxwyPassport.firebaseMessageSwitch(getActivity(), true);
                termsFirebase.setChecked(true);
            }
            // 2.监听Firebase配的信息
            termsFirebase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SDKTxwyPassport.firebaseMessageSwitch(getActivity(), isChecked);
                }
            });
        }

        // Unchecking either box clears consent; checking one stores true only if the other is
        // already checked. For example, with terms1 checked, checking terms2 writes true, and then
        // unchecking terms1 writes false.
        terms1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    SP.putBoolean(getActivity(), Constants.TERMS_AGREE, false);
                } else if (terms2.isChecked()) {
                    SP.putBoolean(getActivity(), Constants.TERMS_AGREE, true);
                }
            }
        });
        terms2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    SP.putBoolean(getActivity(), Constants.TERMS_AGREE, false);
                } else if (terms1.isChecked()) {
                    SP.putBoolean(getActivity(), Constants.TERMS_AGREE, true);
                }
            }
        });

        // The localized label is overwritten by a fixed English label in the European layout.
        agree.setText(XDHelper.getIdentifier(getActivity(), "TERMS_AGREE", "string"));
        if (isShowEuropeTerms) {
            agree.setText("Confirm");
        }

        // webView2 is bound to the "webview1" id and loads the type=2 page. webView1 is bound to
        // "webview2" and loads type=1.
        webView2 = (WebView) view.findViewById(XDHelper.getIdentifier(getActivity(), "webview1", "id"));
        webView1 = (WebView) view.findViewById(XDHelper.getIdentifier(getActivity(), "webview2", "id"));

        // Each chrome client is given its own progress bar to report page loading. JavaScript and
        // DOM storage are on, and caching is off, so the page is fetched fresh on every load.
        webView1.setWebChromeClient(new MyWebChromeClient(mProgressBar1));
        webView1.setBackgroundColor(0);
        webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setAppCacheEnabled(false);
        webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView1.getSettings().setDatabaseEnabled(true);
        webView1.getSettings().setDomStorageEnabled(true);
        webView1.getSettings().setLoadWithOverviewMode(true);
        webView1.getSettings().setUseWideViewPort(false);
        webView1.getSettings().setSupportZoom(true);
        webView1.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        // Only webView1 gets the narrow-columns layout algorithm; webView2 keeps its default.
        webView1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView2.setWebChromeClient(new MyWebChromeClient(mProgressBar2));
        webView2.setBackgroundColor(0);
        webView2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView2.getSettings().setJavaScriptEnabled(true);
        webView2.getSettings().setAppCacheEnabled(false);
        webView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView2.getSettings().setDatabaseEnabled(true);
        webView2.getSettings().setDomStorageEnabled(true);
        webView2.getSettings().setLoadWithOverviewMode(true);
        webView2.getSettings().setUseWideViewPort(false);
        webView2.getSettings().setSupportZoom(true);
        webView2.getSettings().setTextSize(WebSettings.TextSize.SMALLER);

        String m_appid = SP.getString(getActivity(), Constants.APPID, "");
        String language = SP.getString(getActivity(), Constants.LANGUAGE, "");
        // For appid "123" and language "en", post is "appid=123&l=en&type=", so url_1 ends with
        // type=1 and url_2 with type=2.
        String post = String.format(Locale.CHINESE, "appid=%s&l=%s&type=", m_appid, language);

        String url = String.format(Locale.CHINESE, "https://%s/site/terms", CometOptions.getHost(getActivity()));

        String url_1 = url+"?"+post+"1";
        String url_2 = url+"?"+post+"2";

        LogUtil.d_permission(TAG,url_1);
        LogUtil.d_permission(TAG,url_2);

        webView1.loadUrl(url_1);

        webView2.loadUrl(url_2);

        // Landscape keeps the XML layout unchanged. If checkboxLayout is absent, neither branch
        // runs and no layout rules change.
        if (Utils.isHorizontal(getActivity()) && null != checkboxLayout) {
            // 横屏
        } else if (!Utils.isHorizontal(getActivity()) && null != checkboxLayout) {
            // 竖屏
            // 欧盟，需要重新调整使用协议
            if (isShowEuropeTerms && null != usageAgreement) {
                RelativeLayout.LayoutParams usageAgreementLP = (RelativeLayout.LayoutParams) usageAgreement.getLayoutParams();
                // In portrait, the European usage-agreement link gets new top and right margins
                // from TxwyLayout.L1080P.h.
                usageAgreementLP.topMargin = TxwyLayout.L1080P.h(7);
                usageAgreementLP.rightMargin = TxwyLayout.L1080P.h(20);
                usageAgreement.setLayoutParams(usageAgreementLP);
            }


            // Clears the LEFT_OF rule on the checkbox row so it is no longer placed relative to a
            // sibling on its right.
            RelativeLayout.LayoutParams terms3lp = (RelativeLayout.LayoutParams) checkboxLayout.getLayoutParams();
            if(terms3lp != null){
                // removeRule exists only from API 17; on older versions, adding LEFT_OF with
                // anchor 0 is used in its place to clear the rule.
                if(Build.VERSION.SDK_INT >= 17)
                    terms3lp.removeRule(RelativeLayout.LEFT_OF);
                else
                    terms3lp.addRule(RelativeLayout.LEFT_OF, 0);
            }

            if (null != terms2) {
                RelativeLayout.LayoutParams terms2lp = (RelativeLayout.LayoutParams) terms2.getLayoutParams();
                if(terms2lp != null){
                    // Same API-level split as above, applied to the second terms checkbox.
                    if(Build.VERSION.SDK_INT >= 17)
                        terms2lp.removeRule(RelativeLayout.LEFT_OF);
                    else
                        terms2lp.addRule(RelativeLayout.LEFT_OF, 0);
                }
            }

            // Moves the agree button below the checkbox row and centers it. Below API 17 there is
            // no fallback, so ALIGN_PARENT_RIGHT stays alongside CENTER_HORIZONTAL.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) agree.getLayoutParams();
            if(layoutParams != null){
                layoutParams.addRule(RelativeLayout.BELOW, checkboxLayout.getId());
                if (Build.VERSION.SDK_INT >= 17) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                agree.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Gives all clickable views the shared onClick. The usage-agreement link and the Firebase box
     * are registered only when present in the inflated layout.
     */
    private void initListener(){
        terms1.setOnClickListener(this);
        terms2.setOnClickListener(this);
        if (null != termsFirebase) {
            termsFirebase.setOnClickListener(this);
        }
        agree.setOnClickListener(this);
        if(null != usageAgreement) {
            usageAgreement.setOnClickListener(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the back press is consumed and the fragment stays. The negative button
        // has an empty handler, so it only dismisses the dialog.
        Dialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                setMessage(getActivity().getString(XDHelper.getIdentifier(getActivity(), "MSG_QUIT_ALERT_INFO", "string"))).
                setPositiveButton(getActivity().getString(XDHelper.getIdentifier(getActivity(), "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm launches the home screen, which sends the app to the background
                        // without finishing it; the activity stack is left as it is.
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                    }

                }).setNegativeButton(getActivity().getString(XDHelper.getIdentifier(getActivity(), "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alertDialog.show();
        return true;
    }
}
