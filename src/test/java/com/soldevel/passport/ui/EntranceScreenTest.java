package com.soldevel.passport.ui;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.EditText;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.fragment.XDLoginFragment;
import com.soldevel.passport.xdsdk.ui.TXWYLoginEntraceRelativeLayout;
import com.soldevel.passport.xdsdk.ui.TxwyLoginAcountLayout;
import com.soldevel.passport.xdsdk.ui.TxwyLoginThirdLayout;
import com.soldevel.passport.xdsdk.ui.TxwyTapLoginLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.PassportStandIn;

/** The first screen of signIn: the entrance views, close, back, the logo, sign-out and language. */
public class EntranceScreenTest extends UiTest {

    @Test
    public void defaultEntranceGuestSignsInAfterBindReminder() {
        open();
        // With no qualifier, the entrance is the layout wrapping fl_content; the mcc tests below
        // check the same parent for their own layouts.
        assertTrue(v("fl_content").getParent() instanceof TXWYLoginEntraceRelativeLayout);
        click("iv_gg_login");
        // getNextStartedActivity takes the intent out of Robolectric's queue, so the Facebook
        // check below cannot pass on the Google intent.
        assertNotNull("Google sign-in", shadowOf(screen).getNextStartedActivity());
        click("iv_fb_login");
        assertNotNull("Facebook sign-in", shadowOf(screen).getNextStartedActivity());
        click("iv_guest_login");
        // A first guest sign-in shows the bind reminder; nothing is sent until its positive button
        // is pressed.
        assertEquals(str("GUEST_FIRST_LOGON_TEXT"), shadowOf(dialog()).getMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        signedIn();
        assertTrue(sent("/guest"));
    }

    @Test
    @Config(qualifiers = "mcc10")
    public void v4EntranceOpensAccountViewAndCloses() {
        open();
        assertTrue(v("fl_content").getParent() instanceof TxwyLoginThirdLayout);
        click("login_guest_btn_layout_id");
        assertEquals(str("GUEST_FIRST_LOGON_TEXT"), shadowOf(dialog()).getMessage());
        // Dismissing the reminder instead of confirming keeps the guest sign-in from starting, so
        // the account view can be opened next.
        dialog().dismiss();
        click("login_account_btn_layout_id");
        assertTrue(page() instanceof XDLoginFragment);
        assertTrue(page().getView() instanceof TxwyLoginAcountLayout);
        click("btn_back");
        // Back on the account page pops it, which leaves fl_content empty.
        assertNull(page());
        click("btn_close");
        // Closing reports to the signIn callback exactly once and finishes the screen.
        assertEquals(1, did);
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc10")
    public void v4EntranceForgetPasswordOpensItsPage() {
        open();
        click("tv_forget_password");
        // Only the URL prefix is checked, because the appid value follows the forget path.
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("https://passport-host.example/forget?appid="));
    }

    @Test
    @Config(qualifiers = "mcc11")
    public void tapEntranceGuestAndPhonePage() {
        open();
        assertTrue(v("fl_content").getParent() instanceof TxwyTapLoginLayout);
        click("login_account_btn_layout_id");
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("https://passport-host.example/phone/open?"));
        // Popping the phone page brings back the entrance and its guest button.
        screen.getSupportFragmentManager().popBackStackImmediate();
        guest();
        signedIn();
    }

    @Test
    public void backAsksToQuit() {
        open().onBackPressed();
        assertEquals(str("MSG_QUIT_ALERT_INFO"), shadowOf(dialog()).getMessage());
        // With the default layout, back shows the quit question and leaves the screen open.
        assertTrue(!screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc16")
    public void backWithoutDialogLeaves() {
        open().onBackPressed();
        assertNull(dialog());
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc15")
    public void backOnBlockedNoticeReportsBack() {
        open();
        PassportStandIn.answerOnce(32208);
        guest();
        await(() -> page() != null);
        screen.onBackPressed();
        // Back on that page counts as one callback, yet the page stays in fl_content.
        assertEquals(1, did);
        assertNotNull(page());
    }

    @Test
    public void logoWithClipboardTokenSwitchesLogAndSignsInWithItInADebuggableBuildOnly() {
        ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("t", "LoginXDOauthT0KEN"));
        open();
        // The clipboard token is ignored while the app is not debuggable: the log stays off and
        // nothing is sent to /speciallogin.
        click("iv_logo");
        assertFalse(LogUtil.isOutLog);
        assertFalse(sent("/speciallogin"));

        screen.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        click("iv_logo");
        await(() -> sent("/speciallogin"));
        assertTrue(LogUtil.isOutLog);
        assertTrue(sent("token=LoginXDOauthT0KEN"));
        await(() -> "This token is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signOutClearsSessionAndShowsScreenAgain() {
        open();
        guest();
        signedIn();
        SDKTxwyPassport.signOut(game);
        // After signOut the session data is gone, so the next open shows the main entrance again.
        assertNull(SDKTxwyPassport.getPassportInfo(game));
        open();
        assertTrue(v("rl_main").isShown());
    }

    @Test
    public void setLanguageChangesScreenStrings() {
        // The language is set before open so the screen is built with the "tw" strings.
        SDKTxwyPassport.setLanguage(game, "tw");
        open();
        click("iv_login");
        assertEquals("請輸入帳號", ((EditText) v("et_input_username")).getHint().toString());
        click("btn_submit");
        // Submitting an empty username gives a toast in the same language as the hint.
        assertEquals("請輸入帳號。", ShadowToast.getTextOfLatestToast());
    }
}
