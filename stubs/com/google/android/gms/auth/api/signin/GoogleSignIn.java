// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin): reads the chooser's result
// (the account, its email when asked, an id token when a server client id was given) and keeps the signed-in
// account for the process. A cancelled chooser gives status 12501, a failed one 12500, as Google's codes are.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import standin.LocalAccountActivity;

public final class GoogleSignIn {
    private static GoogleSignInAccount lastSignedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedIn = account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(LocalAccountActivity.EXTRA_ID)) {
            boolean failed = data != null && data.hasExtra(LocalAccountActivity.EXTRA_ERROR);
            return new Task<>(null, new ApiException(failed
                    ? new Status(12500, data.getStringExtra(LocalAccountActivity.EXTRA_ERROR))
                    : new Status(12501)));
        }
        String serverClientId = data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID);
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getBooleanExtra(GoogleSignInClient.EXTRA_REQUEST_EMAIL, false)
                        ? data.getStringExtra(LocalAccountActivity.EXTRA_NAME) : null,
                data.getStringExtra(LocalAccountActivity.EXTRA_ID),
                serverClientId != null ? data.getStringExtra(LocalAccountActivity.EXTRA_TOKEN) : null);
        setLastSignedInAccount(account);
        return new Task<>(account, null);
    }
}
