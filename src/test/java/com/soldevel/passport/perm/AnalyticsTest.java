/*
 * Checks what the SDK reports to TapDB, AppsFlyer and Firebase Analytics, comparing Ui.logs for
 * each service name, plus two smaller features: the Firebase message switch and verifyObbFile.
 * Tests under the mcc50 qualifier expect all three services active; the test without it expects
 * every log empty and the message switch on. gameEvents fires one call of each game-event method,
 * so a single test can compare the whole sequence each service received.
 */
package com.soldevel.passport.perm;

import android.app.Activity;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The TapDB, AppsFlyer and Firebase hooks (config mcc50 turns all three on), the message switch and the OBB check. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * A plain activity, new for each test because JUnit creates a new instance per test method.
     */
    private final Activity game = Robolectric.setupActivity(Activity.class);

    /** A game whose OBB folder is in its data dir: Robolectric gives activities none. */
    public static class ObbGame extends Activity {
        @Override
        public File getObbDir() {
            // getDir creates the folder if needed, so main.obb can be written into it directly.
            return getDir("obb", 0);
        }
    }

    private void gameEvents() {
        // Server svr1 and level 5 show up in the expected logs as setServer, setLevel, af_level
        // and level.
        SDKTxwyPassport.trackAccount(game, "svr1", 5);
        SDKTxwyPassport.evtCompletedTutorial(game);
        SDKTxwyPassport.evtUnlockedAchievement(game);
        SDKTxwyPassport.evtTrack(game, "boss_down");
        // onResume and onStop pass the activity, whose class name TapDB logs.
        SDKTxwyPassport.onResume(game);
        SDKTxwyPassport.onStop(game);
    }

    @Test
    @Config(qualifiers = "mcc50")
    public void setAppInfoStartsTapDbAndAppsFlyer() {
        Ui.signed();
        // The fuid argument reaches TapDB's init; the expected logs show the host set before init
        // and an install event after tracking starts.
        SDKTxwyPassport.setAppInfo(game, "1001", "key", "fuid-1", "en");
        assertEquals(Arrays.asList("setHost https://tapdb.example/", "init tyrant-1 fuid-1 null"), Ui.logs("TapDB"));
        assertEquals(Arrays.asList("startTracking af-dev-key", "trackEvent install {install=install}"), Ui.logs("AppsFlyer"));
    }

    @Test
    @Config(qualifiers = "mcc50")
    public void signInReportsTheUserAndTheLoginTimeBucket() {
        SP.putInt(game, Constants.UID, 42);
        SP.putString(game, Constants.USERNAME, "ann");
        // FIRST_USED_TIME is set three hours back, counted in seconds; the expected signin_2 event
        // is the one reported for that time.
        SP.putLong(game, Constants.FIRST_USED_TIME, System.currentTimeMillis() / 1000 - 3 * 3600);
        ThirdParty.didSignIn(game);
        // With a uid and a username stored, the user is reported as registered, with the username
        // last.
        assertEquals(Collections.singletonList("setUser 42 TGTTypeRegistered TGTSexUnknown 0 ann"), Ui.logs("TapDB"));
        assertEquals(Arrays.asList("trackEvent af_complete_registration {af_registration_method=}", "trackEvent signin_2 {}"),
                Ui.logs("AppsFlyer"));
        assertEquals(Arrays.asList("login", "signin_2"), Ui.logs("FirebaseAnalytics"));
    }

    @Test
    @Config(qualifiers = "mcc50")
    public void gameEventsReachEachConfiguredService() {
        gameEvents();
        assertEquals(Arrays.asList("setServer svr1", "setLevel 5", "onResume Activity", "onStop Activity"), Ui.logs("TapDB"));
        assertEquals(Arrays.asList("trackEvent af_level_achieved {af_level=5}",
                "trackEvent af_tutorial_completion {af_tutorial_id=TUTORIAL_ID}",
                "trackEvent af_achievement_unlocked {af_achievement_id=ACHIEVEMENT_ID}",
                "trackEvent boss_down {}"), Ui.logs("AppsFlyer"));
        assertEquals(Arrays.asList("level_up level=5", "tutorial_complete",
                "unlock_achievement achievement_id=ACHIEVEMENT_ID", "boss_down"), Ui.logs("FirebaseAnalytics"));
    }

    @Test
    public void withoutTheirKeysNothingIsReportedAndFirebaseMessagesAreOn() {
        Ui.signed();
        SDKTxwyPassport.setAppInfo(game, "1001", "key", "fuid-1", "en");
        ThirdParty.didSignIn(game);
        gameEvents();
        // Without mcc50 all three logs stay empty, even after setAppInfo, sign-in and every game
        // event.
        assertTrue(Ui.logs("TapDB").isEmpty());
        assertTrue(Ui.logs("AppsFlyer").isEmpty());
        assertTrue(Ui.logs("FirebaseAnalytics").isEmpty());
        // Without mcc50 the message switch is on.
        assertTrue(SDKTxwyPassport.getFirbaseMessageSwitchState(game));
    }

    @Test
    @Config(qualifiers = "mcc50")
    public void firebaseMessagesOffByConfigButTheStoredChoiceWins() {
        // Under mcc50 the switch starts off; after firebaseMessageSwitch stores true, the stored
        // value is what getFirbaseMessageSwitchState returns.
        assertFalse(SDKTxwyPassport.getFirbaseMessageSwitchState(game));
        SDKTxwyPassport.firebaseMessageSwitch(game, true);
        assertTrue(SDKTxwyPassport.getFirbaseMessageSwitchState(game));
    }

    @Test
    public void verifyObbFileMatchesOnlyTheFilesMd5() throws Exception {
        // This local, built from ObbGame so that an OBB folder exists, hides the field of the same
        // name.
        Activity game = Robolectric.setupActivity(ObbGame.class);
        try (FileOutputStream out = new FileOutputStream(new File(game.getObbDir(), "main.obb"))) {
            // The file content fixes the md5 that the check compares with.
            out.write("obb49".getBytes("UTF-8"));
        }
        // this md5 begins with 0
        assertTrue(SDKTxwyPassport.verifyObbFile(game, "/main.obb", "0f4c53d62aa3a62227919226c351cd05"));
        // Only the first hex digit differs from the matching hash, and the check fails.
        assertFalse(SDKTxwyPassport.verifyObbFile(game, "/main.obb", "1f4c53d62aa3a62227919226c351cd05"));
        // A file that is not in the OBB folder fails even with the right hash.
        assertFalse(SDKTxwyPassport.verifyObbFile(game, "/patch.obb", "0f4c53d62aa3a62227919226c351cd05"));
    }
}
