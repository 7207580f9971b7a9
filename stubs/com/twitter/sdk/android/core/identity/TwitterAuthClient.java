// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity): authorize() opens the
// stand-in authorization screen (standin.LocalAccountActivity, for the device's "com.twitter.android.auth.login"
// account) for a result with request code 140; onActivityResult makes the session active and calls back.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.LocalAccountActivity;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(LocalAccountActivity.intent(activity, "com.twitter.android.auth.login"),
                REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            TwitterSession session = new TwitterSession(data.getStringExtra(LocalAccountActivity.EXTRA_TOKEN),
                    Long.parseLong(data.getStringExtra(LocalAccountActivity.EXTRA_ID)),
                    data.getStringExtra(LocalAccountActivity.EXTRA_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else if (data != null && data.hasExtra(LocalAccountActivity.EXTRA_ERROR)) {
            callback.failure(new TwitterException(data.getStringExtra(LocalAccountActivity.EXTRA_ERROR)));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
