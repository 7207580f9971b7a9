/*
 * Runs the store pay flow end to end under Robolectric and judges it only by what it leaves
 * behind: strings the listeners add to got, PayStandIn.orders(), and log lines. Each test sets up
 * the store with Pay, builds a game, starts a purchase or a page, drives it with Pay.buy or
 * Pay.page, then uses await until the expected result appears. Orders appear as order/product, for
 * example sn1/com.game.gem60, which shows which game order each credit went to.
 */
package com.soldevel.passport.billing;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingStandIn;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import standin.PayStandIn;

/** The Google Play route: purchase, credit at the pay server, consumption, report; refusal; remedy; OOAP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc40")   // TapDB is configured: paymentSuccess is on record in its log
public class GooglePlayPayTest {
    private final List<String> got = new ArrayList<>();

    @After
    public void storeUnpaidAgain() {
        // Runs after every test so store state does not carry into the next one; it is the same
        // call the first test starts with.
        Pay.unpaid();
    }

    @Test
    public void unpaidStoreEndsThePurchaseCancelled() {
        Pay.unpaid();
        GameActivity game = Pay.game(0, 0);
        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn1", "tok", 5, Pay.listener(got));
        Pay.buy(game, true);
        await(() -> !got.isEmpty());
        assertEquals(List.of("cancel"), got);
        assertTrue(PayStandIn.orders().isEmpty());
    }

    @Test
    public void paidPurchaseIsCreditedConsumedAndReported() throws Exception {
        KeyPair key = Pay.key();
        // Both arguments are the same key pair; the refusal test differs only in passing two
        // separate pairs.
        Pay.paid(key, key);
        GameActivity game = Pay.game(0, 0);
        SDKTxwyPassport.payWithProductIDv2(game, "com.game.gem60", "sn1", "tok", 5, Pay.delegate(got));
        Pay.buy(game, true);
        await(() -> !got.isEmpty());
        // The v2 delegate line also carries the token, while the v1 listener below reports only
        // product, price and currency.
        assertEquals(List.of("paid com.game.gem60 30.0 TWD 1 tok"), got);
        assertEquals(List.of("sn1/com.game.gem60"), PayStandIn.orders());
        boolean charged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapDB")) {
            // The log shows the 30.0 price as 3000, with an id that starts with GPA.
            charged |= item.msg.matches("onChargeOnlySuccess GPA\\.\\S+ com\\.game\\.gem60 3000 TWD");
        }
        assertTrue(charged);
        // consumed: the same product sells again
        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn2", "tok", 5, Pay.listener(got));
        Pay.buy(game, true);
        // got already holds the first result, so the wait is for a second entry.
        await(() -> got.size() == 2);
        assertEquals("pay com.game.gem60 30.0 TWD", got.get(1));
        assertEquals(List.of("sn1/com.game.gem60", "sn2/com.game.gem60"), PayStandIn.orders());
    }

    @Test
    public void purchaseNotSignedWithThePassportsKeyIsRefused() throws Exception {
        Pay.paid(Pay.key(), Pay.key());
        GameActivity game = Pay.game(0, 0);
        SDKTxwyPassport.payWithProductID(game, "com.game.gem60", "sn1", "tok", 5, Pay.listener(got));
        Pay.buy(game, true);
        await(() -> !got.isEmpty());
        assertEquals(List.of("cancel"), got);
        assertTrue(PayStandIn.orders().isEmpty());
    }

    @Test
    public void leftoverPurchasesAreCreditedAfterSignInAndOnTheBugReportAndUserCenterPages() throws Exception {
        KeyPair key = Pay.key();
        Pay.paid(key, key);
        GameActivity game = Pay.game(0, 0);
        Pay.leftover(game, "com.game.gem60", "sn1");
        Pay.signIn(game);
        // equals works here because this is the first credit; the later rounds use contains
        // because orders accumulate.
        await(() -> PayStandIn.orders().equals(List.of("sn1/com.game.gem60")));

        Pay.leftover(game, "com.game.gem330", "sn2");
        SDKTxwyPassport.bugReport(game, "s1", "nick", "1.0");
        Pay.page(game);
        await(() -> PayStandIn.orders().contains("sn2/com.game.gem330"));

        Pay.leftover(game, "com.game.monthcard", "sn3");
        SDKTxwyPassport.userCenter(game, "s1", "nick", "1.0");
        Pay.page(game);
        await(() -> PayStandIn.orders().contains("sn3/com.game.monthcard"));
    }

    @Test
    public void outsidePurchaseIsFoundForSignedInUsersAndCredited() throws Exception {
        KeyPair key = Pay.key();
        Pay.paid(key, key);
        GameActivity game = Pay.game(0, 0);
        // A one-slot array lets the lambda pass the inventory out to the later OOAPPurchase call.
        Inventory[] inv = new Inventory[1];
        SDKTxwyPassport.QueryListener query = (productId, inventory) -> {
            got.add("owned " + productId);
            inv[0] = inventory;
        };
        Pay.leftover(game, "com.game.gem60", "sn1");   // bought in the game
        android.content.Intent screen = InAppBillingStandIn.connect(game)
                .getBuyIntent(3, game.getPackageName(), "com.game.gem330", "inapp", "").getParcelable("BUY_INTENT");
        // Creating the purchase screen directly buys com.game.gem330 with no game order behind it;
        // the remedy below leaves it uncredited, and only the later query reports it.
        Robolectric.buildActivity(com.android.vending.billing.PurchaseActivity.class, screen).create();   // bought in the store
        SDKTxwyPassport.OOAPQuery(game, query);
        Pay.signIn(game);
        // Checked right after sign-in without waiting: the query made before sign-in has produced
        // nothing.
        assertTrue(got.isEmpty());   // not signed in when asked: no answer
        // the remedy after sign-in credits the game's purchase only
        await(() -> PayStandIn.orders().equals(List.of("sn1/com.game.gem60")));

        SDKTxwyPassport.OOAPQuery(game, query);
        await(() -> !got.isEmpty());
        assertEquals(List.of("owned com.game.gem330"), got);

        // Credits the outside purchase under the new order sn9, using the inventory the query
        // returned.
        SDKTxwyPassport.OOAPPurchase(game, "com.game.gem330", "sn9", "tok", inv[0], Pay.listener(got));
        await(() -> got.size() == 2);
        assertEquals("pay com.game.gem330 150.0 TWD", got.get(1));
        assertTrue(PayStandIn.orders().contains("sn9/com.game.gem330"));
    }
}
