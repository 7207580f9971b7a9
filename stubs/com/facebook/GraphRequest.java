// Stand-in for the Facebook SDK's GraphRequest (com.facebook), for the "me" node only: it answers the asked
// fields from the device account the token belongs to (name; gender and birthday from the account's user data;
// a token_for_business made from the app and the user), on the main thread as the real one does.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import standin.LocalAccountActivity;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the real SDK, which sends the request to the Graph API and returns a
     * GraphRequestAsyncTask, this returns nothing and answers from the device account; an asked
     * field the account has no user data for is simply left out.
     */
    public void executeAsync() {
        JSONObject me = null;
        String error = null;
        Context ctx = FacebookSdk.getApplicationContext();
        Account account = accessToken == null ? null
                : LocalAccountActivity.find(ctx, "com.facebook.auth.login", accessToken.getUserId());
        if (account == null) {
            error = "An active access token must be used to query information about the current user.";
        } else {
            me = new JSONObject();
            try {
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (field.equals("id")) {
                        me.put(field, accessToken.getUserId());
                    } else if (field.equals("name")) {
                        me.put(field, account.name);
                    } else if (field.equals("token_for_business")) {
                        me.put(field, UUID.nameUUIDFromBytes((ctx.getPackageName() + accessToken.getUserId()).getBytes()).toString());
                    } else {
                        me.putOpt(field, AccountManager.get(ctx).getUserData(account, field));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final GraphResponse response = new GraphResponse(me, error);
        final JSONObject object = me;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, response);
            }
        });
    }
}
