/*
 * Wraps the Facebook SDK for login, for fetching the user id during guest binding, for sharing and
 * for app-event logging, all through one lazily created instance. The constructor registers a
 * single login callback on callbackManager, and login or share results arrive only if the host
 * Activity forwards onActivityResult here. After a successful login, requestMe stores profile data
 * in SP. The public static islogin flag then picks what follows: a sign-in through CometPassport,
 * or a call to the listener passed to me. The asynchronous callbacks read mActivity and
 * mInviteListener, which doLogin and me set.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;

/**
 * Facebook 登录、游客绑定取 id、分享和应用事件。单例，回调经 onActivityResult 交给 callbackManager。
 */
public class FacebookHelper {
    private static final String TAG = "FacebookHelper";
    /**
     * Created by model() on first use, so the login callback in the constructor is registered once
     * for each instance.
     */
    private static FacebookHelper m_obj = null;

    /** true：登录（取到资料后向服务器登录）；false：me（取到 id 后回调监听，用于游客绑定） */
    public static boolean islogin = false;

    /**
     * Shared by the login callback and by every ShareDialog, and onActivityResult dispatches
     * results through it.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private Activity mActivity;
    private FacebookInviteListener mInviteListener;

    /**
     * Tells the caller of me whether the Facebook id was obtained and stored.
     */
    public interface FacebookInviteListener {
        void onFinish(boolean success);
    }

    public static FacebookHelper model() {
        // The first call creates the instance, and later calls get the same object and the same
        // callbackManager.
        return m_obj != null ? m_obj : (m_obj = new FacebookHelper());
    }

