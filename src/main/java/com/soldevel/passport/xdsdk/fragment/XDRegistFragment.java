/*
 * Shows the registration form as a support fragment, using either a platform-built layout or an
 * inflated one, and handles every click in one onClick that dispatches on ids resolved by name.
 * Each click copies the trimmed username, password and confirmation into fields. The register
 * button runs checkRegist, which tests them in a fixed order and calls CometPassport only when all
 * pass. The terms link, back and close all work through the fragment back stack in fl_content.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

public class XDRegistFragment extends Fragment implements View.OnClickListener {
    View view;
    EditText inputPwd;
    EditText inputUser;
    EditText confirmPwd;
    RelativeLayout back;
    RelativeLayout close;
    Button regist;
    /**
     * Trimmed input values captured at the start of each onClick and read by checkRegist.
     */
    String username;
    String password;
    String confirm;
    FrameLayout flcontent;
    TextView terms;
    RelativeLayout content;
    FragmentTransaction transaction;
    public static final String TAG = "XDRegistFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Applies the stored language, defaulting to "en", before the layout is built.
        CometUtility.setLanguage(getActivity(), SP.getString(getActivity(), Constants.LANGUAGE, "en"));
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (ThirdParty.isPlatform(getActivity(), "wegames")) {
            view = ViewFactory.getLoginLayout(getActivity(), ViewFactory.TypeView.REGISTER);
        } else {
            // Inflated without attaching to container, because the fragment manager adds the
            // returned view itself.
            view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_register_fragment", "layout"), container, false);
        }
        initView();
        initListener();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Read before the double-click check, on every click.
        username = inputUser.getText().toString().trim();
        password = inputPwd.getText().toString().trim();
        confirm = confirmPwd.getText().toString().trim();
        int id = view.getId();
        if (!XDHelper.isDoubleClick()) {
            if (id == XDHelper.getIdentifier(getActivity(), "btn_back", "id")) {
                getFragmentManager().popBackStack();
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_close", "id")) {
                getFragmentManager().popBackStack();
            } else if (id == XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id")) {
                // Tapping the form background only dismisses the keyboard.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_register", "id")) {
                checkRegist();
            } else if (id == XDHelper.getIdentifier(getActivity(), "tv_xd_terms", "id")) {
                gotoXDTerms();
            }
        }
    }

    /**
     * Opens the terms page in a WebViewsShow over fl_content with a back-stack entry. The address
     * is fixed on the platform branch; otherwise it includes the stored language, with an empty
     * segment when none is stored.
     */
    private void gotoXDTerms() {
        FragmentManager fm = getFragmentManager();
        transaction = fm.beginTransaction();
        WebViewsShow webShow = new WebViewsShow();
        Bundle bundle = new Bundle();
        if (ThirdParty.isPlatform(getActivity(), "wegames")) {
            bundle.putString("url", "http://www.portal.example/terms/");
        } else {
            bundle.putString("url", "https://passport.example/mobile/services/" + SP.getString(getActivity(), Constants.LANGUAGE, "") + "/");
        }
        webShow.setArguments(bundle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), webShow);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Checks run in this order and stop at the first failure with a localized toast: empty
     * username, empty password, missing or mismatched confirmation, username shorter than 6,
     * password shorter than 6, then non-word characters in the username or password. For example,
     * username "player1", password "abc123" and confirmation "abc124" fail at the confirmation
     * check. registSubmit is called only when all checks pass, with an empty code and the
     * confirmation as the last argument.
     */
    private void checkRegist() {
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToastByLocale(getActivity(), "MSG_INPUT_USERNAME");
        } else if (TextUtils.isEmpty(password)) {
            XDHelper.showToastByLocale(getActivity(), "MSG_INPUT_PASSWORD");
        } else if (TextUtils.isEmpty(confirm) || !password.equals(confirm)) {
            XDHelper.showToastByLocale(getActivity(), "MSG_INPUT_CONFIRM");
        } else if (username.length() < 6) {
            XDHelper.showToastByLocale(getActivity(), "reg_uesrname");
        } else if (password.length() < 6) {
            XDHelper.showToastByLocale(getActivity(), "reg_password");
        } else if (!checkStr(username)) {
            XDHelper.showToastByLocale(getActivity(), "XD_SDK_MSG_USERNAME_FAILS");
        } else if (!checkStr(password)) {
            XDHelper.showToastByLocale(getActivity(), "reg_password");
        } else {
            CometPassport.model().registSubmit(getActivity(), username, password, "", confirm);
        }
    }

    /**
     * Both layouts must provide every one of these ids, because the fields are used without null
     * checks here and in initListener.
     */
    private void initView() {
        regist = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_register", "id"));
        back = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id"));
        close = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_close", "id"));
        content = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id"));
        inputUser = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_username", "id"));
        inputPwd = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_password", "id"));
        inputPwd.setTypeface(Typeface.DEFAULT);
        inputPwd.setTransformationMethod(new PasswordTransformationMethod());
        confirmPwd = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_confirm_password", "id"));
        confirmPwd.setTypeface(Typeface.DEFAULT);
        confirmPwd.setTransformationMethod(new PasswordTransformationMethod());
        // The IME actions chain username to password to confirmation, with Done on the last field.
        confirmPwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputUser.setNextFocusForwardId(inputPwd.getId());
        inputPwd.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputPwd.setNextFocusForwardId(confirmPwd.getId());
        flcontent = (FrameLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "framel_xd_regist", "id"));
        terms = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_xd_terms", "id"));

    }


    /**
     * Clicks on the three input fields match no branch in onClick, so they only refresh the stored
     * values.
     */
    private void initListener() {
        close.setOnClickListener(this);
        regist.setOnClickListener(this);
        back.setOnClickListener(this);
        content.setOnClickListener(this);
        inputPwd.setOnClickListener(this);
        inputUser.setOnClickListener(this);
        confirmPwd.setOnClickListener(this);
        terms.setOnClickListener(this);
    }

    /**
     * True only when the whole string is one or more letters, digits or underscores. For example,
     * "user_01" passes and "user.01" fails.
     */
    private boolean checkStr(String s) {

        String matches = "^\\w+";
        return s.matches(matches);

    }
}
