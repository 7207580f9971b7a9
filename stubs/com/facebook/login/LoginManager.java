// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): the login opens the stand-in login screen
// (standin.LocalAccountActivity, for the device's "com.facebook.auth.login" account) for a result, and that
// result, handed in through the CallbackManager, sets the current token and reaches the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

import standin.LocalAccountActivity;

public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * A CallbackManager not made by the Factory fails here with a ClassCastException, where the
     * real SDK throws a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            AccessToken token = new AccessToken(data.getStringExtra(LocalAccountActivity.EXTRA_TOKEN),
                                    data.getStringExtra(LocalAccountActivity.EXTRA_ID));
                            AccessToken.setCurrentAccessToken(token);
                            callback.onSuccess(new LoginResult(token));
                        } else if (data != null && data.hasExtra(LocalAccountActivity.EXTRA_ERROR)) {
                            callback.onError(new FacebookException(data.getStringExtra(LocalAccountActivity.EXTRA_ERROR)));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    /**
     * The permissions argument is ignored here; the real SDK asks the user to grant the listed
     * read permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(LocalAccountActivity.intent(activity, "com.facebook.auth.login"),
                CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
