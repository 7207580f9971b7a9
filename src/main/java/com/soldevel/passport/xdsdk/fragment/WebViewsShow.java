package com.soldevel.passport.xdsdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.IWebLoginListener;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyNoNetworkLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.util.Locale;

public class WebViewsShow extends Fragment implements View.OnClickListener, FragmentBackHandler {
    private LinearLayout view;
    private WebView mWebView;
    private TextView webTittle;
    /**
     * Read from the "webType" argument in init().
     */
    private int webType;
    /**
     * Start URL from the "url" argument. Its host decides which pages may issue comet commands,
     * and onBackPressed stops walking history once this URL is showing.
     */
    private String url;
    private static final String TAG = "SDK";
    private Dialog mDialog;
    /**
     * When true there is no loading dialog and no white background, and onJustWebview hides the
     * header and gives the view a dim translucent backdrop.
     */
    private boolean justWebview = false;
    private IVerifyListener iVerifyListener;
    /**
     * Request code for the image chooser opened from onShowFileChooser. onActivityResult only
     * handles results that carry this code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending file-chooser callback from the page. It is cleared after one value is delivered so
     * the page gets exactly one answer.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private IWebLoginListener iWebLoginListener;

    public WebViewsShow() {
    }

    /**
     * Full-page mode with no listener, as used by the justWebview branch of onCreateView.
     */
    public WebViewsShow(boolean justWebview) {
        this.justWebview = justWebview;
    }

    public WebViewsShow(boolean justWebview, IVerifyListener iVerifyListener) {
        this.justWebview = justWebview;
        this.iVerifyListener = iVerifyListener;
    }

    /**
     * Web-login variant. Pages shown through it can trigger userLogin, guestLogin, tokenLogin,
     * cellphone and the social logins.
     */
    public WebViewsShow(boolean justWebview, IWebLoginListener mIWebLoginListener) {
        this.justWebview = justWebview;
        this.iWebLoginListener = mIWebLoginListener;
    }

    /**
     * Error overlay built after init(), so the WebViewClient callbacks test it for null before
     * showing it.
     */
    private TxwyNoNetworkLayout noNetworkLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Puts the hosting activity's window into fullscreen on every view creation. The flag is
        // not cleared here.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = (LinearLayout) inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_webview_show", "layout"), container, false);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "back", "id")).setOnClickListener(this);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "close", "id")).setOnClickListener(this);
        // init() must run before onJustWebview, because onJustWebview returns early while mWebView
        // is still null.
        init();
        if (justWebview) {
            onJustWebview();
        }
        noNetworkLayout = new TxwyNoNetworkLayout(getActivity());
        noNetworkLayout.setVisibility(View.GONE);
        // Tapping the overlay leaves the page through back() and does not retry the load.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Index 0 puts the overlay at the top of the LinearLayout, above the header and WebView.
        view.addView(noNetworkLayout, 0);

