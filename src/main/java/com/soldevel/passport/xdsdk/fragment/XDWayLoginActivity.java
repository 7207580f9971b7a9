/*
 * Runs the SDK's login screen. It shows guest, account, Google, Facebook and Twitter sign-in
 * buttons and sends each tap to a CometPassport or helper call. When launched with a "type" extra
 * it hides that panel and opens a help, user-center, navigation or payment flow instead. onCreate
 * builds the layout, wires the listeners and prepares two broadcast receivers, which onResume
 * registers and onPause removes. onResume also signs in again from stored credentials when the
 * intent carries autologin=true. A "SIGNIN_WITH_QUEUE" broadcast replays a login through
 * triggerClick, which either re-clicks the remembered button or reruns onResume.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.DeviceHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.ILoginEventListener;
import com.soldevel.passport.xdsdk.LocaleChangeReceiver;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.TwitterHelper;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.ui.TxwyStopServiceLayout;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.util.Locale;

/**
 * A single onClick serves every button, so views are told apart by ids resolved from resource
 * names, not by separate listeners.
 */
public class XDWayLoginActivity extends FragmentActivity  implements View.OnClickListener{
    static final String TAG = "SDK XDWayLoginActivity";
	/**
	 * Login type keys are stored under Constants.INTYPE or Constants.LOGIN_TYPE and matched again
	 * in triggerClick, onResume and autoLoginInitClickView, so changing a value breaks sign-ins
	 * already saved under the old one.
	 */
	public static final String LOGIN_TYPE_GUEST = "guest";
	public static final String LOGIN_TYPE_GOOGLE = "google";
	public static final String LOGIN_TYPE_FACEBOOK = "facebook";
	public static final String LOGIN_TYPE_TWITTER = "twitter";
	public static final String LOGIN_TYPE_PHONE_NUMBER = "phonenumber";
	public static final String LOGIN_TYPE_TXWY = "txwy";

