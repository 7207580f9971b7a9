package com.soldevel.passport.ui;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ui.TxwyStopServiceLayout;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.robolectric.annotation.Config;


import standin.PassportStandIn;

/** Server replies that open a page or a notice over the screen, and the links of those pages. */
public class WebPageTest extends UiTest {

    private String pageUrl() {
        // The last URL loaded into the current page's WebView; needs a page in fl_content.
        return shadowOf(web()).getLastLoadedUrl();
    }

    @Test
    public void guestVerifyCodeResendsWithCode() {
        open();
        // Set before the guest click so that the guest request is the one answered with 8899.
        PassportStandIn.answerOnce(8899);
        guest();
        await(() -> page() != null);
        assertTrue(pageUrl().contains("/getggimage?"));
        link("comet://sdk_web_captcha?code=4321");
        // The captcha link retries the guest sign-in with code=4321 as captcha, and the page goes
        // away.
        signedIn();
        assertTrue(sent("/guest") && sent("captcha=4321"));
        assertNull(page());
    }

    @Test
    public void accountVerifyCodeResendsWithCode() throws Exception {
        String name = account();
        open();
        click("iv_login");
        type("et_input_username", name, "et_input_password", "secret1");
        PassportStandIn.answerOnce(8899);
        click("btn_submit");
        // The page is awaited because the reply comes off the main thread; its class is matched by
        // simple name.
        await(() -> page() != null && page().getClass().getSimpleName().equals("WebViewsShow"));
        link("comet://sdk_web_captcha?code=4321");
        signedIn();
        assertTrue(sent("/signin") && sent("captcha=4321"));
    }

    @Test
    public void queuePageLinkSignsInAgain() {
        open();
        PassportStandIn.answerOnce(32205);
        guest();
        await(() -> page() != null);
        assertTrue(pageUrl().startsWith("https://pq.sdk-host.example/r/sdk/32205?"));
        PassportStandIn.reset();
        // The link's inType picks the sign-in that is retried; guest here, checked by the /guest
        // request below.
        link("cometid://signin_with_queue?inType=guest");
        signedIn();
        assertTrue(sent("/guest"));
    }

    @Test
    public void queueBroadcastForAnAccountSignInListensOnce() {
        open();
        screen.sendBroadcast(new Intent("SIGNIN_WITH_QUEUE").putExtra("inType", "txwy"));
        idle();
        // After the broadcast is handled, exactly one receiver is registered for the action, not
        // two.
        assertEquals(1, shadowOf(screen.getApplication()).getReceiversForIntent(new Intent("SIGNIN_WITH_QUEUE")).size());
    }

    @Test
    public void stopServiceNoticeShowsMessageAndTapHides() {
        open();
        PassportStandIn.answerOnce(32203);
        guest();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The notice is added as the last child of the content view, on top of the screen.
        View notice = content.getChildAt(content.getChildCount() - 1);
        assertTrue(notice instanceof TxwyStopServiceLayout);
        await(() -> notice.getVisibility() == View.VISIBLE);
        assertTrue(texts(notice).contains("The server is under maintenance"));
        notice.performClick();
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void loadErrorNoticeGoesBack() {
        open();
        click("iv_login");
        click("tv_forget_password");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error is fed to the client directly, as a
        // failed load would report it.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "offline", pageUrl());
        View notice = ((ViewGroup) page().getView()).getChildAt(0);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(texts(notice).contains(str("ERROR_NETWORD_FAILED")));
        notice.performClick();
        idle();
        // Tapping the error notice goes back to the account login page from which forget password
        // was opened.
        assertEquals("XDLoginFragment", page().getClass().getSimpleName());
    }

    @Test
    public void forcedQuitDialog() {
        open();
        PassportStandIn.answerOnce(92001);
        guest();
        // String.valueOf turns the dialog message into a String so that equals compares text.
        await(() -> str("ERROR_QUIT_INFO").equals(String.valueOf(shadowOf(dialog()).getMessage())));
    }

    @Test
    @Config(qualifiers = "mcc11")
    public void phonePageLinksSignIn() throws Exception {
        String name = account();
        open();
        String[] links = {"type=guest", "type=phone&phone=0911222333&captcha=1234", "type=token", "type=pwd&name=" + name + "&pwd=secret1"};
        for (String l : links) {
            if (l.equals("type=token")) {
                // The token link uses the uid and token stored by the phone sign-in just before; 0
                // and "" if none are stored.
                l += "&userid=" + SP.getInt(game, Constants.UID, 0) + "&token=" + SP.getString(game, Constants.TOKEN, "");
            }
            // From the second link on, the user signs out and the screen is reopened, which also
            // resets did, so each signedIn check counts only its own link.
            if (did > 0) {
                SDKTxwyPassport.signOut(game);
                open();
            }
            click("login_account_btn_layout_id");
            link("comet://sdk_web_login?" + l);
            signedIn();
        }
    }
}
