/*
 * Robolectric tests that drive SaveImageActivity's static SaveImage and scanFile calls and
 * AppsFlyerLib's startTracking, then check the files, toasts, broadcasts, permission requests and
 * preferences they leave behind. Before each test, UnityPlayer.currentActivity is pointed at a
 * plain Robolectric activity, the static `_unityActivity` field of SaveImageActivity is cleared,
 * and external storage is marked mounted. After each test, the listener field on AppsFlyerLib is
 * set back to null. The helpers write a real PNG into the cache directory and resolve output paths
 * under DCIM/ScreenShots on external storage, so each image test reads back a real file.
 */
package com.soldevel.passport.perm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.example.saveimagelibrary.SaveImageActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Unity image bridge and the AppsFlyer deferred attribution (AppsFlyerLib$3). */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity
     * as the Unity activity.
     */
    private final Activity unity = Robolectric.setupActivity(Activity.class);
    /**
     * Collects what the listener installed by listen receives: attribution maps turned into JSON
     * text, and failure strings.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void unityRuns() throws Exception {
        UnityPlayer.currentActivity = unity;
        // The field is static and outlives the per-test activity, so it is set to null here; an
        // activity cached while an earlier test ran cannot carry over.
        Field cached = SaveImageActivity.class.getDeclaredField("_unityActivity");
        cached.setAccessible(true);
        cached.set(null, null);
        // Storage is mounted for every test, so the save path is exercised only under that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void noListener() {
        // The field is static; if a listener stayed set, startTracking calls in later tests could
        // add to the heard list of a finished test.
        AppsFlyerLib.ˏॱ = null;
    }

    /** Without storage: the app's own package checks as granted in Robolectric unless it no longer asks for it. */
    private void noStorage() {
        // The array is copied into an ArrayList because Arrays.asList is fixed-size and removeAll
        // on it would throw. The filtered array is then written back into the same PackageInfo
        // object Robolectric holds for this app.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> asked = new ArrayList<>(java.util.Arrays.asList(info.requestedPermissions));
        asked.removeAll(java.util.Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE));
        info.requestedPermissions = asked.toArray(new String[0]);
    }

    /**
     * For example, shot("shot.jpg") resolves to DCIM/ScreenShots/shot.jpg beneath the external
     * storage directory, the path the save is expected to write.
     */
    private File shot(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/ScreenShots/" + name);
    }

    /**
     * Writes an 8x8 ARGB_8888 bitmap as a quality-100 PNG and returns its path. Try-with-resources
     * closes the stream before the path is handed to SaveImage.
     */
    private String png() throws Exception {
        File png = new File(unity.getCacheDir(), "edited.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getPath();
    }

    @Test
    public void saveImageWritesAJpegToScreenShotsAndScansIt() throws Exception {
        // Arguments are the source PNG path, the output file name, the success toast and the
        // failure toast, as the assertions below show.
        SaveImageActivity.SaveImage(png(), "shot.jpg", "saved", "failed");
        // Only the first two bytes are read. 0xFF 0xD8 is the JPEG start-of-image marker, so the
        // PNG input must have been re-encoded, not copied.
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(shot("shot.jpg"))) {
            assertEquals(2, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals("file://" + shot("shot.jpg").getPath(), sent.get(sent.size() - 1).getDataString());

        // Calling scanFile on its own shows its own fixed toast text and adds exactly one
        // broadcast, giving two in total with the one from SaveImage.
        SaveImageActivity.scanFile(shot("shot.jpg").getPath());
        assertEquals("保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void withoutStorageTheRequestIsMadeAndNothingSaved() throws Exception {
        noStorage();
        // With storage removed, SaveImage asks the Unity activity for both storage permissions,
        // write before read, and writes no file.
        SaveImageActivity.SaveImage(png(), "shot.jpg", "saved", "failed");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(unity).getLastRequestedPermission().requestedPermissions);
        assertFalse(shot("shot.jpg").exists());
    }

    @Test
    public void unreadablePngShowsTheFailToast() throws Exception {
        File bad = new File(unity.getCacheDir(), "bad.png");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a png".getBytes("UTF-8"));
        }
        // The file holds plain text. Turning off invalid image data makes decoding it fail, which
        // is the path that shows the failure toast and writes nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        SaveImageActivity.SaveImage(bad.getPath(), "bad.jpg", "saved", "failed");
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertFalse(shot("bad.jpg").exists());
    }

    /**
     * Attribution maps are stored as JSON text so the test can compare them with the JSON saved
     * under deeplinkAttribution.
     */
    private void listen() {
        AppsFlyerLib.ˏॱ = new AppsFlyerConversionListener() {
            public void onAppOpenAttribution(Map<String, String> attribution) { heard.add(new JSONObject(attribution).toString()); }
            public void onAttributionFailure(String error) { heard.add(error); }
        };
    }

    @Test
    public void deferredAttributionMergesTheReferrerStoresItAndTellsTheListener() throws Exception {
        SharedPreferences af = app.getSharedPreferences("appsflyer-data", 0);
        // The referrer is seeded as a URL-encoded query before startTracking; the %20 must be
        // decoded, so utm_source is expected to read "spring ad".
        af.edit().putString("referrer", "utm_source=spring%20ad&utm_campaign=c1").commit();
        listen();
        AppsFlyerLib.getInstance().startTracking(app, "af-dev-key");
        JSONObject stored = new JSONObject(af.getString("deeplinkAttribution", "{}"));
        assertEquals("spring ad", stored.getString("utm_source"));
        assertEquals("c1", stored.getString("utm_campaign"));
        assertEquals("true", stored.getString("is_first_launch"));
        assertEquals(1, heard.size());
        // Both sides are serialized through JSONObject, so the listener is expected to receive
        // exactly the stored attribution, including is_first_launch.
        assertEquals(stored.toString(), new JSONObject(heard.get(0)).toString());
    }

    @Test
    public void failedAttributionReachesOnlyASetListener() throws Exception {
        SharedPreferences af = app.getSharedPreferences("appsflyer-data", 0);
        // The first call has no referrer and no listener and must store nothing. After listen, the
        // same call with still no referrer sends "no install referrer" once and does store
        // is_first_launch.
        AppsFlyerLib.getInstance().startTracking(app, "af-dev-key");
        assertFalse(af.contains("deeplinkAttribution"));

        listen();
        AppsFlyerLib.getInstance().startTracking(app, "af-dev-key");
        assertEquals(Collections.singletonList("no install referrer"), heard);
        assertEquals("true", new JSONObject(af.getString("deeplinkAttribution", "{}")).getString("is_first_launch"));
    }
}
