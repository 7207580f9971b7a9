/*
 * Shares content to other apps. shareToTwitter passes the bitmap to getImgUri, which writes it as
 * a JPEG under the app cache and turns that file into a content Uri with FileProvider. It then
 * opens the Twitter composer with the text, the link and that image. If any step of getting the
 * Uri fails, the composer still opens, without the image. shareToKakao hands its bitmap and text
 * directly to KakaoHelper.
 */
package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.share.kakao.KakaoHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class ShareHelper {

    public static final String TAG = "ShareHelper";

    /**
     * 将 图片分享到twitter
     */

    public static void shareToTwitter(Activity activity, String msg, URL url, Bitmap bitmap) {
        LogUtil.d(TAG, "shareToTwitter");
        // Stays null when getImgUri throws or returns null. A null bitmap, for example, raises a
        // NullPointerException that the Throwable branch catches. The composer then opens with
        // only the text and the URL.
        Uri uri = null;
        try {
            uri = getImgUri(activity, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(msg).url(url);
        if (uri != null)
            builder.image(uri);
        else
            LogUtil.d(TAG, "get Image uri faile!");
        builder.show();
    }

    /**
     * 保存分享图片到cache文件夹,并获取图片的Uri
     *
     * @throws IOException
     */
    public static Uri getImgUri(Activity activity, Bitmap bitmap) throws IOException {
        File cachePath = new File(activity.getCacheDir(), "images");
        // The current-millis name gives calls made in different milliseconds separate files
        // instead of overwriting one.
        File cacheTempFiles = new File(cachePath, "temp_" + System.currentTimeMillis() + ".jpg");
        cacheTempFiles.getParentFile().mkdirs();
        FileOutputStream fos = null;//创建输出流
        try {
            fos = new FileOutputStream(cacheTempFiles);//指定要输出的文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        // Quality 100 writes the JPEG at maximum quality; this file is what the returned Uri
        // points to.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//写到图片
        try {
            fos.flush();//缓存写到文件里面
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fos.close();//关闭输出流
        } catch (IOException e) {
            e.printStackTrace();
        }


        Uri uri = null;
        try {
            // The FileProvider authority comes from a third-party config key and must match a
            // declared provider whose paths cover the cache images folder. Otherwise getUriForFile
            // throws, and the catch makes this method return null instead of propagating the
            // error.
            String authority = XDHelper.getThirdParty(activity, "twitter_provider_authorities");
            LogUtil.d(TAG, "fileprovider Path: " + authority);
            uri = FileProvider.getUriForFile(activity, authority, cacheTempFiles);
            LogUtil.d(TAG, "getImgUri-- " + uri);
        } catch (Throwable e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return uri;
    }


    /**
     * 分享到kakao
     *
     * @param bitmap  要分享的 bitmap
     * @param info    图片介绍
     */
    public static void shareToKakao(Activity context, Bitmap bitmap, String info) {
        LogUtil.d(TAG, "shareToKakao");
        KakaoHelper.requestPostPhoto(context, bitmap, info);
    }


}
