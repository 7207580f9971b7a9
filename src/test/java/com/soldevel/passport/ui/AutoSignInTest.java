/*
 * Signs in once, ages the saved session, then reopens the screen and checks which requests the
 * automatic sign-in sends.
 */
package com.soldevel.passport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;

import standin.PassportStandIn;

/** The screen reopened with a saved sign-in signs in by itself. */
public class AutoSignInTest extends UiTest {

    /** A guest sign-in a day ago: the session is old, the token is kept. */
    private int signedInYesterday() {
        open();
        guest();
        signedIn();
        // Backdating the saved timestamp by 90000 seconds, which is 25 hours, makes the session
        // older than a day.
        SP.putLong(game, Constants.TIMESTAMP, System.currentTimeMillis() / 1000 - 90000);
        PassportStandIn.reset();
        return SDKTxwyPassport.getPassportInfo(game).uid;
    }

    @Test
    public void reopenedScreenSignsInWithSavedToken() {
        int uid = signedInYesterday();
        open();
        signedIn();
        assertTrue(sent("/auth") && !sent("/guest"));
        assertEquals(uid, SDKTxwyPassport.getPassportInfo(game).uid);
    }

    @Test
    public void refusedTokenSignsInAgainByType() {
        int uid = signedInYesterday();
        // With the next request answered by this code, the /auth call with the saved token is
        // refused, and the screen falls back to a guest sign-in that keeps the same uid.
        PassportStandIn.answerOnce(8898);
        open();
        signedIn();
        assertTrue(sent("/auth") && sent("/guest"));
        assertEquals(uid, SDKTxwyPassport.getPassportInfo(game).uid);
    }

    @Test
    public void xindongSignsInWithSavedOpenid() {
        // No sign-in is run here: the saved type, openid and name alone lead the screen to
        // /api2/xindong.
        SP.putString(game, Constants.INTYPE, "xindong");
        SP.putString(game, Constants.XD_OPENID, "xd" + System.nanoTime());
        SP.putString(game, Constants.LOGIN_UNAME, "xdplayer");
        open();
        signedIn();
        assertTrue(sent("/api2/xindong"));
        assertEquals("xdplayer", SDKTxwyPassport.getPassportInfo(game).uname);
    }
}
