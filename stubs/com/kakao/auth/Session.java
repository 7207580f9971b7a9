// Stand-in for the Kakao SDK's Session (com.kakao.auth): open() logs in through the stand-in KakaoTalk login
// (standin.LocalAccountActivity, for the device's "com.kakao.talk" account) for a result; the host hands that result
// to handleActivityResult, which opens the session (its token kept for the process) and tells the callbacks.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

import standin.LocalAccountActivity;

public class Session {
    private static final int REQUEST_CODE = 0x4b41;
    private static final Session current = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String accessToken;

    public static Session getCurrentSession() {
        return current;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public synchronized boolean isOpened() {
        return accessToken != null;
    }

    public void open(AuthType authType, Activity activity) {
        activity.startActivityForResult(LocalAccountActivity.intent(activity, "com.kakao.talk"), REQUEST_CODE);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        List<ISessionCallback> toCall;
        synchronized (this) {
            if (resultCode == Activity.RESULT_OK) {
                accessToken = data.getStringExtra(LocalAccountActivity.EXTRA_TOKEN);
            }
            toCall = new ArrayList<>(callbacks);
        }
        for (ISessionCallback callback : toCall) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException(data != null && data.hasExtra(LocalAccountActivity.EXTRA_ERROR)
                        ? data.getStringExtra(LocalAccountActivity.EXTRA_ERROR) : "CANCELED_OPERATION"));
            }
        }
        return true;
    }
}
