/*
 * Drives each SDKTxwyPassport share call against a game built by Social.game and checks what it
 * starts, posts or toasts. Facebook feeds start a screen for a result, which handle completes and
 * passes to handleActivityResult. The posted contents are then read from ShareDialog.posted, with
 * the latest one at the end. The other shares start plain intents that carry the image as a
 * FileProvider Uri. Calls made within three seconds of lastClick are dropped, so the tests move
 * lastClick back between shares.
 */
package com.soldevel.passport.social;

import static com.soldevel.passport.MainLooper.await;
import static com.soldevel.passport.social.Social.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.soldevel.passport.example.GameActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.XDHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.LocalAccountActivity;

/** Feeds to Facebook, and the image shares to Instagram, Line, Twitter and Kakao. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private GameActivity game;
    /**
     * A small 8 by 8 bitmap serves as the shared image in every test, and assertSame checks that
     * the photo share keeps this very object.
     */
    private final Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    /**
     * Collects, in order, every result the feed callbacks report: "success" or the failure
     * message.
     */
    private final List<String> fed = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        game = game();
        account("com.facebook.auth.login", "Ann Lee");
        // lastClick is static, so zeroing it stops a share from an earlier test from throttling
        // this test's first call.
        SDKTxwyPassport.lastClick = 0;
    }

    @Test
    public void feedWithLinkBothFormsThreeSecondsApart() {
        SDKTxwyPassport.feedWithLink(game, "https://game.example/a", fed::add);
        assertTrue(handle(game));   // the result is Facebook's own
        assertEquals(List.of("success"), fed);
        assertEquals("https://game.example/a", lastLink().getContentUrl().toString());

        SDKTxwyPassport.feedWithLink(game, "Come and play", "https://game.example/b", fed::add);
        assertNull(shadowOf(game).getNextStartedActivityForResult());   // within three seconds of the last
        // Moving lastClick back by 3 makes the last accepted share look three seconds older, so
        // the repeat call goes through.
        SDKTxwyPassport.lastClick -= 3;
        SDKTxwyPassport.feedWithLink(game, "Come and play", "https://game.example/b", fed::add);
        assertTrue(handle(game));
        assertEquals(List.of("success", "success"), fed);
        assertEquals("Come and play", lastLink().getQuote());
        assertEquals("https://game.example/b", lastLink().getContentUrl().toString());
    }

    @Test
    public void feedWithImageBothFormsReportSuccessOrTheFailure() throws Exception {
        SDKTxwyPassport.feedWithImage(game, new URL("https://game.example/p.png"), "caption", image, fed::add);
        assertTrue(handle(game));
        SharePhotoContent posted = (SharePhotoContent) ShareDialog.posted.get(ShareDialog.posted.size() - 1);
        assertSame(image, posted.getPhotos().get(0).getBitmap());

        SDKTxwyPassport.lastClick -= 3;
        // failNext makes the next account screen end with this message, which the callback then
        // reports instead of success.
        LocalAccountActivity.failNext("The network is down");
        SDKTxwyPassport.feedWithImage(game, image, fed::add);
        assertTrue(handle(game));
        assertEquals(List.of("success", "The network is down"), fed);
    }

    @Test
    public void shareWithInstagramSendsTheImageWhenInstagramIsInstalled() {
        SDKTxwyPassport.shareWithInstagram(game, image);
        // Instagram is not installed yet, so the share only toasts the error text.
        assertEquals(XDHelper.getStringByLocale(game, "MSG_SHARED_ERROR"), ShadowToast.getTextOfLatestToast());

        shadowOf(game.getPackageManager()).addPackage("com.instagram.android");
        SDKTxwyPassport.lastClick -= 3;
        SDKTxwyPassport.shareWithInstagram(game, image);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertSharedImage(sent);
    }

    @Test
    public void shareImageToLineGoesToLinesShareActivity() {
        SDKTxwyPassport.shareImageToLine(game, image);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // Line's share goes through a chooser whose EXTRA_INTENT holds the actual intent to Line's
        // package.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jp.naver.line.android", sent.getComponent().getPackageName());
        assertSharedImage(sent);
    }

    @Test
    public void twitterFeedOpensTheComposerOrFacebookOrSaysItCannot() throws Exception {
        SDKTxwyPassport.twitterFeed(game, "Come and play", new URL("https://game.example/t"), image);
        // Without the Twitter app the call toasts the error instead of starting anything.
        assertEquals(XDHelper.getStringByLocale(game, "MSG_SHARED_ERROR"), ShadowToast.getTextOfLatestToast());

        shadowOf(game.getPackageManager()).addPackage("com.twitter.android");
        SDKTxwyPassport.twitterFeed(game, "Come and play", new URL("https://game.example/t"), image);
        Intent tweet = shadowOf(game).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Come and play https://game.example/t", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertSharedImage(tweet);

        // A URL ending in #FEED_WITH_FACEBOOK sends the share to Facebook's link dialog instead,
        // with the text as its quote.
        SDKTxwyPassport.twitterFeed(game, "Come and play", new URL("https://game.example/f#FEED_WITH_FACEBOOK"), image);
        assertTrue(handle(game));
        assertEquals("https://game.example/f#FEED_WITH_FACEBOOK", lastLink().getContentUrl().toString());
        assertEquals("Come and play", lastLink().getQuote());
    }

    @Test
    @Config(qualifiers = "mcc33")
    public void kakaoFeedSignsInToKakaoThenPostsTheImageAndText() {
        // The Kakao account lets Kakao's sign-in screen succeed, and the story is posted later,
        // which is why the test awaits it.
        account("com.kakao.talk", "ann");
        SDKTxwyPassport.kakaoFeed(game, "Come and play", image);
        assertFalse(handle(game));   // the Kakao sign-in's result goes to Kakao, not to Facebook
        await(() -> !KakaoStoryService.posted.isEmpty());
        MyStoryInfo story = KakaoStoryService.posted.get(KakaoStoryService.posted.size() - 1);
        assertEquals("Come and play", story.getContent());
        assertEquals(1, story.getImageUrls().size());
        // KakaoStoryService.images maps each uploaded image URL to its bytes, so the story's
        // single URL must point at a non-empty upload.
        assertTrue(KakaoStoryService.images.get(story.getImageUrls().get(0)).length > 0);
    }

    private static ShareLinkContent lastLink() {
        // Casts the latest post, so this fails if the last share was a photo and not a link.
        return (ShareLinkContent) ShareDialog.posted.get(ShareDialog.posted.size() - 1);
    }

    /** The intent carries the image as a content Uri of the SDK's FileProvider, over a file in the cache. */
    private void assertSharedImage(Intent sent) {
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority must match the SDK's FileProvider. The Uri's last segment names the file
        // under images/ in the cache, and that file must hold bytes.
        assertEquals("txwy.xdsdk.fileprovider", uri.getAuthority());
        assertTrue(new File(game.getCacheDir(), "images/" + uri.getLastPathSegment()).length() > 0);
    }
}
