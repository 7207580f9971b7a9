/*
 * Robolectric tests of the store review prompt. SDKTxwyPassport.storeReview and openStoreReview
 * show a dialog whose visible buttons buttons() collects; a press is recorded through the
 * listener, and the review press opens the store page that assertMarket checks. The integer under
 * STORE_REVIEW in SP decides whether storeReview shows the dialog again, and under the mcc51
 * qualifier the market opens with no dialog. The last test signs in as guest against
 * PassportStandIn with storeReview set in its signinExtra, and moves the time stored under
 * SHOW_REVIEW_DIALOG_HISTORY_TIME to show when the requested review appears.
 */
package com.soldevel.passport.perm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.PassportStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** storeReview, openStoreReview and the review the server asks for after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreReviewTest {

    private final Activity game = Robolectric.setupActivity(Activity.class);
    /**
     * Records callbacks in order, so one list checks both which buttons were pressed and how many
     * times.
     */
    private final List<String> clicks = new ArrayList<>();
    private final SDKTxwyPassport.storeReviewListener listener = new SDKTxwyPassport.storeReviewListener() {
        public void onClickReview() { clicks.add("review"); }
        public void onClickWait() { clicks.add("wait"); }
        public void onClickRefuse() { clicks.add("refuse"); }
    };

    /** The shown review dialog's visible buttons: review and wait (refuse is hidden). */
    static List<Button> buttons() {
        // A missing or dismissed dialog gives an empty list instead of an error, so tests can
        // assert that nothing is showing.
        List<Button> shown = new ArrayList<>();
        View dialog = Ui.dialogView();
        for (Button b : dialog == null ? Collections.<Button>emptyList() : Ui.find(dialog, Button.class)) {
            if (b.getVisibility() == View.VISIBLE) {
                shown.add(b);
            }
        }
        return shown;
    }

    private void assertMarket(Activity activity) {
        // Expects a market details URI for the activity's own package, aimed at the
        // com.android.vending package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void storeReviewShowsTheDialogThenOnlyForThree() {
        SDKTxwyPassport.storeReview(game, listener);
        // Index 0 is the review button. After the click the dialog must be gone.
        assertEquals(2, buttons().size());
        buttons().get(0).performClick();
        assertEquals(Collections.singletonList("review"), clicks);
        assertMarket(game);
        assertTrue(buttons().isEmpty());

        // the SDK's own dialog has shown: only STORE_REVIEW 3 shows it again
        SDKTxwyPassport.storeReview(game, listener);
        assertTrue(buttons().isEmpty());
        // Setting STORE_REVIEW to 3 brings the dialog back; index 1 is the wait button.
        SP.putInt(game, Constants.STORE_REVIEW, 3);
        SDKTxwyPassport.storeReview(game, listener);
        buttons().get(1).performClick();
        assertEquals(Arrays.asList("review", "wait"), clicks);
    }

    @Test
    public void storeReviewTwoShowsNothingButOpenStoreReviewAlwaysShows() {
        // With STORE_REVIEW at 2, storeReview shows nothing, while openStoreReview shows the
        // dialog regardless.
        SP.putInt(game, Constants.STORE_REVIEW, 2);
        SDKTxwyPassport.storeReview(game, listener);
        assertTrue(buttons().isEmpty());
        SDKTxwyPassport.openStoreReview(game, listener);
        buttons().get(0).performClick();
        assertEquals(Collections.singletonList("review"), clicks);
        assertMarket(game);
    }

    @Test
    @Config(qualifiers = "mcc51")
    public void withoutTheAlertStoreReviewOpensTheMarket() {
        // Under the mcc51 configuration, storeReview opens the market straight away and shows no
        // dialog.
        SDKTxwyPassport.storeReview(game, listener);
        assertMarket(game);
        assertTrue(buttons().isEmpty());
    }

    private GameActivity signInAsGuest() throws InterruptedException {
        // The loop sleeps 10 ms and idles the main looper up to 500 times, about 5 seconds, giving
        // work outside the looper time to finish until the host finishes. If it never finishes,
        // the assert fails the test.
        GameActivity host = Robolectric.buildActivity(GameActivity.class).setup().get();
        CometPassport.model().signWithGuest(host, "", "");
        for (int i = 0; i < 500 && !host.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(host.isFinishing());
        return host;
    }

    @Test
    public void serverAsksForReviewAfterSignInOnlyInTheInterval() throws Exception {
        // Ui.signed gives the app a signature before sign-in. PassportStandIn is started and
        // reset, and storeReview 1 is added to its signinExtra.
        Ui.signed();
        PassportStandIn.start();
        PassportStandIn.reset();
        PassportStandIn.signinExtra.put("storeReview", 1);
        // asked to wait an hour ago: not yet
        SP.putInt(game, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG, 1);
        SP.putLong(game, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, System.currentTimeMillis() - 3600 * 1000L);
        signInAsGuest();
        assertTrue(buttons().isEmpty());

        SP.putLong(game, Constants.SHOW_REVIEW_DIALOG_HISTORY_TIME, System.currentTimeMillis() - 8 * 3600 * 1000L);
        signInAsGuest();
        assertEquals(2, buttons().size());
        // Reset again so the storeReview entry does not reach later tests.
        PassportStandIn.reset();
    }
}
