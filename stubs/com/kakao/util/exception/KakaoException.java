// Stand-in for the Kakao SDK's KakaoException (com.kakao.util.exception): a failed login.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
