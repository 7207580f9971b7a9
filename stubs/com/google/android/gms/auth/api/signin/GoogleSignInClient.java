// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): the sign-in intent
// opens the stand-in account chooser (standin.LocalAccountActivity, for the device's "com.google" accounts); sign-out
// forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import standin.LocalAccountActivity;

public class GoogleSignInClient {
    static final String EXTRA_REQUEST_EMAIL = "gms.signin.request_email";
    static final String EXTRA_SERVER_CLIENT_ID = "gms.signin.server_client_id";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return LocalAccountActivity.intent(activity, "com.google")
                .putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail)
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        return new Task<>(null, null);
    }
}