	public static long splashLineClick = 0;
	RelativeLayout contentLayout;
    ImageView xdlogin, yklogin, gglogin, fblogin , twitterLogin;
    private TxwyStopServiceLayout txwyStopServiceLayout ;
	View guestBtnLayoutView, accountBtnLayoutView;
    RelativeLayout close;
	ImageView logo;
	TextView forgetPwd;
	RelativeLayout main;
	XDVerifyFragmentV4 mXDVerifyFragmentV4;
	/**
	 * One transaction field is reused by onCreate and gotoLogin, and each of them begins and
	 * commits its own transaction before the next one starts.
	 */
	FragmentTransaction transaction;
    /**
     * The saved language is read before any resource loads, so every string and layout in this
     * activity resolves in that locale; with nothing saved, the empty string goes to getLocale.
     */
    protected void attachBaseContext(Context newBase) {
        String language = SP.getString(newBase, Constants.LANGUAGE, "");
        LogUtil.d(TAG, "++++language------: " + language);
        super.attachBaseContext(LocaleConfigurationWrapper.wrapLocale(newBase, LocaleConfigurationWrapper.getLocale(language)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * Set by gotoLogin and read by the back-stack listener that gotoLogin registers, so that
	 * listener runs only after this field has been assigned.
	 */
	XDLoginFragment xdloginfragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.d(TAG, "--XDWayLoginActivity  onCreate--");

		Intent intent = getIntent();
		if (intent != null) {
			String dataString=intent.getDataString();
			LogUtil.d(TAG, "--dataString--: "+dataString);
			Uri uri=intent.getData();
			if (uri != null) {
				String scheme = uri.getScheme();
				String host = uri.getHost();
				LogUtil.d(TAG, "--scheme--: "+scheme);
				LogUtil.d(TAG, "--host--: "+host);
				// A deep link with the "xdg" scheme relaunches the app's launcher activity and
				// closes every activity in this task's affinity. It returns before views or
				// receivers are created, so those fields stay null on this path.
				if (TextUtils.equals(scheme,"xdg")){
					PackageManager pm = getPackageManager();
					Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
					startActivity(launchIntent);
					finishAffinity();
					return;
				}
			}
		}

		TxwyLayout.init(this);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // This uses "en" as the fallback, while attachBaseContext passes an empty language when
	    // nothing is saved.
	    CometUtility.setLanguage(this, SP.getString(this, Constants.LANGUAGE, "en"));
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    // The platform check picks the layout: "jp" as the configured default language selects the
	    // JP_RO_LOGIN layout, any other value selects MAIN_LOGIN, and other platforms use the
	    // "third" base layout.
	    if (ThirdParty.isPlatform(this, "wegames")){
			String defaultLanguage = ConfigInfoUtil.getConfigDefaultLanguage(this);
			if (TextUtils.equals("jp",defaultLanguage)){
				setContentView(ViewFactory.getLoginLayout(this, ViewFactory.TypeView.JP_RO_LOGIN));
			}else {
				setContentView(ViewFactory.getLoginLayout(this, ViewFactory.TypeView.MAIN_LOGIN));
			}

	    } else {
	    	setContentView(BaseLayout.getContentView(this, "third"));
	    }

		// initView must come before initClickListener, because the listeners attach to the views
		// it finds. The two init*Receiver calls only build the receivers, and onResume registers
		// them.
		initView();
		initLoginEventListener();
		initClickListener();
		initSigninWitehQueueReceiver();

		initLocaleChangeReceiver();

	    Bundle bundle = intent.getExtras();

		// A non-empty "type" hides the login panel. Each type check is a separate if, but because
		// equals is exact, at most one of them matches.
		if(bundle != null && bundle.getString("type","").length() > 0)
		{
			contentLayout.setVisibility(View.GONE);

			String type = bundle.getString("type","");
			if (type.equals("bugReport"))
			{
				CometPassport.model().bugReport(this,bundle.getString("svrId"),bundle.getString("nickname"),bundle.getString("version"));
				// After the help page opens, the payment helper is set up, and only if setup
				// succeeds does it run one remedy pass with remedyOnce(false).
				PayHelper.getInstance(this,false).setupPayHelper(false, new PayHelper.OnSetupPayHelperListener() {
					@Override
					public void onSetupLister(boolean state) {
						// 设置payhelper
						if(state){
							LogUtil.d(TAG, "问题咨询，设置payhelper成功，执行一次补单");
							PayHelper.getInstance(XDWayLoginActivity.this,false).remedyOnce(false);
						}else{
							LogUtil.d(TAG, "问题咨询，设置payhelper失败");
						}
					}
				});
			}

			if (type.equals("userCenter"))
			{
				CometPassport.model().userCenter(XDWayLoginActivity.this,bundle.getString("svrId"),bundle.getString("nickname"),bundle.getString("version"));
				PayHelper.getInstance(this,false).setupPayHelper(false, new PayHelper.OnSetupPayHelperListener() {
					@Override
					public void onSetupLister(boolean state) {
						// 设置payhelper
						if(state){
							LogUtil.d(TAG, "用户中心，设置payhelper成功，执行一次补单");
							PayHelper.getInstance(XDWayLoginActivity.this,false).remedyOnce(false);
						}else{
							LogUtil.d(TAG, "用户中心，设置payhelper失败");
						}
					}
				});
			}
            if (type.equals("navigate")) {
                String navigationId = bundle.getString("url");
                CometPassport.model().navigate(XDWayLoginActivity.this, navigationId);
            }

            if (type.equals("thirdPay")) {
                // Amount fields are fixed at 0 and 0.0. getInt returns 0 for "level" when the
                // extra is absent.
                CometPassport.model().thirdPay(this,bundle.getString("svrId"), 0,0.0,bundle.getString("mark"),bundle.getInt("level"),CometOptions.m_payment_delegete);
            }
		}
		else
		{
			// With no "type", the terms fragment goes into fl_content on the back stack if terms
			// are still needed. The server terms flag is then cleared to an empty string so it is
			// not shown again from that flag.
			if (Utils.isNeedTerms(this)) {
				XDTermsFragment xdTermsFragment = new XDTermsFragment();
				FragmentManager fm = getSupportFragmentManager();
				transaction = fm.beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.replace(XDHelper.getIdentifier(this, "fl_content", "id"), xdTermsFragment);
				transaction.addToBackStack(null);
				transaction.commit();

				SP.putString(this, Constants.SHOW_TERMS_BY_SERVER, "");
			} else {
				Utils.setHideVirtualKey(this.getWindow());
			}
		}
	}


    private IntentFilter intentFilter;
    private BroadcastReceiver mQueueBroadcastReceiver;
    /**
     * Broadcasts are handled only between onResume and onPause, since registration happens there.
     * The "inType" extra goes to triggerClick, which ignores null.
     */
    private void initSigninWitehQueueReceiver(){
        intentFilter = new IntentFilter("SIGNIN_WITH_QUEUE");
        mQueueBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 根据不同广播做不同的处理
                String inType = intent.getStringExtra("inType");
                triggerClick(inType);
            }
        };
    }

