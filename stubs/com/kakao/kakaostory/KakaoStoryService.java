// Stand-in for the Kakao SDK's KakaoStoryService (com.kakao.kakaostory): the local account's KakaoStory. Uploads
// keep each file's bytes (KakaoStoryService.images, by the url handed back); posts are kept in
// KakaoStoryService.posted, the record of what was shared. Both need an open Session; answers come on the main
// thread, as the real ones do.
package com.kakao.kakaostory;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KakaoStoryService {
    public static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public static final List<MyStoryInfo> posted = Collections.synchronizedList(new ArrayList<MyStoryInfo>());
    private static final KakaoStoryService instance = new KakaoStoryService();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static KakaoStoryService getInstance() {
        return instance;
    }

    public void requestMultiUpload(final StoryResponseCallback<List<String>> callback, List<File> fileList) {
        if (!Session.getCurrentSession().isOpened()) {
            closed(callback);
            return;
        }
        final List<String> urls = new ArrayList<>();
        try {
            for (File file : fileList) {
                // Unlike the real service, which returns URLs from Kakao's servers, the URL is
                // made from the count of images already stored and the file's name, so the first
                // upload gets index 0.
                String url = "https://story.local/img/" + images.size() + "/" + file.getName();
                images.put(url, Files.readAllBytes(file.toPath()));
                urls.add(url);
            }
        } catch (IOException e) {
            final String message = e.toString();
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new ErrorResult(message));
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(urls);
            }
        });
    }

    public void requestPostPhoto(final StoryResponseCallback<MyStoryInfo> callback, List<String> imageUrlList,
                                 String content) {
        if (!Session.getCurrentSession().isOpened()) {
            closed(callback);
            return;
        }
        for (final String url : imageUrlList) {
            if (!images.containsKey(url)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new ErrorResult("no uploaded image " + url));
                    }
                });
                return;
            }
        }
        // The id here comes from the post count (story.1 for the first post), not from KakaoStory.
        final MyStoryInfo story = new MyStoryInfo("story." + (posted.size() + 1), content, new ArrayList<>(imageUrlList));
        posted.add(story);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(story);
            }
        });
    }

    private void closed(final StoryResponseCallback<?> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSessionClosed(new ErrorResult("session is closed"));
            }
        });
    }
}
