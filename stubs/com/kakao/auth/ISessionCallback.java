// Stand-in for the Kakao SDK's ISessionCallback (com.kakao.auth): the outcome of opening the session.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
