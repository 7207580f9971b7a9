// Stand-in for the Kakao SDK's AuthType (com.kakao.auth): how the login is made.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
