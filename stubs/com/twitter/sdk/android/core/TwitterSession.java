// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android.core): a signed-in user.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final String authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(String authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public long getId() {
        return userId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