    private FacebookHelper() {
        // On success the token goes to requestMe, which checks islogin to decide what happens
        // next.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.d(TAG, "Facebook登录成功");
                requestMe(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG, "Facebook登录取消");
                // Only the me flow has a listener to notify, so for a plain login a cancel is just
                // logged.
                if (!islogin) {
                    mInviteListener.onFinish(false);
                }
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.d(TAG, "Facebook登录失败: " + error.getMessage());
                if (!islogin) {
                    mInviteListener.onFinish(false);
                }
            }
        });
    }

    public void onCreate(Activity ctx) {
        FacebookSdk.sdkInitialize(ctx.getApplicationContext());
    }

    public void doLogin(Activity ctx) {
        LogUtil.d(TAG, "doLogin");
        // Stored so that requestMe's callback can write SP and sign in with this Activity.
        mActivity = ctx;
        // The result arrives asynchronously through callbackManager, so the caller must forward
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(ctx, Arrays.asList("public_profile", "user_gender", "user_birthday"));
    }

    /**
     * 取当前 Facebook 用户的 id（存入 FACEBOOK_ID）后回调；还没有授权时先登录。
     */
    public void me(Activity ctx, FacebookInviteListener listener) {
        LogUtil.d(TAG, "me");
        // Switches requestMe to the binding path, which reports to the listener instead of signing
        // in.
        islogin = false;
        mInviteListener = listener;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current token the login dialog is shown first, and the listener still gets a
        // result on success, cancel or error.
        if (accessToken == null) {
            doLogin(ctx);
        } else {
            mActivity = ctx;
            requestMe(accessToken);
        }
    }

    /**
     * 取用户资料：id、token_for_business、名字、性别、年龄存入 SP，然后登录或回调 me 的监听。
     */
    private void requestMe(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph request failed: the login path only returns, and
                // the binding path reports false.
                if (object == null) {
                    LogUtil.d(TAG, "me failed: " + response);
                    if (!islogin) {
                        mInviteListener.onFinish(false);
                    }
                    return;
                }
                String id = object.optString("id");
                // All five values are saved before either branch runs, and any field missing from
                // the response is stored as an empty string through optString.
                SP.putString(mActivity, Constants.FACEBOOK_ID, id);
                SP.putString(mActivity, Constants.FACEBOOK_TOKEN_FOR_BUSINESS, object.optString("token_for_business"));
                SP.putString(mActivity, Constants.FB_NAME, object.optString("name"));
                SP.putString(mActivity, Constants.FB_GENDER, object.optString("gender"));
                SP.putInt(mActivity, Constants.FB_AGE, getAge(object.optString("birthday")));
                if (islogin) {
                    // Signs in with the Facebook id and the token string of the access token used
                    // for this request.
                    CometPassport.model().signWithFb(mActivity, id, accessToken.getToken());
                } else {
                    mInviteListener.onFinish(true);
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,gender,birthday,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Facebook 的生日为 MM/DD/YYYY，也可能只有 MM/DD 或 YYYY；没有年份时年龄为 0。
     */
    private static int getAge(String birthday) {
        // An empty string splits into one empty part, so the isEmpty check returns 0 before any
        // parsing happens.
        String[] date = birthday.split("/");
        // Two parts mean month and day with no year, and a single part is taken as the year alone.
        if (birthday.isEmpty() || date.length == 2) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        // The last part is the year whether the string has one part or three.
        int age = now.get(Calendar.YEAR) - Integer.parseInt(date[date.length - 1]);
        // Only a full date can lower the age. Month times 100 plus day orders dates within a year,
        // and if today's value is smaller the birthday has not come yet, so one year is
        // subtracted.
        if (date.length == 3 && (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < Integer.parseInt(date[0]) * 100 + Integer.parseInt(date[1])) {
            age--;
        }
        return age;
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * @return true 表示是 Facebook 自己的结果（登录或分享）
     */
    public boolean onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        // Returns true when the SDK handled the result, and login and share callbacks fire only
        // through this call.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void feedWithLink(Activity ctx, String msg, String url, SDKTxwyPassport.feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithLink: " + url);
        ShareDialog shareDialog = new ShareDialog(ctx);
        // Registering on the shared callbackManager makes the share result come back through
        // onActivityResult.
        shareDialog.registerCallback(callbackManager, new FeedCallback(delegete));
        // msg becomes the quote shown with the link.
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(msg).build());
    }

    public void feedWithImage(Activity ctx, Bitmap bitmap, SDKTxwyPassport.feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithImage");
        ShareDialog shareDialog = new ShareDialog(ctx);
        shareDialog.registerCallback(callbackManager, new FeedCallback(delegete));
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        // Shares a single photo built from the bitmap.
        shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    /**
     * 分享结果：成功回调 "success"，取消回调 "cancel"，失败回调错误信息。
     */
    private static class FeedCallback implements FacebookCallback<Sharer.Result> {
        /**
         * Each share gets its own callback object, bound to the caller's delegate.
         */
        private final SDKTxwyPassport.feedDelegete delegete;

        FeedCallback(SDKTxwyPassport.feedDelegete delegete) {
            this.delegete = delegete;
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            LogUtil.d(TAG, "feed success: " + result.getPostId());
            delegete.txwyDidFeed("success");
        }

        @Override
        public void onCancel() {
            LogUtil.d(TAG, "feed cancel");
            delegete.txwyDidFeed("cancel");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.d(TAG, "feed error: " + error.getMessage());
            // The error text is passed on unchanged, so callers tell errors apart from "success"
            // and "cancel" only by the string.
            delegete.txwyDidFeed(error.getMessage());
        }
    }

    /**
     * 已安装 Instagram 时，把图片经 FileProvider 分享给 Instagram。
     */
    public static void instagramFeed(Activity ctx, Bitmap bitmap) {
        LogUtil.d(TAG, "instagramFeed");
        // When the app is not installed, a localized error toast is shown and nothing is shared.
        if (!Utils.isInstalled(ctx, "com.instagram.android")) {
            LogUtil.d(TAG, "instagram no installed");
            XDHelper.showToastByLocale(ctx, "MSG_SHARED_ERROR");
            return;
        }
        Uri uri = null;
        try {
            // An IOException while getting the image URI is only printed, so uri stays null and
            // the method returns below.
            uri = ShareHelper.getImgUri(ctx, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (uri == null) {
            LogUtil.e(TAG, "instagramFeed failed : uri == null");
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the content URI for this intent.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Setting the package sends the intent straight to Instagram instead of showing a chooser.
        share.setPackage("com.instagram.android");
        ctx.startActivity(share);
    }

    public void completedRegistration(Activity ctx) {
        AppEventsLogger.newLogger(ctx).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    public void trackAccount(Activity ctx, String svrId, Integer level) {
        Bundle params = new Bundle();
        // A null level becomes the text "null" through String.valueOf.
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(level));
        params.putString("server_id", svrId);
        AppEventsLogger.newLogger(ctx).logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    public void onChargeSuccess(Activity ctx, Integer price, String currency) {
        // The price is logged as a whole amount, and Currency.getInstance throws when currency is
        // not an ISO 4217 code.
        AppEventsLogger.newLogger(ctx).logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
    }

    public void evtCompletedTutorial(Activity ctx) {
        AppEventsLogger.newLogger(ctx).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    public void evtUnlockedAchievement(Activity ctx, String eventName) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, eventName);
        AppEventsLogger.newLogger(ctx).logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, params);
    }

    public void appEventNameRated(Activity ctx) {
        AppEventsLogger.newLogger(ctx).logEvent(AppEventsConstants.EVENT_NAME_RATED);
    }
}
