package com.soldevel.passport.ui;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import standin.PassportStandIn;

/** The example game against the passport stand-in; opens the sign-in screen as signIn does. */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTest {
    /**
     * Context for every SDK call; replaced each time launch runs.
     */
    Activity game;
    /**
     * Set by open; null until then.
     */
    XDWayLoginActivity screen;
    /**
     * How many times the signIn callback has run since the last open.
     */
    int did;

    @Before
    public void startGame() throws Exception {
        PassportStandIn.start();
        PassportStandIn.reset();
        // BaseLayout keeps "new" for the whole process once a V4 config is seen
        Field version = BaseLayout.class.getDeclaredField("version");
        version.setAccessible(true);
        // The field is static, so it is set with a null target; reflection gets past its access
        // modifier.
        version.set(null, "old");
        XDWayLoginActivity.isFromQueue = false;
        // The logo test turns this log switch on; without the reset, a later test's assertFalse on
        // it would fail.
        LogUtil.isOutLog = false;
        // an installed app is signed (CometUtility.getHashKey reads it)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("01")};
        launch();
    }

    /** The game starts: setAppInfo, and the init reply is taken in. */
    void launch() {
        // Clearing the stored state first makes the await below wait for this launch's init reply,
        // not a value saved by an earlier launch.
        SP.remove(RuntimeEnvironment.getApplication(), Constants.LOGIN_STATE);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> !SP.getString(game, Constants.LOGIN_STATE, "").isEmpty());
    }

    XDWayLoginActivity open() {
        did = 0;
        SDKTxwyPassport.signIn(game, () -> did++);
        // with Europe terms unagreed, signIn waits 3 s for the init reply (Utils.isNeedDeplayed)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric only records the intent that signIn starts, so the screen activity is built
        // here from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("signIn opens the screen", intent);
        screen = Robolectric.buildActivity(XDWayLoginActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T v(String id) {
        // The resource name is resolved at runtime. The result is null if the view is not in the
        // current layout, and the unchecked cast fails at the caller if the type does not match.
        return (T) screen.findViewById(XDHelper.getIdentifier(screen, id, "id"));
    }

    void click(String id) {
        // Called before every click, as link does, so clicks in quick succession within a test are
        // each handled.
        XDHelper.initLastClickTime();
        v(id).performClick();
        idle();
    }

    void type(String... idText) {
        // Arguments come in id and text pairs, for example type("et_input_username", "bob",
        // "et_input_password", "x"); an odd count throws on the last id.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) v(idText[i])).setText(idText[i + 1]);
        }
    }

    String str(String name) {
        // Looked up by name in the game's resources, so the expected text follows the test's
        // language and qualifiers.
        return game.getString(XDHelper.getIdentifier(game, name, "string"));
    }

    AlertDialog dialog() {
        // The latest AlertDialog of the test, from any activity; null if none was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Guest button, then "continue" on the first-time bind reminder. */
    void guest() {
        click("iv_guest_login");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    Fragment page() {
        // null when nothing is in fl_content, as after back or agreeing to terms.
        return screen.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(screen, "fl_content", "id"));
    }

    WebView web() {
        // Needs page() to be non-null and its view to hold wv_webview_show.
        return page().getView().findViewById(XDHelper.getIdentifier(screen, "wv_webview_show", "id"));
    }

    /** The page's link, as the page would follow it. */
    void link(String url) {
        XDHelper.initLastClickTime();
        // Calls the page's WebViewClient directly; whether it handled the URL is not checked.
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
        idle();
    }

    static String texts(View view) {
        // Walks the tree depth first and appends each TextView's text with "|"; a group holding
        // TextViews "A" and "B" gives "A|B|". Buttons and EditTexts count as TextViews.
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    void signedIn() {
        await(() -> did > 0);
        assertNotNull(SDKTxwyPassport.getPassportInfo(game));
        // A finished sign-in calls the callback, stores passport info and finishes the screen.
        assertTrue(screen.isFinishing());
    }

    /** An account made on the passport before, with the password "secret1". */
    static String account() throws Exception {
        // The modulus keeps at most eight digits: a nanoTime of 123456789012 gives "user56789012".
        String name = "user" + System.nanoTime() % 100000000;
        HttpURLConnection reg = (HttpURLConnection) new URL("https://passport-host.example/api2/reg").openConnection();
        reg.setDoOutput(true);
        reg.getOutputStream().write(("appid=1001&username=" + name + "&password=secret1").getBytes());
        // Reading the reply sends the form and waits; an error status makes getInputStream throw,
        // so the test fails here.
        reg.getInputStream().close();
        return name;
    }

    static boolean sent(String part) {
        for (String r : PassportStandIn.requests()) {
            if (r.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