    private LocaleChangeReceiver mLocaleChangeReceiver;
    private IntentFilter localeChangeFilter;
    /**
     * Only created here; onResume registers it with the ACTION_LOCALE_CHANGED filter and onPause
     * unregisters it.
     */
    private void initLocaleChangeReceiver(){
        localeChangeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        mLocaleChangeReceiver = new LocaleChangeReceiver();
    }


    /**
     * Replays a sign-in of the given type. For Facebook or Google with a stored id or email, it
     * signs in directly and returns. With an empty stored value, it falls through to re-clicking
     * clickView. For the account type it clicks the visible form's submit button, or else it
     * stores the type and reruns onResume's auto-login. Phone sign-in uses the pending number and
     * code once, then falls back to the token path.
     */
    private void triggerClick(String inType){
        if (inType!=null){
            LogUtil.d(TAG, "---triggerClick---"+inType);
            if (inType.equals(LOGIN_TYPE_FACEBOOK)){
                LogUtil.d(TAG, "triggerClick-->facebook已经取得授权，直接登录");
                String mFackbookId = SP.getString(this, Constants.FACEBOOK_ID,"");
                if(!TextUtils.isEmpty(mFackbookId)){
                    CometPassport.model().signWithFb(this, mFackbookId,"");
                    return;
                }
            }
            if (inType.equals(LOGIN_TYPE_GOOGLE)){
                LogUtil.d(TAG, "triggerClick-->google已经取得授权，直接登录");
                String mEmail = SP.getString(this, Constants.EMAIL,"");
                if(!TextUtils.isEmpty(mEmail)){
                    CometPassport.model().signWithGoogle(this, mEmail);
                    return;
                }
            }

            if (inType.equals(LOGIN_TYPE_GUEST)
                    ||inType.equals(LOGIN_TYPE_GOOGLE)||inType.equals(LOGIN_TYPE_FACEBOOK)
                    ||inType.equals(LOGIN_TYPE_TWITTER)){
                // clickView is the button last tapped or chosen by autoLoginInitClickView; if none
                // was recorded, nothing is replayed.
                if (clickView!=null){
                    LogUtil.d(TAG, "+++clickView,trigger submit click");
                    clickView.performClick();
                }
            }
//            获取当前的fragment ，如果是登录的话 触发登录的点击 ，如果不是的话通过 get login info 进行登录
            if (inType.equals(LOGIN_TYPE_TXWY)){
                Fragment fragment = getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(this, "fl_content", "id"));
                if(fragment!=null&&fragment instanceof XDLoginFragment){
                    LogUtil.d(TAG, "+++txwy account login,trigger submit click");
                    XDLoginFragment loginAccountFragment = (XDLoginFragment)fragment;
                    loginAccountFragment.btnSubmit.performClick();
                }else {
                    LogUtil.d(TAG, "triggerClick-->txwy-->use token login");
                    // These three steps make the onResume call below take its auto-login branch:
                    // the autologin extra, the stored type, and a cleared isFromQueue.
                    getIntent().putExtra("autologin", "true");
                    SP.putString(XDWayLoginActivity.this, Constants.INTYPE, inType);
                    isFromQueue=false;
                    onResume();
                }
            }
            if (inType.equals(LOGIN_TYPE_PHONE_NUMBER)){
                String number = CometUtility.tempPhoneNumber;
                String code = CometUtility.tempCode;
                if(!number.isEmpty() && !code.isEmpty()){
                    LogUtil.d(TAG, "triggerClick-->phonenumber-->sign in with code");
                    CometPassport.model().signInWithPhoneNumber(this, number, code);
                    // The pending values are cleared after use, so a second broadcast without a
                    // new code takes the token login path.
                    CometUtility.tempPhoneNumber = "";
                    CometUtility.tempCode = "";
                }else{
                    LogUtil.d(TAG, "triggerClick-->phonenumeber-->use token login");
                    getIntent().putExtra("autologin", "true");
                    SP.putString(XDWayLoginActivity.this, Constants.INTYPE, inType);
                    isFromQueue=false;
                    onResume();
                }
            }
        }

    }
    /**
     * Twitter gets the result only when the config selects "twitter" and the request code matches
     * its auth client. Request code 999 goes to the payment helper. Google and Facebook see every
     * result and filter it themselves.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String type = XDHelper.getFacebookOrTwitter(this,"txwy_login_facebook_or_twitter");
        if(TextUtils.equals(type,"twitter")){
            if (requestCode == TwitterHelper.getInstance().getTwitterAuthClient().getRequestCode()) {
                TwitterHelper.getInstance().getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
            }
        }

		if(requestCode == 999){
			PayHelper.getInstance(this,false).onActivityResult(requestCode,resultCode,data);
		}
		GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
        if(FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data)) {

        }
    }
    /**
     * Holds the last social or guest button that started a sign-in, kept so that a queued
     * broadcast can perform the same click again.
     */
    private View clickView;
    @Override
    public void onClick(View v) {
		int id = v.getId();
		if (!XDHelper.isDoubleClick()) {
			if (id == XDHelper.getIdentifier(this, "iv_login", "id")
					|| id == XDHelper.getIdentifier(this, "login_account_btn_layout_id", "id")) {
				// 帐号登录
				gotoLogin();
				return;
			} else if (id == XDHelper.getIdentifier(this, "iv_guest_login", "id")
					|| id == XDHelper.getIdentifier(this, "login_guest_btn_layout_id", "id")) {
				// 游客登录
				LogUtil.d(TAG, "点击游客登录");
				// When the config sets has_guest, the guest tap goes through the Google username
				// lookup with the guest login type stored. clickView is not updated on that path.
				if (XDHelper.getThirdParty(this, "has_guest").equals("true")) {
					SP.putString(this, Constants.LOGIN_TYPE, LOGIN_TYPE_GUEST);
					GoogleHelper.getUsername(this);
					return;
				} else {
					boolean isAlert = Utils.alertGuest(this);
					CometUtility.setVerifycodeListener(this);
					// The bind prompt is skipped when the tap was replayed from the queue, so a
					// replay signs the guest in at once.
					if (isAlert && !isFromQueue) {
						LogUtil.d(TAG, "提示用户绑定");
						alertDialog(this);
					} else {
						LogUtil.d(TAG, "不提示用户绑定");
						CometPassport.model().signWithGuest(this, "", "");
					}
					clickView = v;
					return;
				}
			} else if (id == XDHelper.getIdentifier(this, "iv_gg_login", "id")){
				// google
				SP.putString(this, Constants.LOGIN_TYPE, LOGIN_TYPE_GOOGLE);
				GoogleHelper.getUsername(this);
				clickView = v;
				return;
			} else if (id==XDHelper.getIdentifier(this,"iv_fb_login","id")){
				// fb 登录
				FacebookHelper.islogin=true;
				FacebookHelper.model().doLogin(this);
				clickView = v;
				return;
			} else if (id==XDHelper.getIdentifier(this,"iv_twitter_login","id")){
				// Twitter
				TwitterHelper.getInstance().login(this);
				clickView = v;
				return;
			} else if (id==XDHelper.getIdentifier(this,"btn_close","id")){
				// 关闭
                if (CometOptions.m_signin_delegete != null){
                    LogUtil.d(TAG,"sdk txwyDidPassport start");
                    CometOptions.m_signin_delegete.txwyDidPassport();
                    LogUtil.d(TAG,"sdk txwyDidPassport end");
                }
				finish();
				return;
			} else if(id == XDHelper.getIdentifier(this,"tv_forget_password","id")){
				// 忘记密码
				goToWebShow();
				return;
			}
			else if (id == XDHelper.getIdentifier(this, "button_twitter_login", "id")){
				return;
			}

		}

		if (id == XDHelper.getIdentifier(this, "iv_logo", "id")){
			splashClick();
		}
    }

	/**
	 * The positive button casts the context to Activity, so callers must pass an Activity. Outside
	 * taps do not close the dialog, and the negative button only dismisses it.
	 */
	private void alertDialog(final Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_INFO", "string")))
				.setMessage(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_TEXT", "string")))
				.setPositiveButton(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_LOGIN", "string")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CometPassport.model().signWithGuest((Activity) mContext, "", "");
							}
						}
				)
				.setNegativeButton(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_CANEL", "string")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
				);
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
	}


	/**
	 * Looks up a resource by name in the app's own package; Resources.getIdentifier returns 0 when
	 * the name is missing, and getString(0) then throws.
	 */
	private int getIdentifier(String name, String defType) {
		return getApplicationContext().getResources().getIdentifier(
				name,
				defType,
				getPackageName());
	}

	/**
	 * 跳到登录/注册界面
	 */
	private void gotoLogin() {
		// When the config turns on the HTML login, a web page is used instead of the fragment.
		// Otherwise the back-stack listener hides the button panel while the login fragment is
		// visible and shows it again once the back stack is empty.
		if (ConfigInfoUtil.isOpenLoginHtml(this)) {
			CometUtility.openPhoneNumberHtml(this);
		} else {
			final FragmentManager mFragmentManager = getSupportFragmentManager();
			mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
					int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
					if (xdloginfragment.isVisible()) {
						contentLayout.setVisibility(View.INVISIBLE);
					} else if (backStackEntryCount == 0) {
						contentLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			transaction = mFragmentManager.beginTransaction();
			xdloginfragment = new XDLoginFragment();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.replace(XDHelper.getIdentifier(this, "fl_content", "id"), xdloginfragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

    /**
     * Views are found by resource name, and layout variants differ, so any of them may be null;
     * initClickListener checks each one before wiring it.
     */
    private void initView() {
		main = (RelativeLayout) findViewById(XDHelper.getIdentifier(this, "main", "id"));
		contentLayout = (RelativeLayout) findViewById(XDHelper.getIdentifier(this, "rl_main", "id"));

        twitterLogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_twitter_login", "id"));
        fblogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_fb_login", "id"));
        gglogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_gg_login", "id"));
        yklogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_guest_login", "id"));
        xdlogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_login", "id"));
		guestBtnLayoutView = findViewById(XDHelper.getIdentifier(this, "login_guest_btn_layout_id", "id"));
		accountBtnLayoutView = findViewById(XDHelper.getIdentifier(this, "login_account_btn_layout_id", "id"));

        close = (RelativeLayout) findViewById(XDHelper.getIdentifier(this, "btn_close", "id"));
		logo = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_logo", "id"));
		forgetPwd = (TextView) findViewById(XDHelper.getIdentifier(this, "tv_forget_password", "id"));

        // hide the close button unless it is enabled in the config
        if (!XDHelper.getThirdParty(this,"txwysdk_main_close").equals("true") && close != null) {
            close.setVisibility(View.GONE);
        }

		// A full-screen overlay is added above the content and starts hidden. stopService shows
		// it, and it is hidden again by a tap on it or by the back key.
		txwyStopServiceLayout = new TxwyStopServiceLayout(this);
		txwyStopServiceLayout.setVisibility(View.GONE);
		txwyStopServiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txwyStopServiceLayout.setVisibility(View.GONE);
			}
		});
		addContentView(txwyStopServiceLayout,new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

    }


	/**
	 * Returns the clipboard text unchanged only if it is non-empty, starts with "LoginXDOauth" and
	 * the build is debuggable; in every other case it returns an empty string.
	 */
	private String getTestToken() {
		String testToken = "";
		String strclip = Utils.getClipboardContent(this);
		// Any app can set the clipboard, so a test token is taken only in a debuggable build.
		boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		if (debuggable && !TextUtils.isEmpty(strclip) && strclip.startsWith("LoginXDOauth")) {
			testToken = strclip;
		}
		return testToken;
	}

	/**
	 * A test token turns on log output and signs in with it. Because isOutLog then stays true, a
	 * later logo tap without a token opens the app-check page.
	 */
	private void splashClick() {
		String testToken = getTestToken();
		if (!TextUtils.isEmpty(testToken)) {
			LogUtil.isOutLog = true;
			CometPassport.model().testTokenSignin(this, testToken);
		} else {
			if (LogUtil.isOutLog) {
				String appid = SP.getString(this, Constants.APPID, "");
				String fuid = SP.getString(this, Constants.FUID, "");
				String fbAppid = XDHelper.getThirdParty(this, "facebook_app_id");
				int gameVersionCode = CometOptions.version;
				String deviceId = DeviceHelper.getDeviceID(this);
				String placementName = "";
				String trackId = XDHelper.getThirdParty(this, "ga_trackingId");
				String chartboostId = "";
				String AppsFlyer = XDHelper.getThirdParty(this, "txwysdk_appflyer");
				String sTyrant = XDHelper.getThirdParty(this, "txwysdk_tyrant");
				String kakaoAppKey =  XDHelper.getThirdParty(this, "kakao_app_key");
				String cafeId =  XDHelper.getThirdParty(this,"cafe_id");
				String wegamesGameCode = XDHelper.getThirdParty(this,"wegames_game_code");
				String twitterId =XDHelper.getThirdParty(this,"com.twitter.sdk.android.CONSUMER_KEY");
				String lineChannelId = XDHelper.getThirdParty(this,"line_channel_id");
				String talkingAppId = "";
				// The locale is fixed so %d renders the same way on every device. Example: version
				// 5 becomes "ver=5". appid, fuid, the Facebook id and the last five ids go in
				// unencoded, and the talkingdata, tapjoy, ChartboostID and metaps fields are sent
				// empty.
				String getStrPostData = String.format(Locale.CHINESE, "appid=%s&facebookappid=%s&ver=%d&talkingdata=%s&fuid=%s&packagename=%s&gatrackerid=%s&sdkver=%s&device_id=%s&tapjoy=%s&InternalAD=Support&ChartboostID=%s&appsflyerid=%s&ShortCut=Support&tyrant=%s&metaps=%s&kakao_appKey=%s&cafe_id=%s&wegames_game_code=%s&twitter_id=%s&line_channel_id=%s",
						appid, fbAppid,  gameVersionCode, talkingAppId, fuid,
						CometUtility.urlencode(getPackageName()),
						CometUtility.urlencode(trackId),
						CometUtility.urlencode(CometPassport.SDK_Ver),
						CometUtility.urlencode(deviceId),
						CometUtility.urlencode(placementName),
						CometUtility.urlencode(chartboostId),
						CometUtility.urlencode(AppsFlyer),
						CometUtility.urlencode(sTyrant),
						CometUtility.urlencode(""),
						kakaoAppKey,
						cafeId,
						wegamesGameCode,
						twitterId,
						lineChannelId
				);
				getStrPostData = CometUtility.setPost(this, getStrPostData);
				String appCheckUrl = String.format(Locale.CHINESE, "https://%s/internal/appcheck?%s", CometOptions.getHost(this), getStrPostData);
				LogUtil.d_permission(TAG, "url" + appCheckUrl);
				Bundle bundle = new Bundle();
				bundle.putString("url", appCheckUrl);
				CometUtility.webView(this, bundle);
			}
		}
	}


	private void initLoginEventListener() {
        // Replaces the listener held by CometPassport with one bound to this activity, so a
        // stop-service notice shows its message in this screen's overlay.
        CometPassport.model().setILoginEventListener(new ILoginEventListener() {

            @Override
            public void stopService(String msg) {
                   if(txwyStopServiceLayout != null){
					   	txwyStopServiceLayout.setMessage(msg);
					   	txwyStopServiceLayout.setVisibility(View.VISIBLE);
				   }
            }
        });
    }

    private void initClickListener() {

        if (twitterLogin != null) {
            twitterLogin.setOnClickListener(this);
        }
        if (fblogin != null) {
            fblogin.setOnClickListener(this);
        }
        if (gglogin != null) {
            gglogin.setOnClickListener(this);
        }
		if (guestBtnLayoutView != null) {
			guestBtnLayoutView.setOnClickListener(this);
		}
        if (accountBtnLayoutView != null) {
            accountBtnLayoutView.setOnClickListener(this);
        }
		if (yklogin != null) {
			yklogin.setOnClickListener(this);
		}
		if (xdlogin != null) {
			xdlogin.setOnClickListener(this);
		}
        if (close != null) {
            close.setOnClickListener(this);
        }
		if (logo != null) {
			logo.setOnClickListener(this);
		}
		if (forgetPwd != null) {
			forgetPwd.setOnClickListener(this);
		}

    }

	public void goToWebShow() {
		String deviceId = DeviceHelper.getDeviceID(this);
        String appid = SP.getString(this, Constants.APPID, "");
		String Advertising_id = SP.getString(this, Constants.ADVERTISING_ID, "");
		String url = String.format(Locale.CHINESE, "https://%s?" +
						"appid=%s&deviceid=%s&adid=%s&l=%s",
				CometOptions.getForgetPasswordHost(XDWayLoginActivity.this),
				appid,
				CometUtility.urlencode(deviceId),
				CometUtility.urlencode(Advertising_id),
				CometUtility.urlencode(SP.getString(XDWayLoginActivity.this, Constants.LANGUAGE, ""))
		);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		CometUtility.webView(XDWayLoginActivity.this, bundle);
	}

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed0");
		if (txwyStopServiceLayout!=null && txwyStopServiceLayout.getVisibility() == View.VISIBLE){
			txwyStopServiceLayout.setVisibility(View.GONE);
			return;
		}

		if (BackHandlerHelper.handleBackPress(this)){
			LogUtil.d(TAG, "onBackPressed1");
            Fragment curFragment = getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(this, "fl_content", "id"));
            if (curFragment == null || !(curFragment instanceof XDTermsFragment)){

				if (TextUtils.equals(XDHelper.getThirdParty(this, "txwy_back_need_did"),"true")){
					if (CometOptions.m_signin_delegete != null){
						LogUtil.d(TAG,"sdk txwyDidPassport start");
						CometOptions.m_signin_delegete.txwyDidPassport();
						LogUtil.d(TAG,"sdk txwyDidPassport end");
					}
				}

            }
			return;
		}

        if (XDHelper.getThirdParty(this,"txwy_login_backpressed_no_dialog").equals("true")){
            super.onBackPressed();
            return;
        }
        Dialog dialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(this.getString(XDHelper.getIdentifier(this, "MSG_QUIT_ALERT_INFO", "string")))
                .setPositiveButton(this.getString(XDHelper.getIdentifier(this, "ERROR_CONFIRM", "string")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming sends the user to the home screen without finishing
                                // this activity.
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(startMain);
                            }
                        })
                .setNegativeButton(this.getString(XDHelper.getIdentifier(this,"MESSAGE_UPDATE_CANCEL","string")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).create();

        dialog.show();
    }

    /**
     * Static, so it is shared by every instance. The next onResume clears it and skips auto-login
     * once, and while it is true the guest bind prompt is suppressed.
     */
    public static boolean isFromQueue = false;
    /**
     * Reset in onPause so each resume registers once, even when triggerClick calls onResume
     * directly.
     */
    private boolean receiversRegistered = false;


	@Override
	protected void onResume() {
		LogUtil.d(TAG, "---onResume---");
		super.onResume();
        // triggerClick calls onResume again while resumed: the receivers are registered once.
        if (!receiversRegistered) {
            registerReceiver(mQueueBroadcastReceiver, intentFilter);
            registerReceiver(mLocaleChangeReceiver, localeChangeFilter);
            receiversRegistered = true;
        }
		if (isFromQueue) {
			isFromQueue = false;
		} else {
			String inType = SP.getString(this, Constants.INTYPE, "");
			LogUtil.d(TAG, "------登录类型---：" + inType);
			Intent intent = getIntent();
			String autologin = "";
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.getString("autologin", "").length() > 0) {
				autologin = bundle.getString("autologin", "");
			}

			// Auto-login needs all three: a stored type, the autologin extra set to "true", and no
			// pending terms. A stored cancel flag still stops it.
			if (!TextUtils.isEmpty(inType) && autologin.equals("true") && !Utils.isNeedTerms(this)) {
				LogUtil.d(TAG, "------autologin---：" + inType);
				boolean cancelAutoLogin = SP.getBoolean(this, Constants.CANCLE_AUTO_LOGIN, false);
				if (cancelAutoLogin) {
					LogUtil.d(TAG, "------cancelAutoLogin---：" + cancelAutoLogin);
				} else {
					LogUtil.d(TAG, "------begin autologin---inType：" + inType);
					// The replay button is chosen before signing in, so a later queue broadcast
					// can click it.
					autoLoginInitClickView(inType);
					switch (inType) {
						case LOGIN_TYPE_GUEST: //guest
						case LOGIN_TYPE_GOOGLE: //google
						case LOGIN_TYPE_FACEBOOK: //fb
						case LOGIN_TYPE_TWITTER: //twitter
						case LOGIN_TYPE_TXWY: //txwy
						case LOGIN_TYPE_PHONE_NUMBER: //phone number
							// Falls back to the token uid when the main uid is 0; if both are 0,
							// uid 0 is passed to autoSignin.
							int uid = SP.getInt(this, Constants.UID, 0);
							if (uid == 0) {
								uid = SP.getInt(this, Constants.TOKEN_UID, 0);
							}
							String token = SP.getString(this, Constants.TOKEN, "");
							CometPassport.model().autoSignin(this, inType, uid, token);
							break;
						// This type signs in with the stored open id and user name instead of a
						// token.
						case "xindong": //xindong
							String openid = SP.getString(this, Constants.XD_OPENID, "");
							String nickname = SP.getString(this, Constants.LOGIN_UNAME, "");
							CometPassport.model().xinDong(this, openid, nickname);
							break;
						case "wegames": //wegames
							String uname_wegame = SP.getString(this, Constants.LOGIN_UNAME, "");
							String token_wegames = SP.getString(this, Constants.LOGIN_PASSWORD_TEXT, "");
							// A stored value shorter than 32 characters is URL-encoded and then
							// MD5-hashed. For example, "abc" becomes md5(urlencode("abc")), while
							// a 32-character value is used unchanged. Sign-in happens only when
							// both name and value are non-empty.
							if (!TextUtils.isEmpty(token_wegames) && token_wegames.length() < 32) {
								token_wegames = CometUtility.md5(CometUtility.urlencode(token_wegames));
							}

							if (!TextUtils.isEmpty(uname_wegame) && !TextUtils.isEmpty(token_wegames)) {
								CometPassport.model().signIn(this, uname_wegame, token_wegames, "", "", 0, "");
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}
	/**
	 * Guest prefers the image button and falls back to the layout button. The three social types
	 * assign their button even when it is null. Account and phone types leave clickView as it was.
	 */
	private void autoLoginInitClickView(String inType) {
		switch (inType) {
			case LOGIN_TYPE_GUEST: //guest
				if (yklogin != null) {
					clickView = yklogin;
				}else if (guestBtnLayoutView != null) {
					clickView = guestBtnLayoutView;
				}
				break;
			case LOGIN_TYPE_GOOGLE: //google
				clickView = gglogin;
				break;
			case LOGIN_TYPE_FACEBOOK: //fb
				clickView = fblogin;
				break;
			case LOGIN_TYPE_TWITTER: //twitter
				clickView = twitterLogin;
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Cleared so the next onResume registers both receivers again. The null checks cover the
        // deep-link path, where onCreate returned before the receivers were built.
        receiversRegistered = false;

        if (mQueueBroadcastReceiver != null)
        {
            unregisterReceiver(mQueueBroadcastReceiver);
        }
        if (mLocaleChangeReceiver != null)
        {
            unregisterReceiver(mLocaleChangeReceiver);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