        return view;
    }

    /**
     * Hides the "head" header so only the page shows, then dims the WebView background for the
     * overlay-style mode chosen by the constructor flag.
     */
    private void onJustWebview() {
        if (view == null) {
            return;
        }
        if (mWebView == null) {
            return;
        }

        View headView = view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id"));
        if (headView != null)
            headView.setVisibility(View.GONE);
        mWebView.setBackgroundColor(0x7D000000);
        // The alpha change applies to the background drawable created by setBackgroundColor on the
        // line above.
        mWebView.getBackground().setAlpha(40);
    }

    /**
     * Switched on at run time when an intercepted URL contains "#_withoutheader.html". It removes
     * the header and makes both the root view and the WebView background fully transparent.
     */
    private void onJustWebviewTransparent() {
        if (view == null) {
            return;
        }
        if (mWebView == null) {
            return;
        }
        View headView = view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id"));
        if (headView != null)
            headView.setVisibility(View.GONE);
        view.setBackgroundColor(0x00000000);
        mWebView.getBackground().setAlpha(0);

    }

    /**
     * Builds the loading dialog, configures the WebView, installs the navigation and file-chooser
     * clients, and finally loads the url argument. The clients are set before loadUrl so the first
     * page load already goes through them.
     */
    private void init() {

        if (!justWebview) {
            // The dialog can be cancelled with back but not by touching outside it. onPageFinished
            // dismisses it once the first page is done.
            mDialog = CustomProgressDialog.createLoadingDialog(getActivity(), getResources()
                    .getString(XDHelper.getIdentifier(getActivity(), "MSG_LOADING", "string")));
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

            view.setBackgroundColor(0xFFFFFFFF);
        }

        webTittle = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "txwy_xd_tv_web", "id"));
        mWebView = (WebView) view.findViewById(XDHelper.getIdentifier(getActivity(), "wv_webview_show", "id"));
        // JavaScript, DOM storage and databases are enabled because the pages run script that
        // calls the sdk_* JavaScript functions invoked below. The cache is turned off so every
        // load fetches fresh content.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true); //设置加载进来的页面自适应手机屏幕
        mWebView.getSettings().setUseWideViewPort(true); //设置此属性，可任意比例缩放

        //是否透明背景
        mWebView.setBackgroundColor(0);

        // Every navigation the WebView attempts passes through shouldOverrideUrlLoading, which
        // always returns true. The WebView therefore never follows a link on its own, and ordinary
        // pages are loaded through the explicit loadUrl at the end.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The branches below test the lower-cased URL in order and only the first match
                // runs. Most use indexOf(...) == 0, meaning the URL starts with that command.
                // sdk_web_game_quit and sdk_target_outside use >= 0 and match anywhere in the URL.
                Uri uri = Uri.parse(url);

                LogUtil.d("sdk uri", uri.toString());
                // A command is taken only from a page on the host that this page was opened on,
                // not from an outside page that a link led to.
                String shown = view.getUrl() != null ? view.getUrl() : WebViewsShow.this.url;
                if (uri.toString().toLowerCase(Locale.CHINESE).matches("(?s).*comet(id)?://.*")
                        && !TextUtils.equals(Uri.parse(shown).getHost(), Uri.parse(WebViewsShow.this.url).getHost())) {
                    LogUtil.d("sdk uri", "command from an outside page ignored");
                    return true;
                }
                //文件协议判断
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    getActivity().finish();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_game_quit") >= 0) {
                    LogUtil.d("WebView", "sdk_web_game_quit");
                    // Signs the user out of the passport and then calls CometPassport.exist().
                    SDKTxwyPassport.signOut(getActivity());
                    CometPassport.exist();

                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0) {

                    Intent intent = new Intent();
                    // Gives the hosting activity a RESULT_OK result before it finishes. The global
                    // payment delegate then receives an empty SkuDetails as the payment signal.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                    LogUtil.d("WebView", "sdk txwyDidPay start");
                    if (CometOptions.m_payment_delegete != null) {
                        CometOptions.m_payment_delegete.onPayment(new SkuDetails());
                    }
                    LogUtil.d("WebView", "sdk txwyDidPay end");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0) {
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                    // webview绑定手机号
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_bind_phone?platform_uid=") == 0) {
                    String uriStr = uri.toString();
                    String platformUid = uriStr.substring( uriStr.indexOf("=") + 1 );
                    SP.putString(getActivity(), Constants.WEGAMES_PLATFORM_UID, platformUid);
                    Intent intent = new Intent();
                    // After the uid is saved to preferences, a PASSPORT_UPDATED broadcast lets
                    // other SDK parts reload it.
                    intent.setAction("PASSPORT_UPDATED");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }

                    LogUtil.d("SDK","-WebViewsShow---Platform_uid: " + platformUid);
                    LogUtil.d("SDK","-WebViewsShow-sendBroadcast-- Action: PASSPORT_UPDATED");
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://switch_cafe_widget") == 0) {
                    CometPassport.model().userControllerGlink();
                }

                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_storereview") == 0) {
                    XDHelper.showReviewAlert(view.getContext(), false);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    getActivity().finish();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0) {
                    // Any URL containing sdk_target_outside, with or without the comet scheme, is
                    // opened in the external browser rather than here.
                    CometUtility.startBrower(getActivity(), uri);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0) {
                    // The sdk_should_* commands are handshakes. The page asks, and the SDK answers
                    // by calling the page's matching JavaScript function with 'ok'.
                    view.loadUrl(String.format("javascript:sdk_should_take_snapshot_new('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_facebook") == 0) {
                    LogUtil.d("SDK", "------------sdk_should_guest_bind_facebook-----------");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_facebook('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_facebook") == 0) {
                    // sdk_guest_bind_* commands start the actual guest account binding for the
                    // named provider. This is separate from the sdk_should_guest_bind_* handshakes
                    // above, whose prefixes do not overlap with it.
                    CometPassport.guestbinding(getActivity(), "facebook");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_google") == 0) {
                    LogUtil.d("SDK", "------------sdk_should_guest_bind_google-----------");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_google('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_twitter") == 0) {
                    LogUtil.d("SDK", "------------sdk_should_guest_bind_twitter-----------");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_twitter('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_google") == 0) {
                    CometPassport.guestbinding(getActivity(), "google");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_twitter") == 0) {
                    CometPassport.guestbinding(getActivity(), "twitter");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Opens the system image picker with request code 5002, which is separate from
                    // FILE_CHOOSER_RESULT_CODE.
                    startActivityForResult(intent, 5002);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("cometid://signin_with_queue") == 0) {
                    Intent intent = new Intent();
                    intent.setAction("SIGNIN_WITH_QUEUE");
                    // The inType query value is forwarded in a SIGNIN_WITH_QUEUE broadcast. The
                    // static isFromQueue flag is set before this fragment is popped immediately,
                    // so the login screen sees it when it resumes.
                    String inType = uri.getQueryParameter("inType");
                    intent.putExtra("inType",inType);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d("SDK","-WebViewsShow---排队结束，请重新触发登录。");
                    if (getFragmentManager() != null) {
                        XDWayLoginActivity.isFromQueue = true;
                        getFragmentManager().popBackStackImmediate();
                    }
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_dismiss") == 0) {
                    LogUtil.d("SDK", "-WebViewsShow---webview close");
                    if (getFragmentManager() != null) {
                        // Pops this fragment asynchronously and leaves the activity running,
                        // unlike sdk_webview_close, which finishes the activity.
                        getFragmentManager().popBackStack();
                    }
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_signin_continue") == 0) {
                    // finish() only schedules the activity's end, so getActivity() can still be
                    // used for the stored login message and the loginCallback and loginSuccess
                    // calls that follow.
                    getActivity().finish();
                    String msg = SP.getString(getActivity(), Constants.LOGIN_MSG, "");
                    CometPassport.model().loginCallback(getActivity());
                    CometPassport.model().loginSuccess(getActivity(),msg);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_reiap_button") == 0) {
                    view.loadUrl(String.format("javascript:sdk_should_take_reiap_button('%s');", "ok"));
                } else {
                    // Re-purchase command. pid, sid, mark and level come from query parameters.
                    // After the purchase reports success, the page reloads 3000 ms later so it can
                    // show the new state. Cancellation is ignored.
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_comet_reiap") == 0) {
                        String productid = uri.getQueryParameter("pid");
                        String sid = uri.getQueryParameter("sid");
                        String mark = uri.getQueryParameter("mark");
                        int level = Integer.parseInt(uri.getQueryParameter("level"));
                        SDKTxwyPassport.payWithProductID(getActivity(), productid, sid, mark,level, new SDKTxwyPassport.PaymentListener() {
                            @Override
                            public void onPayment(SkuDetails skuDetail) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        mWebView.reload();
                                    }
                                }, 3000);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                    }
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_comet_close_reiap") == 0) {
                        // Closing the re-purchase page reopens XDWayLoginActivity with autologin
                        // "true" and finishes the current activity.
                        Intent intent = new Intent(getActivity(), XDWayLoginActivity.class);
                        intent.putExtra("autologin", "true");
                        getActivity().startActivityForResult(intent, 1);
                        getActivity().finish();
                    } else {
                        // Web login. The type query value selects the listener method. A missing
                        // type or a missing listener consumes the link without action.
                        if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_login?type=")==0){
                            // sdk_web_login?type={type:"pwd|guest|fb|tw|gg|phone"}

                            String type = uri.getQueryParameter("type");

                            LogUtil.d("SDK","sdk_web_login: " + type);
                            if(type == null || type.length() == 0){return true;}
                            if(iWebLoginListener == null){LogUtil.d("SDK","");return true;}
                            switch (type){
                                case "pwd":
                                    // Both name and pwd are required. Without them the link is
                                    // consumed without a login attempt.
                                    try {
                                        String name = uri.getQueryParameter("name");
                                        String pwd = uri.getQueryParameter("pwd");

                                        if(name == null || pwd == null){
                                            return true;
                                        }
                                        LogUtil.d_permission("SDK","name: " + name);
                                        LogUtil.d_permission("SDK","pwd: ***");
                                        iWebLoginListener.userLogin(name, pwd);
                                    }
                                    catch (Exception e){
                                        LogUtil.d("SDK","解析pwd失败" + e.toString());
                                    }
                                    break;
                                case "guest":
                                    iWebLoginListener.guestLogin();
                                    break;
                                case "token":
                                    try{
                                        String userid_s = uri.getQueryParameter("userid");
                                        String token = uri.getQueryParameter("token");
                                        LogUtil.d_permission("SDK","userid: " + userid_s);
                                        LogUtil.d_permission("SDK","token: ***");

                                        if(userid_s == null || token == null){
                                            return true;
                                        }
                                        // A non-numeric userid throws NumberFormatException, which
                                        // the catch below logs and otherwise ignores.
                                        int userid = Integer.parseInt(userid_s);
                                        iWebLoginListener.tokenLogin(userid, token);
                                    }
                                    catch (Exception e){
                                        LogUtil.d("SDK","解析pwd失败" + e.toString());
                                    }
                                    break;
                                case "phone":
                                    String phone = uri.getQueryParameter("phone");
                                    String captcha = uri.getQueryParameter("captcha");

                                    LogUtil.d_permission("SDK","phone: " + phone);
                                    LogUtil.d_permission("SDK","captcha: " + captcha);

                                    // Both phone and captcha are required before cellphone() is
                                    // called.
                                    if(phone == null || captcha == null){
                                        return true;
                                    }
                                    iWebLoginListener.cellphone(phone, captcha);
                                    break;
                                case "fb":
                                    iWebLoginListener.facebookLogin();
                                    break;
                                case "tw":
                                    iWebLoginListener.twitterLogin();
                                    break;
                                case "gg":
                                    iWebLoginListener.googleLogin();
                                    break;
                                // Any other type value is ignored.
                                default:
                                    break;
                            }
                        }

                        // sdk_web_captcha?code={code:""}
                        else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_captcha?code=")==0){
                            String s = uri.toString();
                            int left = s.indexOf("code=") + 5;
                            int right = s.length();
                            String code = s.substring(left,right);
                            LogUtil.d_permission("SDK","验证码：" + code);
                            if(iVerifyListener != null){
                                iVerifyListener.submit(code);
                            }
                        }
                        // This is a separate if, not part of the else-if chain, so any URL
                        // reaching this point switches to transparent mode when it contains the
                        // marker past position 0.
                        if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("#_withoutheader.html") > 0) {
                            LogUtil.d("SDK", "-----withoutheader----");
                            onJustWebviewTransparent();
                        }
                        if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_terms") == 0) {
                            LogUtil.d("SDK", "onClick sdk_webview_terms");
                            //跳转到账号协议页面
                            XDTermsFragment terms = new XDTermsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isUserCenter", true);
                            terms.setArguments(bundle);

                            // Replaces the host activity's fl_content container with the terms
                            // fragment and adds it to the back stack, so back returns to this
                            // page.
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), terms);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") == 0) {

                        } else {
                            // url here is the callback parameter, not the field, so ordinary links
                            // replace the page inside this same WebView.
                            view.loadUrl(url);
                        }
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webTittle.setText(view.getTitle());
                try {
                    if (mDialog != null && mDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        mDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Placeholder title that stays until onPageFinished sets the real one.
                webTittle.setText("Loading...");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }
                if (errorResponse != null) {
                    int code = errorResponse.getStatusCode();
                    try {
                        LogUtil.d(TAG, "myLog: -- onReceivedHttpError :" + code);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

                if(noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }

                LogUtil.d(TAG,"onReceivedSslError!!!!!!");
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                LogUtil.d(TAG,"Deprecated:onReceivedError -- errorCode :" + errorCode);
                LogUtil.d(TAG,"Deprecated:onReceivedError -- description :" + description);

                if(noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }

            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || error == null) {
                    return;
                }

                LogUtil.d(TAG, "--onReceivedError--" + error.getErrorCode());
                LogUtil.d(TAG, "--onReceivedError--" + error.getDescription());

                if(noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Only the Lollipop file-chooser callback is handled. It keeps the page's callback and
        // opens the image chooser, whose result comes back through onActivityResult.
        mWebView.setWebChromeClient(new WebChromeClient() {
            // For Lollipop 5.0+ Devices
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

        });

        // getArguments() must carry "url". The field is set here and later serves as the reference
        // host and the home page for back navigation.
        webType = getArguments().getInt("webType");
        url = getArguments().getString("url");
        LogUtil.d_permission("SDK", "url:" + url);
        mWebView.loadUrl(url);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Close button. If the activity intent has a non-empty "type" extra, the activity
        // finishes. A "thirdPay" type first reports onCancel to the payment delegate. The fragment
        // is popped from the back stack in every case.
        if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(), "close", "id")) {
            LogUtil.d("WebView", "sdk onClick start");
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.getString("type", "").length() > 0 && bundle.getString("type", "").equals("thirdPay")) {

                if (CometOptions.m_payment_delegete != null){
                    LogUtil.d("WebView", "sdk txwyDidPay start");
                    CometOptions.m_payment_delegete.onCancel();
                    LogUtil.d("WebView", "sdk txwyDidPay stop");
                }
            }
            if (bundle != null && bundle.getString("type", "").length() > 0) {
                getActivity().finish();
            }
            getFragmentManager().popBackStack();
        } else if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(), "back", "id")) {
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        LogUtil.d("WebView", "sdk onClick start");
        if (bundle != null && bundle.getString("type", "").length() > 0 && bundle.getString("type", "").equals("thirdPay")) {

            if (CometOptions.m_payment_delegete != null){
                LogUtil.d("WebView", "sdk txwyDidPay start");
                CometOptions.m_payment_delegete.onCancel();
                LogUtil.d("WebView", "sdk txwyDidPay stop");
            }
        }
        // Steps back through history until the start URL is showing, then leaves through back().
        // Example: start → A → B takes two presses to reach start and a third to exit.
        if (mWebView.canGoBack() && !(mWebView.getUrl().equals(url))) {
            mWebView.goBack();
            return true;
        } else {
            return back();
        }
    }
    /**
     * Leaves the page by popping this fragment and finishing the activity when the intent carries
     * a "type" extra, then returns false. When the "ret" argument equals 32208 it stays and
     * returns true. It also returns true without action once the fragment is detached.
     */
    private boolean back() {
        if(getActivity() == null) {
            LogUtil.d(TAG,"------getActivity() == null-------");
            return true;
        }
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if(getArguments().getInt("ret", 0) != 32208){
            if (bundle != null && bundle.getString("type", "").length() > 0) {
                getActivity().finish();
            }
            getFragmentManager().popBackStack();
            return false;
        }
        return true;
    }

    /**
     * 打开系统图片选择器
     */
    private void openImageChooserActivity() {
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream. The
        // chooser wrapper lets the user pick which app supplies the image.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i,"Image Chooser"), FILE_CHOOSER_RESULT_CODE);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {

                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;

        }
    }

}
