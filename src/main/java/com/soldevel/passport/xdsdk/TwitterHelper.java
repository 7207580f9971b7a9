/*
 * Drives Twitter sign-in and account binding through the Twitter Kit SDK, then hands the Twitter
 * id to CometPassport.model(). initialize sets up the SDK with an Activity. login and bindTwitter
 * both authorize through one shared TwitterAuthClient, which getTwitterAuthClient creates on first
 * use. Both read the id back through getId from the SDK's active session rather than from the
 * callback result.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.soldevel.passport.xdsdk.utils.LogUtil;

public class TwitterHelper {
    private final String TAG = "TwitterHelper";
    private static TwitterHelper instance = null;
    /**
     * Volatile so that the double-checked creation in getTwitterAuthClient hands a fully built
     * client to other threads.
     */
    volatile TwitterAuthClient authClient;

    public static TwitterHelper getInstance() {
        if (null != instance) {
            return instance;
        }
        instance = new TwitterHelper();
        return instance;
    }

    public void initialize(Activity ctx) {
        Twitter.initialize(ctx);
    }

    /**
     * Returns the active session's id as a decimal string, so id 12345 gives "12345". No active
     * session, or a negative id, gives the empty string, which bindTwitter treats as not yet
     * authorized.
     */
    private String getId() {
        String snsId;
        TwitterSession twitterSession =
                TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (twitterSession == null) {
            snsId = "";
        } else {
            long id = twitterSession.getId();
            if (id < 0)
                snsId = "";
            else {
                LogUtil.d(TAG, "getId: " + id);
                snsId = String.valueOf(id);
            }
        }
        return snsId;
    }

    private void loginTxwy(final Activity context) {

        LogUtil.d(TAG, "loginTxwy");
        // The id comes from getId, not from a callback result, so it is empty unless the SDK holds
        // an active session.
        CometPassport.model().signWithTwitter(context, getId());
    }

    /**
     * 获取TwitterAuthClient
     */
    public TwitterAuthClient getTwitterAuthClient() {
        LogUtil.d(TAG, "getTwitterAuthClient");
        if (authClient == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a client.
            synchronized (TwitterHelper.class) {
                if (authClient == null) {
                     authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    public void login(final Activity context) {

        getTwitterAuthClient().authorize(context, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                LogUtil.d(TAG, "Twitter登录成功,开始请求txwy服务器");

                // The sign-in request starts before the session details are read; those fields
                // only feed the debug log.
                loginTxwy(context);

                String twitter_userName = result.data.getUserName();
                long twitter_userId = result.data.getUserId();
                long twitter_id = result.data.getId();

                LogUtil.d(TAG, "twitter_userId: " + twitter_userId);
                LogUtil.d(TAG, "twitter_userName: " + twitter_userName);
                LogUtil.d(TAG, "twitter_id: " + twitter_id);
            }

            @Override
            public void failure(TwitterException exception) {
                LogUtil.d(TAG, "Twitter登录失败 ：" + exception.getMessage());
            }
        });
    }


    /**
     * 绑定Twitter
     */
    public void bindTwitter(final Activity context) {
        LogUtil.d(TAG, "开始绑定Twitter");
        // An empty id means there is no active session, so authorization runs first and binding
        // waits for its success callback. Otherwise binding goes straight to CometPassport.model()
        // without authorizing again.
        if (TextUtils.isEmpty(getId())) {
            LogUtil.d(TAG, "Twitter请求授权--");
            getTwitterAuthClient().authorize(context, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    CometPassport.model().guestbindingwithTwitter(context, getId());
                }

                @Override
                public void failure(TwitterException exception) {

                }
            });
        } else {
            LogUtil.d(TAG, "已经授权 直接绑定");
            CometPassport.model().guestbindingwithTwitter(context, getId());
        }
    }
}
