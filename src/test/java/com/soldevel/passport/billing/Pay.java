package com.soldevel.passport.billing;

import static com.soldevel.passport.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingStandIn;
import com.android.vending.billing.PurchaseActivity;
import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.SP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import standin.PassportStandIn;
import standin.PayStandIn;

/** The game, the store's purchase screen and the SDK's pages, as the billing tests drive them. */
final class Pay {

    /** A new game whose init reply carries THIRD_PAY settings; the store stays unpaid unless paid() ran before. */
    static GameActivity game(int thirdPay, int thirdPayLevel) {
        PassportStandIn.start();
        PassportStandIn.reset();
        PayStandIn.reset();
        PassportStandIn.initExtra.put("thirdpay", thirdPay);
        PassportStandIn.initExtra.put("thirdpaylevel", thirdPayLevel);
        PassportStandIn.initExtra.put("web_payment_level", 5);
        // an installed app is signed (setAppInfo logs the Facebook key hash of its certificate)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("01")};
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        PayHelper.getInstance(game, false).onDestroy();   // no helper left from an earlier test
        await(() -> SP.getInt(game, Constants.WEB_PAYMENT_LEVEL, 0) == 5);   // the init reply is in
        return game;
    }

    static void unpaid() {
        PassportStandIn.pubkey = "";
        InAppBillingStandIn.payWith(null);
    }

    /** The passport server hands out passport's public key; the store signs with store's private key. */
    static void paid(KeyPair passport, KeyPair store) {
        PassportStandIn.pubkey = Base64.getEncoder().encodeToString(passport.getPublic().getEncoded());
        InAppBillingStandIn.payWith(store.getPrivate());
    }

    static KeyPair key() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    /** The store's purchase screen that host started (request code 999) runs; with deliver its result goes back. */
    static void buy(Activity host, boolean deliver) {
        ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
        await(() -> {   // past the SDK pages started before (request code 1)
            ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 999) {
                screen[0] = next;
            }
            return screen[0] != null;
        });
        ShadowActivity.IntentForResult started = screen[0];
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, started.intent).create().get();
        if (deliver) {
            shadowOf(host).receiveResult(started.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        }
    }

    /** A purchase the game started but never heard back about (it was closed on the purchase screen). */
    static void leftover(Activity game, String sku, String order) {
        SDKTxwyPassport.payWithProductID(game, sku, order, "tok", 5, listener(new java.util.ArrayList<>()));
        buy(game, false);
    }

    /** The SDK page that the game started, built as the system would start it. */
    static XDWayLoginActivity page(Activity game) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do {   // past the purchase screens started before
            intent = shadowOf(game).getNextStartedActivity();
        } while (intent.getComponent().getClassName().equals(PurchaseActivity.class.getName()));
        assertEquals(XDWayLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(XDWayLoginActivity.class, intent).setup().get();
    }

    static WebView web(XDWayLoginActivity page) {
        Fragment f = page.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(page, "fl_content", "id"));
        return (WebView) f.getView().findViewById(XDHelper.getIdentifier(page, "wv_webview_show", "id"));
    }

    /** The page follows a link. */
    static void link(XDWayLoginActivity page, String url) {
        WebView web = web(page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(XDWayLoginActivity page, String id) {
        XDHelper.initLastClickTime();
        web(page).getRootView().findViewById(XDHelper.getIdentifier(page, id, "id")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Guest sign-in on the sign-in screen. */
    static void signIn(GameActivity game) {
        game.signIn();
        XDWayLoginActivity login = page(game);
        View root = login.getWindow().getDecorView();
        for (String id : new String[]{"iv_guest_login", "login_guest_btn_layout_id"}) {
            View v = root.findViewById(XDHelper.getIdentifier(login, id, "id"));
            if (v != null && v.isShown()) {
                XDHelper.initLastClickTime();
                v.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        if (notice != null && notice.isShowing()) {
            notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        await(() -> game.passport != null);
    }

    /** Records "paid SKU PRICE CUR COUNT UID" and "cancelled UID". */
    static SDKTxwyPassport.PassportPayDelegete delegate(List<String> got) {
        return new SDKTxwyPassport.PassportPayDelegete() {
            public void txwyWillPay(String productID, Number price, String currency, Number count) {
            }

            public void txwyDidPay(String productID, Number price, String currency, Number count, String uid) {
                got.add("paid " + productID + " " + price + " " + currency + " " + count + " " + uid);
            }

            public void txwyDidBindAdExchange(String productID, Number price, String currency, Number count) {
            }

            public void txwyPayCancelled(String uid) {
                got.add("cancelled " + uid);
            }
        };
    }

    /** Records "pay SKU AMOUNT CUR" and "cancel". */
    static SDKTxwyPassport.PaymentListener listener(List<String> got) {
        return new SDKTxwyPassport.PaymentListener() {
            @Override
            public void onPayment(SkuDetails d) {
                got.add(d == null ? "pay null" : "pay " + d.getSku() + " " + d.getAmount() + " " + d.getCur());
            }

            @Override
            public void onCancel() {
                got.add("cancel");
            }
        };
    }
}
