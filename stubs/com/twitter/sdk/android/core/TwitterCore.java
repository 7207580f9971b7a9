// Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android.core): holds the session manager; like the
// real one it refuses to be used before Twitter.initialize.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static synchronized TwitterCore getInstance() {
        if (!Twitter.isInitialized()) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
