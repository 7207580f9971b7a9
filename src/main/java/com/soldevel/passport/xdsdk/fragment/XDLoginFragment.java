/*
 * Shows the account login screen as a support fragment, choosing between two layouts by a platform
 * check, and sends every click through one onClick that dispatches on resource ids looked up by
 * name. Each click copies the trimmed username and password into fields, which gotoSubmit and
 * checkRegist then validate before passing them to the shared CometPassport model. When no
 * verification code is given, a listener is set on that model first. If the server asks for a
 * code, the verification page opens, and its submit callback re-runs the same login or
 * registration with the code. The registration page and the forgotten-password web page replace
 * this one in the fl_content container, each with a back-stack entry.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.DeviceHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.TwitterHelper;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

public class XDLoginFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "SDK";
    /**
     * Tags passed to setVerifycodeListener so the verification callback knows whether to re-run
     * checkRegist or gotoSubmit.
     */
    private final int TYPE_REGISTER = 1;
    private final int TYPE_LOGIN = 2;
    View view;
    EditText inputPwd;
    EditText inputUser;
    RelativeLayout back;
    RelativeLayout close;
    Button btnRegister;

    /**
     * Trimmed input values, refreshed at the start of every onClick. The verification callback
     * re-submits whatever these held at the last click.
     */
    String username;
    String password;
    /**
     * Sent with every sign-in; nothing in this class changes it from the initial empty value.
     */
    String captcha = "";
    TextView forgetPwd;
    RelativeLayout content;
    Button btnSubmit;
    Button fbLogin;
    Button ggLogin;
    Button twitterLogin;
    TextView tvRegister;
    XDVerifyFragmentV4 mXDVerifyFragmentV4;
    XDRegistFragment xdregistfragment;
    WebViewsShow webShow;
    /**
     * Holds the transaction most recently begun by goToRegistPage or goToWebShow. Each of them
     * begins and commits a fresh one.
     */
    FragmentTransaction transaction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Applies the stored language, defaulting to "en", before any view is built, so the
        // layouts pick up strings for that language.
        CometUtility.setLanguage(getActivity(), SP.getString(getActivity(), Constants.LANGUAGE, "en"));
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On the matching platform the layout comes from ViewFactory; otherwise from BaseLayout's
        // "account" content. The two layouts name their controls with the same ids.
        if (ThirdParty.isPlatform(getActivity(), "wegames")) {
            view = ViewFactory.getLoginLayout(getActivity(), ViewFactory.TypeView.ACOUNT_LOGGIN);
        } else {
            view = BaseLayout.getContentView(getActivity(), "account");
        }
        // initView must run before initListener, because initListener reads the view fields that
        // initView fills.
        initView();
        initListener();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Read before the double-click check, so even ignored or unrelated clicks refresh the
        // stored credentials.
        username = inputUser.getText().toString().trim();
        password = inputPwd.getText().toString().trim();
        final int id = v.getId();
        // The whole click is dropped when XDHelper.isDoubleClick() reports true. Ids are compared
        // against values resolved by name at runtime.
        if (!XDHelper.isDoubleClick()) {
            // On the platform layout the register button only opens the registration page.
            // Otherwise it registers straight away with the typed username and password and no
            // code.
            if (id == XDHelper.getIdentifier(getActivity(), "btn_register", "id")) {
                if (ThirdParty.isPlatform(getActivity(), "wegames")) {
                    goToRegistPage();
                } else {
                    checkRegist("");
                }
            } else if (id == XDHelper.getIdentifier(getActivity(), "tv_register", "id")) {
                goToRegistPage();
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_back", "id")) {
                // Hides the keyboard before popping back, with the same steps as hideSoftInput.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                getFragmentManager().popBackStack();
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_close", "id")) {
                hideSoftInput(v);
                getFragmentManager().popBackStack();
            } else if (id == XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id")) {
                hideSoftInput(v);
            } else if (id == XDHelper.getIdentifier(getActivity(), "rl_login_content", "id")) {
                hideSoftInput(v);
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_submit", "id")) {
                gotoSubmit("");
            } else if (id == XDHelper.getIdentifier(getActivity(), "tv_forget_password", "id")) {
                goToWebShow();
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_gg_login", "id")) {
                // Stores "google" as the login type before starting that flow. The Facebook and
                // Twitter branches store no type here.
                SP.putString(getActivity(), Constants.LOGIN_TYPE, "google");
                GoogleHelper.getUsername(getActivity());
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_fb_login", "id")) {
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(getActivity());
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_twitter_login", "id")) {
                TwitterHelper.getInstance().login(getActivity());
            }
        }
    }

    //使键盘消失
    private void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Stops with a localized toast at the first empty value, username before password. With an
     * empty code it sets the verification listener before calling registSubmit, so a later server
     * request for a code can be answered. A non-empty code means this is the retry from that
     * listener, and the listener already set is kept.
     */
    private void checkRegist(String verifycode) {
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToastByLocale(getActivity(), "MSG_INPUT_USERNAME");
        } else if (TextUtils.isEmpty(password)) {
            XDHelper.showToastByLocale(getActivity(), "MSG_INPUT_PASSWORD");
        } else {
            if (TextUtils.isEmpty(verifycode)) {
                setVerifycodeListener(TYPE_REGISTER);
            }

            CometPassport.model().registSubmit(getActivity(), username, password, verifycode, "");
        }
    }

    /**
     * Same validation order as checkRegist. It then hashes the password and signs in with the
     * stored captcha identifier and appid.
     */
    private void gotoSubmit(String verifycode) {
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToastByLocale(getActivity(), "MSG_INPUT_USERNAME");
        } else if (TextUtils.isEmpty(password)) {
            XDHelper.showToastByLocale(getActivity(), "MSG_INPUT_PASSWORD");
        } else {
            // Falls back to 0 when no captcha identifier has been saved.
            int captcha_identifier = SP.getInt(getActivity(), "captcha_identifier", 0);
            String appid = SP.getString(getActivity(), Constants.APPID, "");
            String md5Password;
            // The hash input depends on the platform: either the URL-encoded password, or the
            // appid followed by the password. For example, appid "12" with password "abc" hashes
            // the string "12abc".
            if (ThirdParty.isPlatform(getActivity(), "wegames")) {
                md5Password = CometUtility.md5(CometUtility.urlencode(password));
            } else {
                md5Password = CometUtility.md5(appid + password);
            }
            if (TextUtils.isEmpty(verifycode)) {
                setVerifycodeListener(TYPE_LOGIN);
            }
            CometPassport.model().signIn(getActivity(), username, md5Password, verifycode, captcha, captcha_identifier, "");
        }
    }

    /**
     * Replaces the listener on the shared CometPassport model; only its requestVerifyCode does
     * anything. When the model asks for a code, it opens the verification page with a second
     * listener, and that listener's submit re-runs the action named by type.
     */
    private void setVerifycodeListener(final int type) {
        CometPassport.model().setIVerifyListener(new IVerifyListener() {
            @Override
            public void requestVerifyCode(boolean requestVerifycode) {
                if (requestVerifycode) {
                    //启动验证码页面
                    CometUtility.goToVerifycodePage(XDLoginFragment.this.getActivity(), new IVerifyListener() {
                        @Override
                        public void requestVerifyCode(boolean requestVerifycode) {

                        }

                        @Override
                        public void submit(String verifycode) {
                            LogUtil.d_permission(TAG, "获得的验证码1：" + verifycode);
                            // An empty code skips the retry, but the back stack is still popped
                            // below.
                            if (!verifycode.isEmpty()) {
                                switch (type) {
                                    case TYPE_REGISTER:
                                        checkRegist(verifycode);
                                        break;
                                    case TYPE_LOGIN:
                                        gotoSubmit(verifycode);
                                        break;
                                }
                            }
                            // Pops the top entry of this fragment's manager whether or not a code
                            // was entered.
                            getFragmentManager().popBackStack();
                        }
                    });
                }
            }

            @Override
            public void submit(String verifycode) {

            }
        });
    }

    //注册页面跳转
    private void goToRegistPage() {
        // Puts a new registration fragment in fl_content with a back-stack entry, so popping
        // returns to this login screen.
        FragmentManager fm = getFragmentManager();
        transaction = fm.beginTransaction();
        xdregistfragment = new XDRegistFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), xdregistfragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Builds the forgotten-password address from the configured host plus the URL-encoded appid,
     * device id, advertising id and language. Missing stored values become empty strings. The page
     * is shown in a WebViewsShow placed in fl_content with a back-stack entry.
     */
    public void goToWebShow() {
        String device_id = DeviceHelper.getDeviceID(getActivity());
        String appid = SP.getString(getActivity(), Constants.APPID, "");
        String ad_id = SP.getString(getActivity(), Constants.ADVERTISING_ID, "");

        // The pattern has only %s placeholders, so the locale argument does not change the result.
        // The host is inserted without encoding. The language default here is empty, unlike the
        // "en" used in onCreateView.
        String url = String.format(Locale.CHINESE, "https://%s?appid=%s&deviceid=%s&adid=%s&l=%s",
                CometOptions.getForgetPasswordHost(getActivity()), CometUtility.urlencode(appid),
                CometUtility.urlencode(device_id), CometUtility.urlencode(ad_id),
                CometUtility.urlencode(SP.getString(getActivity(), Constants.LANGUAGE, "")));

        FragmentManager fm = getFragmentManager();
        transaction = fm.beginTransaction();
        webShow = new WebViewsShow();
        Bundle bundle = new Bundle();
        // WebViewsShow receives the address under the "url" argument key.
        bundle.putString("url", url);
        webShow.setArguments(bundle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), webShow);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initView() {
        btnSubmit = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_submit", "id"));
        // The two layouts name the background container differently, so the regist id is tried
        // when the login id is not found.
        content = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_login_content", "id"));
        if (content == null) {
            content = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id"));
        }
        inputUser = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_username", "id"));
        inputPwd = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_password", "id"));
        inputPwd.setTypeface(Typeface.DEFAULT);
        inputPwd.setTransformationMethod(new PasswordTransformationMethod());
        btnRegister = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_register", "id"));
        forgetPwd = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_forget_password", "id"));
        tvRegister = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_register", "id"));
        back = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id"));
        close = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_close", "id"));
        fbLogin = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_fb_login", "id"));
        ggLogin = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_gg_login", "id"));
        twitterLogin = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_twitter_login", "id"));

        // Fills in the last stored login name when one exists, so a returning user only types the
        // password.
        if (SP.getString(getActivity(), Constants.LAST_LOGIN_NAME, "").length() > 0) {
            inputUser.setText(SP.getString(getActivity(), Constants.LAST_LOGIN_NAME, ""));
        }
        close.setVisibility(View.GONE);
        inputPwd.setFocusable(true);
        inputUser.setFocusable(true);
        // Focus is requested on the password field and then on the username field, so the username
        // field ends up focused.
        inputPwd.requestFocus();
        inputUser.requestFocus();
    }


    /**
     * Each control is wired only if the layout has it, since the two layouts need not contain
     * every button.
     */
    private void initListener() {
        if (close != null) {
            close.setOnClickListener(this);
        }
        if (back != null) {
            back.setOnClickListener(this);
        }
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(this);
        }
        if (content != null) {
            content.setOnClickListener(this);
        }
        if (btnRegister != null) {
            btnRegister.setOnClickListener(this);
        }
        if (forgetPwd != null) {
            forgetPwd.setOnClickListener(this);
        }
        if (fbLogin != null) {
            fbLogin.setOnClickListener(this);
        }
        if (ggLogin != null) {
            ggLogin.setOnClickListener(this);
        }
        if (twitterLogin != null) {
            twitterLogin.setOnClickListener(this);
        }
        if (tvRegister != null) {
            tvRegister.setOnClickListener(this);
        }
    }

    /**
     * String.matches must cover the whole input, so this is true only for one or more word
     * characters (letters, digits, underscore). For example, "abc_1" passes, while "a-b" and ""
     * fail.
     */
    private boolean checkStr(String s) {
        String matches = "^\\w+";
        return s.matches(matches);

    }
}
