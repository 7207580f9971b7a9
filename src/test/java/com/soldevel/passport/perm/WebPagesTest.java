package com.soldevel.passport.perm;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDTermsFragment;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** userCenter, bugReport, navigate, iLikeWithSvrID and the comet:// links of the page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static final String PAGE = "https://passport-host.example/page";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity game = Robolectric.setupActivity(Activity.class);
    /**
     * Set by page(); the helpers after it act on the activity and web view of the most recent
     * page.
     */
    private XDWayLoginActivity host;
    private WebView web;

    /** Runs the sign-in activity that the game's call started, until its web page has loaded. */
    private String page() throws InterruptedException {
        // The wv_webview_show id is looked up by name through XDHelper. The loop idles up to 300
        // times at 10 ms until that view exists.
        host = Robolectric.buildActivity(XDWayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        int id = XDHelper.getIdentifier(host, "wv_webview_show", "id");
        for (int i = 0; i < 300 && (web = host.findViewById(id)) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    private String navigate() throws InterruptedException {
        SDKTxwyPassport.navigate(game, PAGE);
        return page();
    }

    private void link(String url) {
        // Calls the client's shouldOverrideUrlLoading directly, as following a link in the page
        // would, then idles so posted work has run.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn() {
        // These are the values assertSigned expects. The space in "tok 1" shows how the token is
        // encoded in each URL.
        SP.putInt(game, Constants.UID, 42);
        SP.putString(game, Constants.APPID, "1001");
        SP.putString(game, Constants.USERNAME, "ann");
        SP.putString(game, Constants.TOKEN, "tok 1");
    }

    private void installBrowser() throws Exception {
        // Registers an activity for VIEW intents on https with DEFAULT and BROWSABLE categories,
        // so a web link resolves to a handler.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private void assertSigned(String url, String hostAndPath) {
        // The query order up to sig is fixed. The signature is then recomputed from the page's own
        // time parameter with s1 and Ann, so the check holds whatever time the call used.
        assertTrue(url, url.startsWith("https://" + hostAndPath + "?appid=1001&s=s1&uid=42&uname=ann&nickname=Ann&sig="));
        Uri uri = Uri.parse(url);
        assertEquals(CometUtility.getBugReportSig(game, "s1", "Ann", Long.parseLong(uri.getQueryParameter("time")), "1001", "42", "ann"),
                uri.getQueryParameter("sig"));
        assertEquals("tok 1", uri.getQueryParameter("token"));
    }

    @Test
    public void userCenterNeedsSignInThenOpensTheSignedPage() throws Exception {
        // Without UID in SP, userCenter shows the USER_NOT_LOGIN text and starts nothing.
        SDKTxwyPassport.userCenter(game, "s1", "Ann", "dev");
        assertEquals(XDHelper.getStringByLocale(game, "USER_NOT_LOGIN"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        signIn();
        SDKTxwyPassport.userCenter(game, "s1", "Ann", "dev");
        assertSigned(page(), CometOptions.getUserCenterHost(game));
    }

    @Test
    public void bugReportOpensTheSignedServicePage() throws Exception {
        signIn();
        SDKTxwyPassport.bugReport(game, "s1", "Ann", "1.0");
        // bugReport's page sits at the service host followed by "/", while the user center uses
        // its host as it stands.
        assertSigned(page(), CometOptions.getServiceCenterHost(game) + "/");
    }

    @Test
    public void navigateAppendsTheToken() throws Exception {
        signIn();
        // The token is form-encoded with the space as "+". It joins with "?" on a bare URL and
        // with "&" when a query already exists.
        assertEquals(PAGE + "?xdgtoken=tok+1", navigate());
        SDKTxwyPassport.navigate(game, PAGE + "?a=1");
        assertEquals(PAGE + "?a=1&xdgtoken=tok+1", page());
    }

    @Test
    public void iLikeOpensTheBrowser() throws Exception {
        installBrowser();
        signIn();
        // iLikeWithSvrID opens a browser intent, not the web page. Only the URL up to "l=" is
        // fixed.
        SDKTxwyPassport.iLikeWithSvrID(game, "s1", "Ann");
        Intent browse = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString().startsWith("https://apps.sdk-host.example/interfaces/fb_hd.aspx?appid=1001&svrid=s1&nickname=Ann&l="));
    }

    @Test
    public void questionCallbackReturnsOk() throws Exception {
        // (the payment callback is covered with the web payment, in billing's tests)
        navigate();
        link("comet://sdk_question_callback");
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertTrue(host.isFinishing());
    }

    @Test
    public void closeFinishesAndDismissRemovesThePage() throws Exception {
        navigate();
        // dismiss removes the fragment in fl_content but keeps the activity, while close finishes
        // it; navigate is called again to get a fresh host for close.
        link("comet://sdk_webview_dismiss");
        assertNull(host.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(host, "fl_content", "id")));
        assertFalse(host.isFinishing());
        navigate();
        link("comet://sdk_webview_close");
        assertTrue(host.isFinishing());
    }

    @Test
    public void bindPhoneSavesThePlatformUidAndBroadcasts() throws Exception {
        navigate();
        link("comet://sdk_bind_phone?platform_uid=777");
        assertEquals("777", SP.getString(game, Constants.WEGAMES_PLATFORM_UID, ""));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("PASSPORT_UPDATED", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void commandsFromAnOutsidePageAreIgnored() throws Exception {
        navigate();
        link("https://www.example.com/news");
        assertEquals("https://www.example.com/news", web.getUrl());
        link("comet://sdk_bind_phone?platform_uid=666");
        link("comet://sdk_webview_close");
        assertEquals("", SP.getString(game, Constants.WEGAMES_PLATFORM_UID, ""));
        assertFalse(host.isFinishing());
    }

    @Test
    public void takePhotosAndShouldBindAnswerThePage() throws Exception {
        navigate();
        link("comet://sdk_should_take_photos");
        // Each request is answered by loading a javascript: call with 'ok' into the page.
        assertEquals("javascript:sdk_should_take_snapshot_new('ok');", shadowOf(web).getLastLoadedUrl());
        navigate();   // the shadow web view takes a javascript: answer for its page
        link("comet://sdk_should_guest_bind_google");
        assertEquals("javascript:sdk_should_guest_bind_google('ok');", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void requestPhotosAndTheFileChooserHandBackTheImage() throws Exception {
        navigate();
        link("comet://sdk_request_photos");
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        final List<Uri[]> given = new ArrayList<>();
        // The params argument is null. The chooser started for result is answered with RESULT_OK
        // and a content URI, which must reach the page's callback as a one-element array.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { given.add(value); }
        }, null);
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, given.get(0));
    }

    @Test
    public void outsideLinksGoToTheBrowser() throws Exception {
        installBrowser();
        navigate();
        // The sdk_target_outside=1 query sends the link to the installed browser with its URL
        // unchanged.
        link("https://www.example.com/news?sdk_target_outside=1");
        assertEquals("https://www.example.com/news?sdk_target_outside=1", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutHeaderHidesTheHeadAndTermsOpen() throws Exception {
        navigate();
        // A URL ending in #_withoutheader.html hides the head view and is still loaded. The terms
        // link then shows XDTermsFragment with isUserCenter set.
        link(PAGE + "#_withoutheader.html");
        assertEquals(View.GONE, host.findViewById(XDHelper.getIdentifier(host, "head", "id")).getVisibility());
        assertEquals(PAGE + "#_withoutheader.html", shadowOf(web).getLastLoadedUrl());

        link("comet://sdk_webview_terms");
        Fragment shown = host.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(host, "fl_content", "id"));
        assertTrue(shown instanceof XDTermsFragment);
        assertTrue(shown.getArguments().getBoolean("isUserCenter"));
    }

    @Test
    public void pageAsksForReviewOnlyInTheInterval() throws Exception {
        navigate();
        link("comet://sdk_request_storereview");
        // Index 1 of the visible buttons is wait, as in StoreReviewTest; a second request right
        // after must show nothing.
        StoreReviewTest.buttons().get(1).performClick();
        // "wait" keeps it away for 7 hours
        link("comet://sdk_request_storereview");
        assertTrue(StoreReviewTest.buttons().isEmpty());
    }

    @Test
    public void backGoesThroughThePageHistoryThenCloses() throws Exception {
        String first = navigate();
        // History entries are pushed by hand so back has an earlier page: the first press returns
        // to the first URL, and the second, with no earlier entry left, finishes the host.
        shadowOf(web).pushEntryToHistory(first);
        link(PAGE + "/next");
        shadowOf(web).pushEntryToHistory(PAGE + "/next");
        View back = host.findViewById(XDHelper.getIdentifier(host, "back", "id"));
        back.performClick();
        assertEquals(first, web.getUrl());
        assertFalse(host.isFinishing());
        back.performClick();
        assertTrue(host.isFinishing());
    }
}
