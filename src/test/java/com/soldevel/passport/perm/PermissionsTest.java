/*
 * Robolectric tests for the permission flow. SDKTxwyPassport.startPermissionsAlert and
 * requstPermissionForResult start PermissionsActivity for a result from a plain game activity;
 * each test builds that activity from the captured intent with open() and then feeds
 * onRequestPermissionsResult by hand. The rationale flags set on the package manager pick what
 * follows a refusal: true leads to the retry message, false to a message starting "The permission
 * is turned off." with settings or home. PermissionsActivityLauncher is checked as the entry that
 * goes on to GameActivity once storage is held. press and message work on the latest AlertDialog,
 * while Ui finds the custom alert view and clicks by text.
 */
package com.soldevel.passport.perm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsActivityLauncher;
import com.soldevel.passport.xdsdk.permission.PermissionsAlertView;
import com.soldevel.passport.xdsdk.permission.PermissionsTipsTxetMananger;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** startPermissionsAlert, requstPermissionForResult and the launcher. (onRequestPermissionsResult keeping the custom
 * device id is checked in core's sign-in test.) */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Class name the launcher is expected to start once storage is held, checked against the
     * started component.
     */
    private static final String GAME = "com.soldevel.passport.example.GameActivity";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity game = Robolectric.setupActivity(Activity.class);

    /**
     * setup() runs create, start, resume and visible, so whatever the activity does on opening has
     * already happened when this returns.
     */
    private PermissionsActivity open(ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(PermissionsActivity.class, started.intent).setup().get();
    }

    /**
     * Sets shouldShowRequestPermissionRationale for phone and storage together. true makes a
     * refusal show the retry message; false makes it show the turned-off message.
     */
    private void rationale(boolean show) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, show);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, show);
    }

    /** Presses a button of the latest alert; the system permission screens started so far are dropped. */
    private void press(int which) {
        // Clearing first means a later getNextStartedActivity returns what this press started.
        // Idling the main looper runs work posted by the click, such as a new request, before the
        // caller asserts.
        shadowOf(app).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message() {
        // Reads the message as ShadowAlertDialog recorded it for the most recent AlertDialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startPermissionsAlertShowsTheTipsOnceAndOkCloses() {
        SDKTxwyPassport.startPermissionsAlert(game, 7, false);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The caller's request code, 7 here, must come back unchanged on the intent started for
        // result.
        assertEquals(7, started.requestCode);
        // the manifest's runtime permissions that the tips know, not INTERNET or AD_ID
        assertArrayEquals(new String[]{PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE},
                started.intent.getStringArrayExtra("txwy.permissions"));

        PermissionsActivity tips = open(started);
        // The tips view sits inside the latest dialog; its texts include the title and one line
        // per permission the tips know.
        PermissionsAlertView view = Ui.find(Ui.dialogView(), PermissionsAlertView.class).get(0);
        assertTrue(Ui.texts(view).containsAll(java.util.Arrays.asList("Permission tips",
                "To play the game, please allow the following permissions:\n[Storage]"
                        + "\nPhone: identifies your device to keep your account safe."
                        + "\nStorage: saves game resources and screenshots.")));
        // Tips mode only explains; opening it must not request any permission.
        assertNull(shadowOf(tips).getLastRequestedPermission());
        // OK finishes the tips activity and sets HAS_SHOW_PERMISSIONS_ALERT in SP, which is why
        // the second call below starts nothing.
        Ui.click(view, "OK");
        assertTrue(tips.isFinishing());
        assertTrue(SP.getBoolean(game, Constants.HAS_SHOW_PERMISSIONS_ALERT, false));

        SDKTxwyPassport.startPermissionsAlert(game, 7, false);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void grantedPermissionReturnsOkToTheCaller() {
        // With the last argument false, PHONE is requested at once on opening, without the
        // explanation that a necessary permission gets.
        SDKTxwyPassport.requstPermissionForResult(game, PHONE, 9, false);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        PermissionsActivity perm = open(started);
        assertArrayEquals(new String[]{PHONE}, shadowOf(perm).getLastRequestedPermission().requestedPermissions);

        // The grant is recorded in Robolectric before the result arrives, so the permission reads
        // as held; the activity is then expected to finish with RESULT_OK.
        shadowOf(app).grantPermissions(PHONE);
        perm.onRequestPermissionsResult(0, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(perm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(perm).getResultCode());

        // held already: nothing to ask
        shadowOf(app).clearNextStartedActivities();
        // PHONE was granted above, so this call starts nothing.
        SDKTxwyPassport.requstPermissionForResult(game, PHONE, 9, false);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void refusedNecessaryPermissionRepeatsThenSettingsThenHome() {
        SDKTxwyPassport.requstPermissionForResult(game, PHONE, 9, true);
        PermissionsActivity perm = open(shadowOf(game).getNextStartedActivityForResult());
        // a necessary permission is explained first; OK makes the request
        assertNull(shadowOf(perm).getLastRequestedPermission());
        Ui.click(Ui.dialogView(), "OK");
        assertArrayEquals(new String[]{PHONE}, shadowOf(perm).getLastRequestedPermission().requestedPermissions);

        // Rationale true: the refusal shows the retry message. assertNotSame compares the request
        // objects because the retry asks for the same PHONE again, so only a new request object
        // proves a second request was made.
        rationale(true);
        perm.onRequestPermissionsResult(0, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Without this permission the game cannot run normally. Please allow it.", message());
        Object first = shadowOf(perm).getLastRequestedPermission();
        press(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(perm).getLastRequestedPermission());

        // Rationale false: the message says the permission is turned off. The negative button
        // starts the home screen and finishes the activity.
        rationale(false);
        perm.onRequestPermissionsResult(0, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(message().startsWith("The permission is turned off."));
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent home = shadowOf(perm).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(perm.isFinishing());
    }

    @Test
    public void oneGrantedOneRefusedPermissionOffersTheRetry() {
        // The static starter is called directly with two permissions. PHONE granted and STORAGE
        // refused with rationale still shows the retry message, so one refusal among grants is
        // enough.
        PermissionsActivity.startActivityForResult(game, false, false, 9, PHONE, STORAGE);
        PermissionsActivity perm = open(shadowOf(game).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(PHONE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        perm.onRequestPermissionsResult(0, new String[]{PHONE, STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Without this permission the game cannot run normally. Please allow it.", message());
    }

    @Test
    public void tipsInAnotherLanguageAreAllInItAndLeaveTheCallersLocale() throws Exception {
        // The tips manager is a singleton held in the static instance field. Setting it to null
        // makes getInstance build a new one for this test's activity.
        Field instance = PermissionsTipsTxetMananger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PermissionsTipsTxetMananger tips = PermissionsTipsTxetMananger.getInstance(game);
        String tw = "為了正常進行遊戲，請允許以下權限：\n[儲存空間]\n儲存空間：儲存遊戲資源與截圖。";
        // Both overloads must give the same text for storage. The last check confirms the lookup
        // left the activity's configuration in English.
        assertEquals(tw, tips.getAppInitFriendlyTipsByLanguage("tw", STORAGE));
        assertEquals(tw, tips.getAppInitFriendlyTipsByLanguage("tw", true, STORAGE));
        assertEquals("en", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void launcherWithStorageGoesStraightToTheGameOnce() {
        // With storage granted, create alone starts GameActivity and finishes. Only one activity
        // may start, so the second getNextStartedActivity must be null.
        shadowOf(app).grantPermissions(STORAGE);
        PermissionsActivityLauncher launcher = Robolectric.buildActivity(PermissionsActivityLauncher.class).create().get();
        assertEquals(GAME, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // below Android 6.0 the permission came with the installation
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered through ReflectionHelpers and restored in finally, so a failed
        // assertion cannot leave the lowered value behind for code that runs afterwards.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            launcher = Robolectric.buildActivity(PermissionsActivityLauncher.class).create().get();
            assertEquals(GAME, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(launcher).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void launcherExplainsRequestsAndOpensTheGameOnGrant() {
        // Without storage, the launcher stays open behind its explanation dialog.
        PermissionsActivityLauncher launcher = Robolectric.buildActivity(PermissionsActivityLauncher.class).setup().get();
        assertFalse(launcher.isFinishing());
        // a touch outside leaves the alert up
        ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertNotNull(Ui.dialogView());
        Ui.click(Ui.dialogView(), "OK");
        assertArrayEquals(new String[]{STORAGE}, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).clearNextStartedActivities();
        // After the grant, the launcher is expected to start GameActivity and set RESULT_OK.
        launcher.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GAME, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
    }

    @Test
    public void launcherRefusalOffersRetryThenSettings() {
        PermissionsActivityLauncher launcher = Robolectric.buildActivity(PermissionsActivityLauncher.class).setup().get();
        Ui.click(Ui.dialogView(), "OK");
        rationale(true);
        // These are the same two refusals as in the PermissionsActivity test, but here the
        // positive button of the turned-off message opens this app's details page in Settings
        // through a package: URI. The launcher then finishes and starts nothing else.
        launcher.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Without this permission the game cannot run normally. Please allow it.", message());

        rationale(false);
        launcher.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(message().startsWith("The permission is turned off."));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
