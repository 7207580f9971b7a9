/*
 * Runs the account-view screens through UiTest's helpers, typing into fields and clicking by id.
 * It then checks the sign-in, the requests sent and the toasts. The mcc qualifiers select which
 * form of the screens each test drives, so the same ids lead to different pages. The WeGames
 * failure test also swaps the process-wide default HTTPS socket factory.
 */
package com.soldevel.passport.ui;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.fragment.XDRegistFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import standin.PassportStandIn;

/** The account view (V3, V4, WeGames) and the register page it opens. */
public class AccountScreenTest extends UiTest {

    /**
     * nanoTime modulo 100000000 keeps at most eight digits: a reading ending in 123456789 gives
     * user23456789, so the name differs from run to run.
     */
    private final String name = "user" + System.nanoTime() % 100000000;

    @Test
    public void registersFromAccountView() {
        open();
        click("iv_login");
        // type takes pairs of field id and text.
        type("et_input_username", name, "et_input_password", "secret1");
        click("btn_register");
        signedIn();
        assertTrue(sent("/reg"));
    }

    @Test
    public void accountSignsIn() throws Exception {
        String name = account();
        open();
        click("iv_login");
        type("et_input_username", name, "et_input_password", "secret1");
        click("btn_submit");
        signedIn();
        assertEquals(name, SDKTxwyPassport.getPassportInfo(game).uname);
    }

    @Test
    public void forgetPasswordOpensItsPage() {
        open();
        click("iv_login");
        click("tv_forget_password");
        assertTrue(page() instanceof WebViewsShow);
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("https://passport-host.example/forget?appid=1001&"));
    }

    @Test
    @Config(qualifiers = "mcc10")
    public void registerPageRejectsBadInputAndSendsNothing() {
        open();
        click("login_account_btn_layout_id");
        click("tv_register");
        assertTrue(page() instanceof XDRegistFragment);
        // Each row holds a username, a password, a confirmation and the string key of the expected
        // toast. Each row breaks a single rule, so the toast names that one check.
        String[][] cases = {
                {"", "", "", "MSG_INPUT_USERNAME"},
                {name, "", "", "MSG_INPUT_PASSWORD"},
                {name, "secret1", "secret2", "MSG_INPUT_CONFIRM"},
                {"abc", "secret1", "secret1", "reg_uesrname"},
                {name, "abc", "abc", "reg_password"},
                {"bad-" + name, "secret1", "secret1", "XD_SDK_MSG_USERNAME_FAILS"}};
        for (String[] c : cases) {
            type("et_input_username", c[0], "et_input_password", c[1], "et_input_confirm_password", c[2]);
            click("btn_register");
            assertEquals(str(c[3]), ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected inputs produced a /reg request.
        assertFalse(sent("/reg"));
    }

    @Test
    @Config(qualifiers = "mcc10")
    public void registerPageRegisters() {
        open();
        click("login_account_btn_layout_id");
        click("tv_register");
        type("et_input_username", name, "et_input_password", "secret1", "et_input_confirm_password", "secret1");
        click("btn_register");
        signedIn();
        assertTrue(sent("username=" + name));
        // The register page's request carries no captcha field.
        assertFalse(sent("captcha"));
    }

    @Test
    @Config(qualifiers = "mcc12")
    public void wegamesRegistersAndSignsIn() {
        open();
        click("iv_login");
        // The first btn_register opens the WeGames register page, and the second, after typing,
        // submits it.
        click("btn_register");
        type("et_input_username", name, "et_input_password", "secret1", "et_input_confirm_password", "secret1");
        click("btn_register");
        signedIn();
        assertTrue(sent("wg_method=user.register"));
        // The platform uid from registering must come back unchanged when the same name signs in
        // again.
        String platformUid = SDKTxwyPassport.getPassportInfo(game).platform_uid;
        SDKTxwyPassport.signOut(game);
        // Clearing the recorded requests means the later sent checks see only the second sign-in.
        PassportStandIn.reset();
        open();
        click("iv_login");
        type("et_input_username", name, "et_input_password", "secret1");
        click("btn_submit");
        signedIn();
        assertTrue(sent("wg_method=user.login") && sent("/api2/wegames"));
        assertEquals(platformUid, SDKTxwyPassport.getPassportInfo(game).platform_uid);
    }

    @Test
    @Config(qualifiers = "mcc12")
    public void wegamesSignInFailuresCloseTheLoadingAndSaySo() throws Exception {
        open();
        click("iv_login");
        type("et_input_username", name, "et_input_password", "secret1");
        PassportStandIn.answerOnce(2);   // neither success nor refusal
        click("btn_submit");
        // The loading dialog closing marks the end of the attempt, and the toast is read after
        // that.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(str("ERROR_NETWORD_FAILED"), ShadowToast.getTextOfLatestToast());

        // the network fails: no connection to the WeGames API is trusted
        SSLSocketFactory online = HttpsURLConnection.getDefaultSSLSocketFactory();
        // An empty KeyStore, loaded from null, gives a TrustManagerFactory whose managers accept
        // no certificate, so every handshake through the default factory fails.
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext offline = SSLContext.getInstance("TLS");
        offline.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(offline.getSocketFactory());
        try {
            // Both the submit button and the third-party WeGames sign-in with "google" must fail
            // the same way.
            for (Runnable signIn : new Runnable[]{() -> click("btn_submit"),
                    () -> CometPassport.model().wegameThirdPassport(screen, "google")}) {
                // The toast is reset first, so each pass reads its own toast and not the previous
                // one.
                ShadowToast.reset();
                signIn.run();
                await(() -> !ShadowDialog.getLatestDialog().isShowing());
                assertEquals(str("ERROR_NETWORD_FAILED"), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Putting back the saved factory keeps later tests in the same process from having
            // every HTTPS connection fail.
            HttpsURLConnection.setDefaultSSLSocketFactory(online);
        }
    }
}
