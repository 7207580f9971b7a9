/*
 * Static entry points only; the one shared piece of state is the Kakao Session singleton.
 * requestPostPhoto either posts straight away or registers a one-shot session callback and starts
 * a login. For that login to finish, the host activity's results must be passed to
 * onActivityResult. postPhoto writes the bitmap to a cache JPEG, uploads it, then posts the
 * returned image URLs with the text. Every failure along the way ends in a log line, and nothing
 * is reported back to the caller.
 */
package com.soldevel.passport.xdsdk.share.kakao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.exception.KakaoException;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 分享图片到 KakaoStory：未登录 Kakao 时先登录（结果经 SDKTxwyPassport.handleActivityResult 回到 onActivityResult），
 * 登录后上传图片再发布。
 */
public class KakaoHelper {
    private static final String TAG = "KakaoHelper";

    public static void requestPostPhoto(final Activity activity, final Bitmap bitmap, final String info) {
        LogUtil.d(TAG, "requestPostPhoto");
        final Session session = Session.getCurrentSession();
        // Already logged in, so the login step is skipped and the post goes out immediately.
        if (session.isOpened()) {
            postPhoto(activity, bitmap, info);
            return;
        }
        session.addCallback(new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                // The callback removes itself on both success and failure, so a later session open
                // does not repeat this post.
                session.removeCallback(this);
                postPhoto(activity, bitmap, info);
            }

            @Override
            public void onSessionOpenFailed(KakaoException exception) {
                session.removeCallback(this);
                LogUtil.d(TAG, "Kakao登录失败: " + exception.getMessage());
            }
        });
        // Opens login with the KAKAO_TALK auth type. The outcome arrives later through
        // onActivityResult, which then fires the callback registered above.
        session.open(AuthType.KAKAO_TALK, activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
    }

    private static void postPhoto(Activity activity, Bitmap bitmap, final String info) {
        // The file name carries the current time in milliseconds under cache/images, so successive
        // shares get separate files. mkdirs creates the images folder on first use.
        File file = new File(new File(activity.getCacheDir(), "images"), "kakao_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // JPEG at quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            LogUtil.e(TAG, "save image failed: " + e);
            return;
        }
        // Two-step chain: the upload returns image URLs, and the nested request posts those URLs
        // together with the info text.
        KakaoStoryService.getInstance().requestMultiUpload(new Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> imageUrls) {
                KakaoStoryService.getInstance().requestPostPhoto(new Callback<MyStoryInfo>() {
                    @Override
                    public void onSuccess(MyStoryInfo result) {
                        LogUtil.d(TAG, "KakaoStory posted: " + result.getId());
                    }
                }, imageUrls, info);
            }
        }, Collections.singletonList(file));
    }

    /**
     * 失败只记日志
     */
    private abstract static class Callback<T> extends StoryResponseCallback<T> {
        /**
         * Subclasses supply only onSuccess. These three failure paths all just log and stop the
         * chain.
         */
        @Override
        public void onFailure(ErrorResult errorResult) {
            LogUtil.d(TAG, "KakaoStory failed: " + errorResult.getErrorMessage());
        }

        @Override
        public void onSessionClosed(ErrorResult errorResult) {
            LogUtil.d(TAG, "KakaoStory session closed: " + errorResult.getErrorMessage());
        }

        @Override
        public void onNotKakaoStoryUser() {
            LogUtil.d(TAG, "not KakaoStory user");
        }
    }
}
