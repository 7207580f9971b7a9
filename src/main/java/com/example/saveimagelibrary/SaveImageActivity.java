/*
 * Static helpers, called from a Unity-hosted app, that re-encode an image file as a JPEG under
 * DCIM/ScreenShots on external storage, report the outcome with a toast and ask the media scanner
 * to index the result. getActivity finds the current activity by reflection and caches it.
 * SaveImage takes the application context from that activity and then calls getPrimission, which
 * reads that context through getPackageName. The context must therefore be set before the
 * permission check runs.
 */
package com.example.saveimagelibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class SaveImageActivity {
    /**
     * Set only by getActivity and only while it is null, so once found it is never replaced by a
     * later activity.
     */
    private static Activity _unityActivity;
    private static SaveImageActivity sharedInstance;

    /**
     * getPackageName reads this, so SaveImage and scanFile set it first; if it were null the
     * lookup would throw and be caught.
     */
    public static Context context;

    public static void SaveImage(String editedPng, String fileName, String successLog, String failLog) {
        context = getActivity().getApplicationContext();

        if(! getPrimission()){
            return;
        }
        // With a storage root of /storage/emulated/0 this gives
        // /storage/emulated/0/DCIM/ScreenShots, and fileName is appended unchanged.
        String fileDir = Environment.getExternalStorageDirectory() + "/DCIM/ScreenShots";
        // The folder is only created while storage is mounted; otherwise opening the file below
        // fails and shows the fail toast.
        CheckFile(fileDir);
        String destFilePath = fileDir+"/"+fileName;


        // decodeFile returns null for an unreadable or missing path: the fail toast, nothing saved.
        Bitmap b = BitmapFactory.decodeFile(editedPng);
        if (b == null) {
            Toast.makeText(_unityActivity, failLog, Toast.LENGTH_SHORT).show();
            return;
        }
        File dest = new File(destFilePath);
        FileOutputStream ouyt = null;
        try {
            ouyt=new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            Log.w("cat", e.toString());
            Toast.makeText(_unityActivity, failLog, Toast.LENGTH_SHORT).show();
            return;
        }
        // The image is always written as JPEG at quality 100, whatever the source format or the
        // name's extension.
        b.compress(Bitmap.CompressFormat.JPEG, 100, ouyt);
        boolean written = true;
        try{
            ouyt.flush();
        }catch(IOException e){
            Log.w("cat", e.toString());
            Toast.makeText(_unityActivity, failLog, Toast.LENGTH_SHORT).show();
            written = false;
        }
        try{
            ouyt.close();
        }catch(IOException e){
            Log.w("cat", e.toString());
            Toast.makeText(_unityActivity, failLog, Toast.LENGTH_SHORT).show();
            written = false;
        }

        // Reached whether or not flush and close succeeded, so the pixel memory is freed before
        // the failure return.
        b.recycle();

        // A failed flush or close has shown the fail toast: no success toast and no scan.
        if (!written) {
            return;
        }
        Toast.makeText(_unityActivity, successLog, Toast.LENGTH_SHORT).show();

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFilePath)));
    }

    /**
     * Shows a fixed toast and asks the media scanner to index path, building the URI with
     * Uri.fromFile and sending the broadcast through the activity.
     */
    public static void scanFile(String path) {
        context = getActivity().getApplicationContext();
        Toast.makeText(context, "保存到相册", Toast.LENGTH_SHORT).show();
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        getActivity().sendBroadcast(scanIntent);
    }

    public static void CheckFile(String folder) {

        String sdCardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            File file = new File(folder);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }


    /**
     * Looks up the package's own info to read its name; any exception, including a null context,
     * is logged and gives null.
     */
    public static String getPackageName() {
        String pkname = null;
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(SaveImageActivity.context.getPackageName(), 0);
            pkname = packageInfo.packageName;
    
    
        } catch (Exception e) {
            Log.e("Unity", "------------ getPackageName error");
        }
    
        return pkname;
    }

    public static boolean getPrimission()
    {
        String pkname = getPackageName();

        PackageManager pm = getActivity().getPackageManager();

        boolean android_permission_WRITE_EXTERNAL_STORAGE = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", pkname));
        boolean android_permission_READ_EXTERNAL_STORAGE = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", pkname));

        // Both permissions must already be granted for an immediate true.
        if(android_permission_WRITE_EXTERNAL_STORAGE && android_permission_READ_EXTERNAL_STORAGE)
            return true;

        // Runtime requests exist only from API 23 (M); on older versions only the earlier check
        // decides the result.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getActivity().requestPermissions(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 15);
        }

        // requestPermissions returns before the user answers, so this re-check sees only grants
        // already in place. The answer for request code 15 goes to the activity's own result
        // callback.
        android_permission_WRITE_EXTERNAL_STORAGE = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", pkname));
        android_permission_READ_EXTERNAL_STORAGE = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", pkname));

        if(android_permission_WRITE_EXTERNAL_STORAGE && android_permission_READ_EXTERNAL_STORAGE)
            return true;

        return false;
    }

    /**
     * Reads the static currentActivity field of UnityPlayer by reflection; the class passed as
     * receiver is ignored for a static field. Lookup failures are swallowed and give null, and a
     * null read leaves the cache empty so the next call tries again.
     */
    private static Activity getActivity() {
        if (_unityActivity != null) {
            return _unityActivity;
        }
        try {
            Class<?> classUnityPlayer = Class
                    .forName("com.unity3d.player.UnityPlayer");
            Field fieldCurrentActivity = classUnityPlayer
                    .getDeclaredField("currentActivity");
            _unityActivity = (Activity) fieldCurrentActivity.get(classUnityPlayer);

        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }

        return _unityActivity;
    }
}
