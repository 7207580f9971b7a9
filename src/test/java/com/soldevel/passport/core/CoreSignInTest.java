/*
 * Checks the sign-in path against PassportStandIn: the init request from setAppInfo, the sign-in
 * screen that signIn starts, guest and account sign-in, signed requests and replies, the request
 * queue, and screen scaling. setUp restarts and resets the server, gives the app a signature and
 * waits until the init request with appid 1001 has arrived, so every test starts from an
 * initialised game. Screens are built from the intent the game started; buttons are found by
 * resource name through XDHelper and clicked, then the main looper is idled so their work runs.
 * sent reads request bodies back from PassportStandIn to check what was posted.
 */
package com.soldevel.passport.core;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PassportStandIn;

/** The core path: setAppInfo, signIn, the sign-in screen, guest sign-in, and the reply checks it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreSignInTest {

    /**
     * Built anew in setUp for each test; game.passport becomes non-null only once a sign-in
     * succeeds.
     */
    private GameActivity game;

    @Before
    public void setUp() {
        PassportStandIn.start();
        PassportStandIn.reset();
        // an installed app is signed; Robolectric's package manager holds no signature until given one
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("01")};
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // setAppInfo's init request reaches the stand-in
        await(() -> sent("/api2/init").contains("appid=1001"));
    }

    @Test
    public void guestSignsInAndTheGameGetsTheStandInsPassport() {
        // Read before sign-in so the test can show that neither guest sign-in nor the permission
        // callback changes the device id.
        String guid = SP.getString(game, Constants.CUSTOM_DEVICE_ID, "");
        XDWayLoginActivity login = openSignIn();
        guestSignIn(login);
        await(() -> game.passport != null);

        assertTrue(game.passport.isGuest);
        assertEquals("guest" + game.passport.uid, game.passport.uname);   // the stand-in names its guests by uid
        assertEquals(game.passport.uid, SDKTxwyPassport.getPassportInfo(game).uid);
        assertTrue(login.isFinishing());
        // The welcome toast uses the passport's uname.
        assertEquals("Welcome, " + game.passport.uname, ShadowToast.getTextOfLatestToast());
        // the request was signed with the app key, and the SDK's own device id stays the same
        String body = sent("/api2/guest");
        int at = body.indexOf("&sig=");
        // The signed part is the body up to "&sig="; at + 5 skips those five characters, and what
        // follows must equal getSig over the signed part with the app key.
        assertEquals(CometUtility.getSig(body.substring(0, at), "example-app-key"), body.substring(at + 5));
        assertTrue(body.contains("guid=" + guid));
        // A permission result with empty arrays must leave the stored device id as it was.
        SDKTxwyPassport.onRequestPermissionsResult(game, 1, new String[0], new int[0]);
        assertEquals(guid, SP.getString(game, Constants.CUSTOM_DEVICE_ID, ""));
    }

    @Test
    public void refusedSignInToastsTheServersMessage() {
        XDWayLoginActivity login = openSignIn();
        // The account button may carry either id; click uses the first one that is visible.
        click(login, login.getWindow().getDecorView(), "iv_login", "login_account_btn_layout_id");
        // After the click, the fragment in fl_content is the account form.
        View account = page(login).getView();
        ((EditText) account.findViewById(id(login, "et_input_username"))).setText("nobody");
        ((EditText) account.findViewById(id(login, "et_input_password"))).setText("secret");
        click(login, account, "btn_submit");
        // The toast shows the server's refusal message, and the screen stays open with no
        // passport.
        await(() -> "No such account".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(game.passport);
        assertFalse(login.isFinishing());
    }

    @Test
    public void replyWithWrongSignIsNotTrusted() {
        // Only the next reply carries a wrong sign, so the guest sign-in reply is the one
        // rejected.
        PassportStandIn.wrongSignOnce();
        XDWayLoginActivity login = openSignIn();
        guestSignIn(login);
        // The expected toast is the ERROR_SIGNAUTH_FAILED text, read through
        // XDHelper.getStringByLocale on the sign-in screen.
        String failed = XDHelper.getStringByLocale(login, "ERROR_SIGNAUTH_FAILED");
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(game.passport);
        // A rejected reply stores nothing, so getPassportInfo stays null as well.
        assertNull(SDKTxwyPassport.getPassportInfo(game));
    }

    @Test
    public void queuedRequestsGoOneAtATimeAndAnswerOnTheUiThread() {
        // Synchronized because callbacks could come from any thread; Answer writes "off ui thread"
        // for any that do not run on the main looper.
        List<String> answered = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 5; i++) {
            final String n = "q" + i;
            Map<String, Object> params = new HashMap<>();
            params.put("device_id", n);
            // Five queued posts, each marked by its device_id, so both the order sent and the
            // order answered can be checked.
            HttpUrlConnectioHelper.doPostQueue(game, "https://passport-host.example/api2/device", new Answer(answered, n), params, "");
        }
        // A plain post to a path the server does not serve, outside the queue, which has to end in
        // onError.
        HttpUrlConnectioHelper.doPost(game, "https://passport-host.example/nothing", new Answer(answered, "404"), new HashMap<>(), "");
        await(() -> answered.size() == 6);

        assertTrue(answered.contains("error 404"));
        // Where the error lands among the answers is not fixed, so it is removed before the queued
        // answers are compared in order.
        answered.remove("error 404");
        assertEquals(List.of("q0", "q1", "q2", "q3", "q4"), answered);
        List<String> order = new ArrayList<>();
        for (String r : PassportStandIn.requests()) {
            if (r.contains("device_id=q")) {
                // Takes the two characters after "device_id=", such as "q3"; this holds for
                // single-digit indexes, which the five requests keep to.
                order.add(r.substring(r.indexOf("device_id=") + 10, r.indexOf("device_id=") + 12));
            }
        }
        // The server saw the requests in the order they were queued, matching the order of the
        // callbacks.
        assertEquals(List.of("q0", "q1", "q2", "q3", "q4"), order);
    }

    /**
     * 960 by 540 dp at mdpi in landscape, which the assertions show as half of a 1920 by 1080
     * design on each side.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void layoutScalesFromTheDesignInBothOrientations() {
        openSignIn();   // the sign-in screen measures the screen in onCreate
        // Half scale: 960 design pixels map to 480, 540 to 270, and font size 40 to 20.
        assertEquals(480, TxwyLayout.L1080P.w(960));
        assertEquals(270, TxwyLayout.L1080P.h(540));
        assertEquals(20f, TxwyLayout.L1080P.getFontSize(40), 0.01f);

        // Switching to portrait swaps width and height; init runs again on a new activity so the
        // scale is measured from the new screen.
        RuntimeEnvironment.setQualifiers("w540dp-h960dp-port");
        TxwyLayout.init(Robolectric.buildActivity(Activity.class).setup().get());
        // Portrait gives the same half scale along the swapped sides.
        assertEquals(270, TxwyLayout.L1080P.w(540));
        assertEquals(480, TxwyLayout.L1080P.h(960));

        // a navigation bar along the bottom of the portrait screen takes height, not width
        Activity portrait = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(Utils.isNavigationBarShow(portrait));
        // Raising the display's real height to 1008, 48 above the 960 portrait height, is what
        // makes isNavigationBarShow report a bar.
        shadowOf(portrait.getWindowManager().getDefaultDisplay()).setRealHeight(1008);
        assertTrue(Utils.isNavigationBarShow(portrait));
    }

    /**
     * Records the name on success and "error " plus the name on failure, or "off ui thread"
     * whenever a callback runs off the main looper, so the thread rule is part of every compared
     * list.
     */
    private static final class Answer implements HttpCallbackModelListener {
        private final List<String> answered;
        private final String name;

        Answer(List<String> answered, String name) {
            this.answered = answered;
            this.name = name;
        }

        @Override
        public void onFinish(Object response) {
            // A successful reply has to arrive parsed as a JSONObject.
            assertTrue(response instanceof JSONObject);
            answered.add(Looper.myLooper() == Looper.getMainLooper() ? name : "off ui thread");
        }

        @Override
        public void onError(Exception e) {
            answered.add(Looper.myLooper() == Looper.getMainLooper() ? "error " + name : "off ui thread");
        }
    }

    /** signIn opens the sign-in screen; it is built as the system would start it. */
    private XDWayLoginActivity openSignIn() {
        game.signIn();
        // Idling runs the queued work that starts the screen before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(XDWayLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(XDWayLoginActivity.class, intent).setup().get();
    }

    /** The guest button, then "continue as guest" in the first-time notice. */
    private void guestSignIn(XDWayLoginActivity login) {
        // Either button id may be the visible one, depending on the layout shown.
        click(login, login.getWindow().getDecorView(), "iv_guest_login", "login_guest_btn_layout_id");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The notice may not appear, so its absence is allowed.
        if (notice != null && notice.isShowing()) {
            notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, View root, String... names) {
        // Called before the click, and Pay.click does the same.
        XDHelper.initLastClickTime();
        for (String name : names) {
            View v = root.findViewById(id(activity, name));
            // Only a visible view counts; the first visible name is clicked and the looper idled
            // so its handlers finish.
            if (v != null && v.isShown()) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A button under none of the names, or not visible, fails the test here instead of
        // clicking nothing.
        throw new AssertionError("no visible view " + String.join("/", names));
    }

    private static int id(Activity activity, String name) {
        return XDHelper.getIdentifier(activity, name, "id");
    }

    private static Fragment page(XDWayLoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(id(login, "fl_content"));
    }

    /**
     * Returns the body of the first POST to path, or an empty string if none was sent; entries
     * start "POST path ", and index 5 is just past "POST ", so the search finds the space that
     * ends the path.
     */
    private static String sent(String path) {
        for (String r : PassportStandIn.requests()) {
            if (r.startsWith("POST " + path + " ")) {
                return r.substring(r.indexOf(' ', 5) + 1);
            }
        }
        return "";
    }
}
