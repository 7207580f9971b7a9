/*
 * Runs the example game end to end under Robolectric and prints each step. It first starts
 * PassportStandIn, gives the app a package signature and storage permissions, then builds the
 * launcher. From there it follows the started-activity intents by hand: launcher to GameActivity,
 * then signIn to XDWayLoginActivity. It clicks guest sign-in, accepts the bind reminder if one
 * shows, and waits until the game's txwyDidPassport callback has stored a passport with a positive
 * uid. waitFor drives the asynchronous parts: it polls while idling the main looper, so that
 * callbacks posted there can run.
 */
package com.soldevel.passport.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

import standin.PassportStandIn;

/**
 * The example's start: runs the example game under Robolectric (the Android host here) from the
 * launcher, with the passport stand-in server up, and prints each step. Run with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    /**
     * Steps run in a fixed order. Each one depends on state that the previous step left behind,
     * whether server requests, started intents or a passport.
     */
    @Test
    public void start() throws Exception {
        PassportStandIn.start();
        step("passport stand-in server is up");

        // an installed app is signed; Robolectric's package manager holds no signature until given one
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("308201a2")};
        // These two permissions are granted before the launcher is built, so the launcher starts
        // with them already held.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(PermissionsActivityLauncher.class).setup().get();
        // Robolectric records the intent the launcher started but does not run that activity. The
        // game is therefore built by hand from this intent.
        Intent toGame = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opens the game", toGame);
        step("launcher -> " + toGame.getComponent().getClassName());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, toGame).setup().get();
        // setAppInfo in GameActivity.onCreate sends the init request. This waits until any request
        // recorded by PassportStandIn has "/init" in its text.
        waitFor(() -> seen("/init"));
        step("setAppInfo: the init request reached the stand-in");

        game.signIn();
        // signIn is expected to start the sign-in screen right away. As with the launcher, that
        // intent is turned into an activity by hand.
        Intent toLogin = shadowOf(game).getNextStartedActivity();
        assertNotNull("signIn opens the sign-in screen", toLogin);
        XDWayLoginActivity login = Robolectric.buildActivity(XDWayLoginActivity.class, toLogin).setup().get();
        step("signIn: the sign-in screen shows (" + login.getClass().getSimpleName() + ")");

        View guest = login.findViewById(XDHelper.getIdentifier(login, "iv_guest_login", "id"));
        assertNotNull("the screen has a guest button", guest);
        guest.performClick();
        // Idling the main looper runs whatever the click posted before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        step("guest sign-in clicked");
        // The reminder dialog is optional. Only a showing dialog is confirmed with its positive
        // button; otherwise the flow goes straight on.
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        if (remind != null && remind.isShowing()) {
            step("first-time bind reminder: " + shadowOf(remind).getMessage());
            remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // passport is set only inside txwyDidPassport, so a non-null value means the SDK finished
        // sign-in and called back.
        waitFor(() -> game.passport != null);
        step("txwyDidPassport: getPassportInfo uid=" + game.passport.uid + " uname=" + game.passport.uname);
        assertTrue(game.passport.uid > 0);
        // A second getPassportInfo call must return the same uid that the callback stored.
        assertTrue(SDKTxwyPassport.getPassportInfo(game).uid == game.passport.uid);
    }

    /**
     * Matches by substring over every recorded request. For example, any request text containing
     * "/init" counts as seen.
     */
    private static boolean seen(String path) {
        for (String r : PassportStandIn.requests()) {
            if (r.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls at most 200 times with 50 ms sleeps, about 10 seconds. Each round idles the main
     * looper so posted callbacks run. The final assert fails with "timed out" if the condition
     * still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Every printed step carries the "[example]" prefix, which sets it apart from SDK log output.
     */
    private static void step(String what) {
        System.out.println("[example] " + what);
    }
}
