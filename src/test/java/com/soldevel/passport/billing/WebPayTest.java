/*
 * Drives the payment routes that the init reply's thirdpay and thirdpaylevel settings select, and
 * checks what reaches the game's callbacks. Each test builds a game through Pay.game, calls a pay
 * method, then follows the SDK page or store screen it starts with Pay.page, Pay.link, Pay.click
 * and Pay.buy. Charge pages are checked by the prefix of the URL their web view loaded, made of
 * CHARGE, the order id, mark and level. Listeners and delegates write into got, so each assertion
 * is the full sequence of callbacks received.
 */
package com.soldevel.passport.billing;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import standin.PayStandIn;

/** The routes THIRD_PAY picks (web payment page, choice dialog, web above the level), payWithWeb, and the page's reiap link. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    /**
     * The order id follows s= directly, and mark and level come after it.
     */
    private static final String CHARGE = "https://passport-host.example/charge.ashx?t=1001&s=";
    private final List<String> got = new ArrayList<>();

    /**
     * Runs after each test, so a test that called Pay.paid leaves no signing key or server public
     * key behind for the next one.
     */
    @After
    public void storeUnpaidAgain() {
        Pay.unpaid();
    }

    @Test
    public void thirdPay2OpensTheChargePageWhoseCallbackReportsPayment() {
        Pay.unpaid();
        GameActivity game = Pay.game(2, 0);
        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn1", "tok", 5, Pay.listener(got));
        XDWayLoginActivity page = Pay.page(game);
        // mark and level carry the token and level that were passed to payWithProductID.
        assertTrue(shadowOf(Pay.web(page)).getLastLoadedUrl().startsWith(CHARGE + "sn1&mark=tok&level=5&"));
        // The payment callback link closes the page and reports a payment with empty details,
        // which is where the first entry "pay  0.0 " comes from.
        Pay.link(page, "comet://sdk_payment_callback");
        assertTrue(page.isFinishing());

        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn2", "tok", 5, Pay.listener(got));
        // Leaving the page through either its close or its back button counts as a cancel.
        Pay.click(Pay.page(game), "close");
        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn3", "tok", 5, Pay.listener(got));
        Pay.click(Pay.page(game), "back");
        assertEquals(List.of("pay  0.0 ", "cancel", "cancel"), got);
    }

    @Test
    public void payWithProductIDv2OnTheChargePageReportsThePayment() {
        Pay.unpaid();
        GameActivity game = Pay.game(2, 0);
        SDKTxwyPassport.payWithProductIDv2(game, "com.game.gem60", "sn1", "tok", 6, Pay.delegate(got));
        Pay.link(Pay.page(game), "comet://sdk_payment_callback");
        // The delegate form reports through txwyDidPay with empty product and currency, price 0.0,
        // count 1 and the token as uid.
        assertEquals(List.of("paid  0.0  1 tok"), got);
    }

    @Test
    public void thirdPay1AboveTheLevelOffersGoogleOrWeb() {
        Pay.unpaid();
        // thirdpay 1 with level 10: a payment at level 11 first shows a choice dialog.
        GameActivity game = Pay.game(1, 10);
        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn1", "tok", 11, Pay.listener(got));
        choose(DialogInterface.BUTTON_POSITIVE);   // Google Play: the unpaid store cancels
        // Delivering the unpaid store's result gives the first cancel.
        Pay.buy(game, true);
        await(() -> !got.isEmpty());

        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn2", "tok", 11, Pay.listener(got));
        // The neutral button picks the web page, which keeps the caller's mark and level in the
        // charge URL.
        choose(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shadowOf(Pay.web(Pay.page(game))).getLastLoadedUrl().startsWith(CHARGE + "sn2&mark=tok&level=11&"));

        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn4", "tok", 11, Pay.listener(got));
        ShadowAlertDialog.getLatestAlertDialog().cancel();   // the choice cancelled: onCancel
        // Kept to show that the next payment, at the level, opens no new dialog.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn3", "tok", 10, Pay.listener(got));
        assertTrue(shown == ShadowAlertDialog.getLatestAlertDialog());   // at the level: no choice, Google Play
        Pay.buy(game, true);
        // Three cancels: twice from the unpaid store and once from the cancelled dialog; the web
        // choice for sn2 adds nothing because its page is never closed.
        await(() -> got.size() == 3);
        assertEquals(List.of("cancel", "cancel", "cancel"), got);
    }

    @Test
    public void thirdPay3AboveTheLevelPaysOnTheWeb() {
        Pay.unpaid();
        GameActivity game = Pay.game(3, 10);
        SDKTxwyPassport.payWithProductIDv2(game, "com.game.gem60", "sn1", "tok", 11, Pay.delegate(got));
        XDWayLoginActivity page = Pay.page(game);
        assertTrue(shadowOf(Pay.web(page)).getLastLoadedUrl().startsWith(CHARGE + "sn1&mark=&level=1&"));   // payWithWeb: no mark, level 1
        Pay.link(page, "comet://sdk_payment_callback");
        assertEquals(List.of("paid  0.0  1 tok"), got);

        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn2", "tok", 10, Pay.listener(got));
        // Pay.buy waits until the store's purchase screen (request code 999) has been started,
        // which is all this route needs to show.
        Pay.buy(game, true);   // at the level: Google Play
    }

    @Test
    public void payWithWebOpensTheChargePageInBothForms() {
        Pay.unpaid();
        GameActivity game = Pay.game(0, 0);
        SDKTxwyPassport.payWithWeb(game, "sn1");
        assertTrue(shadowOf(Pay.web(Pay.page(game))).getLastLoadedUrl().startsWith(CHARGE + "sn1&mark=&level=1&"));

        // The delegate form also loads mark empty and level 1, so the token and level 3 passed
        // here do not reach the URL.
        SDKTxwyPassport.payWithWeb(game, "sn2", "tok", 3, Pay.delegate(got));
        XDWayLoginActivity page = Pay.page(game);
        assertTrue(shadowOf(Pay.web(page)).getLastLoadedUrl().startsWith(CHARGE + "sn2&mark=&level=1&"));
        // Backing out reports txwyPayCancelled with the token as uid.
        Pay.click(page, "back");
        assertEquals(List.of("cancelled tok"), got);

        // the init reply's web_payment_level is 5
        assertFalse(SDKTxwyPassport.isSupportWebPayment(game, 4));
        // The check is inclusive: 4 is below the level of 5, and 5 itself is supported.
        assertTrue(SDKTxwyPassport.isSupportWebPayment(game, 5));
    }

    @Test
    public void reiapLinkOnAPagePaysForItsProduct() throws Exception {
        // One key pair fills both roles, so the public key the server hands out matches the
        // private key the store signs with.
        KeyPair key = Pay.key();
        Pay.paid(key, key);
        GameActivity game = Pay.game(0, 0);
        // bugReport serves here only to open an SDK page whose web view can follow the reiap link.
        SDKTxwyPassport.bugReport(game, "s1", "nick", "1.0");
        XDWayLoginActivity page = Pay.page(game);
        // pid names the product and sid the order.
        Pay.link(page, "comet://sdk_comet_reiap?pid=com.game.gem330&sid=sn7&mark=m&level=1");
        // The purchase screen is started from the page, not the game, so its result goes back to
        // the page.
        Pay.buy(page, true);
        // Passes once the recorded orders are exactly one entry, written as sid/pid.
        await(() -> PayStandIn.orders().equals(List.of("sn7/com.game.gem330")));
    }

    /**
     * Asserts the latest dialog is showing before clicking, so a route that skipped the choice
     * fails here.
     */
    private static void choose(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
    }
}
