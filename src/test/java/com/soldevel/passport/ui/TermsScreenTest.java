package com.soldevel.passport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.fragment.XDTermsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.PassportStandIn;

/** The terms page that Utils.isNeedTerms puts over the screen. */
public class TermsScreenTest extends UiTest {

    @Test
    public void koreanTermsNeedBothBoxesThenSignInGoesOn() {
        SDKTxwyPassport.setLanguage(game, "kr");
        open();
        assertTrue(page() instanceof XDTermsFragment);
        click("btnAgree");
        // Agreeing with a box unchecked gives a toast and keeps the page.
        assertEquals(str("TXWY_PLEASE_CHECK_TERMS"), ShadowToast.getTextOfLatestToast());
        ((CheckBox) v("cbTerms1")).setChecked(true);
        ((CheckBox) v("cbTerms2")).setChecked(true);
        click("btnAgree");
        // With both boxes checked, agreeing removes the page, and the guest sign-in then works as
        // usual.
        assertNull(page());
        guest();
        signedIn();
    }

    @Test
    @Config(qualifiers = "mcc13")
    public void openTermsBackAsksToQuit() {
        open();
        assertTrue(page() instanceof XDTermsFragment);
        screen.onBackPressed();
        assertEquals(str("MSG_QUIT_ALERT_INFO"), shadowOf(dialog()).getMessage());
        // Back on open terms shows the quit question but does not remove the page.
        assertTrue(page() instanceof XDTermsFragment);
    }

    @Test
    @Config(qualifiers = "mcc14")
    public void europeTermsFollowTheServersGdprAnswer() {
        PassportStandIn.initExtra.put("gdpr", "0");
        // launch runs the game's init again, so the changed gdpr value is read; opening without
        // relaunching would use the old answer.
        launch();
        open();
        assertFalse(page() instanceof XDTermsFragment);
        PassportStandIn.initExtra.put("gdpr", "1");
        launch();
        open();
        assertTrue(page() instanceof XDTermsFragment);
        assertEquals(str("txwy_term_europe_checks_data"), ((TextView) v("usageAgreement")).getText().toString());
        assertEquals("Confirm", ((Button) v("btnAgree")).getText().toString());
        // Some request to the passport carried gdpr=1.
        assertTrue(sent("gdpr=1"));
    }
}
