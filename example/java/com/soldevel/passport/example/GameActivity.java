package com.soldevel.passport.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;

/**
 * The example host game: the part of a game that calls the SDK, and no more.
 * PermissionsActivityLauncher (the app's launcher) opens it through the manifest meta-data
 * permissionAct.turnTo.mainAct.
 */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";

    /** Set by txwyDidPassport: the passport the SDK signed in, or null before then. */
    public SDKTxwyPassportInfo passport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "setAppInfo");
        SDKTxwyPassport.setAppInfo(this, "1001", "example-app-key", "example-fuid", "en");
    }

    /** The game's sign-in button. */
    public void signIn() {
        Log.i(TAG, "signIn");
        SDKTxwyPassport.signIn(this, new SDKTxwyPassport.SignInDelegete() {
            @Override
            public void txwyDidPassport() {
                passport = SDKTxwyPassport.getPassportInfo(GameActivity.this);
                Log.i(TAG, "txwyDidPassport uid=" + (passport == null ? "none" : String.valueOf(passport.uid)));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!SDKTxwyPassport.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKTxwyPassport.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKTxwyPassport.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKTxwyPassport.onStop(this);
    }
}
