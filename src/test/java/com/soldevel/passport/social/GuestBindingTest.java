/*
 * Signs a guest in on the sign-in screen, opens the user center and follows its Google, Facebook
 * and Twitter binding links in that order on one page. Each link goes straight to the page's
 * WebViewClient. Social.complete then answers the account screen that the binding starts for a
 * result. The test waits for the toast and reads the body posted to the passport server.
 */
package com.soldevel.passport.social;

import static com.soldevel.passport.MainLooper.await;
import static com.soldevel.passport.social.Social.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.twitter.sdk.android.core.TwitterCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user-center page's links bind a guest to Google, Facebook and Twitter. */
@RunWith(RobolectricTestRunner.class)
public class GuestBindingTest {

    @Test
    @Config(qualifiers = "mcc32")
    public void userCenterLinksSendTheBindingAndToastItsMessage() throws ReflectiveOperationException {
        GameActivity game = game();
        // accounts of their own: the stand-in server keeps the Google accounts the other tests signed in
        account("com.google", "bo@example.com");
        account("com.facebook.auth.login", "Bo Berg");
        account("com.twitter.android.auth.login", "bo_berg");
        // With no Facebook token and no Twitter session, those bindings start without a session of
        // their own.
        LoginManager.getInstance().logOut();
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        XDWayLoginActivity login = openSignIn(game);
        // Social.click presses the first of these ids that is visible, so either form of the guest
        // button works.
        click(login, login.getWindow().getDecorView(), "iv_guest_login", "login_guest_btn_layout_id");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The notice is optional, so its positive button is pressed only when one is showing; the
        // guest passport is awaited either way.
        if (notice != null && notice.isShowing()) {
            notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        await(() -> game.passport != null);

        SDKTxwyPassport.userCenter(game, "s1", "Ann", "dev");
        idle();
        XDWayLoginActivity page = Robolectric.buildActivity(XDWayLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        int webId = XDHelper.getIdentifier(page, "wv_webview_show", "id");
        // The web view is awaited by id, as it may not be among the page's views right after
        // setup.
        await(() -> page.findViewById(webId) != null);
        WebView web = page.findViewById(webId);

        link(web, "comet://sdk_guest_bind_google");
        complete(page);
        await(() -> "Bound to google".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sent("/api2/guestbindgoogle2").contains("openid=" + GoogleSignIn.getLastSignedInAccount(page).getId()));

        link(web, "comet://sdk_guest_bind_facebook");
        complete(page);
        await(() -> !sent("/api2/guestbinding").isEmpty());
        assertTrue(sent("/api2/guestbinding").contains("fid=" + AccessToken.getCurrentAccessToken().getUserId()));
        await(() -> "This account is bound already".equals(ShadowToast.getTextOfLatestToast()));

        // Twitter's binding expects the same toast as Facebook's, so without this reset the await
        // would pass on the old toast.
        ShadowToast.reset();
        link(web, "comet://sdk_guest_bind_twitter");
        complete(page);
        await(() -> "This account is bound already".equals(ShadowToast.getTextOfLatestToast()));
        long twitterId = TwitterCore.getInstance().getSessionManager().getActiveSession().getId();
        assertTrue(sent("/api2/bindtwitter").contains("openid=" + twitterId));
    }

    private static void link(WebView web, String url) {
        // Calling shouldOverrideUrlLoading acts as if the page had navigated to url, and idle then
        // runs the work it posted.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }
}
