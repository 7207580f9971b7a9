package com.soldevel.passport.social;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

import standin.LocalAccountActivity;
import standin.PassportStandIn;

/** The game, its sign-in screen, the device's accounts and the SDK screens, shared by the social tests. */
final class Social {

    /** The game after setAppInfo's init reached the passport stand-in. */
    static GameActivity game() throws ReflectiveOperationException {
        PassportStandIn.start();
        PassportStandIn.reset();
        // an installed app is signed (setAppInfo logs the Facebook key hash of its certificate)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        // each test has its own data folder, while FileProvider keeps the first one's paths for the process
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> !sent("/api2/init").isEmpty());
        return game;
    }

    /** A device account of this type; user data as key, value pairs. */
    static Account account(String type, String name, String... userData) {
        Bundle data = new Bundle();
        for (int i = 0; i < userData.length; i += 2) {
            data.putString(userData[i], userData[i + 1]);
        }
        Account account = new Account(name, type);
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, null, data);
        return account;
    }

    /** signIn opens the sign-in screen; it is built as the system would start it. */
    static XDWayLoginActivity openSignIn(GameActivity game) {
        game.signIn();
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(XDWayLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(XDWayLoginActivity.class, intent).setup().get();
    }

    static void click(Activity activity, View root, String... names) {
        XDHelper.initLastClickTime();
        for (String name : names) {
            View v = root.findViewById(XDHelper.getIdentifier(activity, name, "id"));
            if (v != null && v.isShown()) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no visible view " + String.join("/", names));
    }

    /** The SDK screen that host started for a result runs; the system hands its result back to host. */
    static void complete(Activity host) {
        ShadowActivity.IntentForResult started = started(host);
        Activity screen = Robolectric.buildActivity(LocalAccountActivity.class, started.intent).create().get();
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The same, with the game forwarding the result to handleActivityResult; returns its answer. */
    static boolean handle(Activity game) {
        ShadowActivity.IntentForResult started = started(game);
        Activity screen = Robolectric.buildActivity(LocalAccountActivity.class, started.intent).create().get();
        boolean mine = SDKTxwyPassport.handleActivityResult(game, started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return mine;
    }

    static ShadowActivity.IntentForResult started(Activity host) {
        idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("an SDK screen was started for a result", started);
        return started;
    }

    /** The body of the first request to the passport stand-in at this path, or "". */
    static String sent(String path) {
        for (String r : PassportStandIn.requests()) {
            if (r.startsWith("POST " + path + " ")) {
                return r.substring(r.indexOf(' ', 5) + 1);
            }
        }
        return "";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
