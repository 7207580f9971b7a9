/*
 * Signs in through each network's button on the sign-in screen, or cancels, then checks the
 * passport, the saved preferences and the body posted to the passport server. Each flow opens the
 * screen with openSignIn and clicks a button. complete then runs the account screen that the
 * button started for a result. Device accounts are added before the click that starts an account
 * screen. The sign-out tests first make both Google and Facebook look signed in.
 */
package com.soldevel.passport.social;

import static com.soldevel.passport.MainLooper.await;
import static com.soldevel.passport.social.Social.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.SP;
import com.twitter.sdk.android.core.TwitterCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import standin.LocalAccountActivity;

/** Google, Facebook and Twitter sign-in from the sign-in screens, a cancelled one, and signOut. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private GameActivity game;

    @Before
    public void setUp() throws ReflectiveOperationException {
        game = game();
    }

    @Test
    @Config(qualifiers = "mcc30")
    public void googleFromTheV3Screen() {
        account("com.google", "ann@example.com");
        XDWayLoginActivity login = openSignIn(game);
        click(login, login.getWindow().getDecorView(), "iv_gg_login");
        complete(login);
        // game.passport is set after complete returns, so the test awaits it instead of reading it
        // at once.
        await(() -> game.passport != null);

        GoogleSignInAccount google = GoogleSignIn.getLastSignedInAccount(game);
        assertEquals("ann@example.com", game.passport.uname);   // the stand-in names Google accounts by email
        assertEquals("ann@example.com", SP.getString(game, Constants.EMAIL, ""));
        // Google's id and id token are saved under their own keys, and the id token is also what
        // the /api2/google body carries.
        assertEquals(google.getId(), SP.getString(game, Constants.GOOGLE_OPENID, ""));
        assertEquals(google.getIdToken(), SP.getString(game, Constants.GOOGLE_ID_TOKEN, ""));
        assertTrue(sent("/api2/google").contains("idToken=" + google.getIdToken()));
        assertTrue(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc31")
    public void facebookFromTheV4ScreenSavesTheProfile() {
        // With the current year Y, the birthday 01/01/(Y-30) has already passed this year, so the
        // saved age must be exactly 30 whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        account("com.facebook.auth.login", "Ann Lee", "gender", "female", "birthday", "01/01/" + (year - 30));
        XDWayLoginActivity login = openSignIn(game);
        click(login, login.getWindow().getDecorView(), "iv_fb_login");
        complete(login);
        await(() -> game.passport != null);

        AccessToken token = AccessToken.getCurrentAccessToken();
        // The Facebook passport name is the user id with an fb prefix.
        assertEquals("fb" + token.getUserId(), game.passport.uname);
        assertEquals(token.getUserId(), SP.getString(game, Constants.FACEBOOK_ID, ""));
        // Only the presence of this value is checked, not what it is.
        assertFalse(SP.getString(game, Constants.FACEBOOK_TOKEN_FOR_BUSINESS, "").isEmpty());
        assertEquals("Ann Lee", SP.getString(game, Constants.FB_NAME, ""));
        assertEquals("female", SP.getString(game, Constants.FB_GENDER, ""));
        assertEquals(30, SP.getInt(game, Constants.FB_AGE, 0));
        assertTrue(sent("/api2/fb").contains("accesstoken=" + token.getToken()));
    }

    @Test
    @Config(qualifiers = "mcc32")
    public void twitterFromTheAccountView() {
        account("com.twitter.android.auth.login", "ann_lee");
        XDWayLoginActivity login = openSignIn(game);
        // The account view opens from either of these ids, and the Twitter button is reached only
        // inside it.
        click(login, login.getWindow().getDecorView(), "iv_login", "login_account_btn_layout_id");
        click(login, login.getWindow().getDecorView(), "btn_twitter_login");
        complete(login);
        await(() -> game.passport != null);

        long id = TwitterCore.getInstance().getSessionManager().getActiveSession().getId();
        assertEquals("tw" + id, game.passport.uname);
        assertEquals(String.valueOf(id), SP.getString(game, Constants.TWITTER_ID, ""));
    }

    @Test
    public void cancelledSignInLeavesTheScreenOpenWithNothingSaved() {
        account("com.google", "ann@example.com");
        account("com.facebook.auth.login", "Ann Lee");
        XDWayLoginActivity login = openSignIn(game);
        // cancelNext is armed again before the Facebook click, so each of the two screens ends
        // cancelled.
        LocalAccountActivity.cancelNext();
        click(login, login.getWindow().getDecorView(), "iv_gg_login");
        complete(login);
        LocalAccountActivity.cancelNext();
        click(login, login.getWindow().getDecorView(), "iv_fb_login");
        complete(login);

        assertNull(game.passport);
        assertFalse(login.isFinishing());
        assertEquals("", SP.getString(game, Constants.EMAIL, ""));
        assertEquals("", SP.getString(game, Constants.FACEBOOK_ID, ""));
        // Joining both bodies gives "" only if neither request was sent.
        assertEquals("", sent("/api2/google") + sent("/api2/fb"));
    }

    @Test
    public void signOutLeavesFacebookAndGoogle() {
        signInToBoth();
        // With the default qualifiers, signOut clears both the Facebook token and the last Google
        // account.
        SDKTxwyPassport.signOut(game);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }

    @Test
    @Config(qualifiers = "mcc34")
    public void signOutKeepsTheOldGoogleSignIn() {
        signInToBoth();
        // Under this qualifier, signOut clears Facebook's token but leaves the Google account in
        // place.
        SDKTxwyPassport.signOut(game);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNotNull(GoogleSignIn.getLastSignedInAccount(game));
    }

    /** Both stand-ins hold a signed-in account, as after earlier sign-ins. */
    private void signInToBoth() {
        account("com.google", "ann@example.com");
        // A token for user "1" makes Facebook look signed in without running its screen.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1"));
        Intent signIn = GoogleSignIn.getClient(game, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
        Activity screen = Robolectric.buildActivity(LocalAccountActivity.class, signIn).create().get();
        // Reading the sign-in screen's result through getSignedInAccountFromIntent records the
        // last signed-in account, which the next assertion checks.
        GoogleSignIn.getSignedInAccountFromIntent(shadowOf(screen).getResultIntent());
        assertNotNull(GoogleSignIn.getLastSignedInAccount(game));
    }
}
