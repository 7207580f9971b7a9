// Stand-in for the Kakao SDK's StoryResponseCallback (com.kakao.kakaostory.callback): the outcome of a KakaoStory
// request.
package com.kakao.kakaostory.callback;

import com.kakao.network.ErrorResult;

public abstract class StoryResponseCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotKakaoStoryUser();
}
