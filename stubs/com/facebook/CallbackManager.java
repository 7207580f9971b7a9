// Stand-in for the Facebook SDK's CallbackManager (com.facebook): hands the host activity's results to the
// Facebook callback registered for their request code, and tells whether the result was Facebook's.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
