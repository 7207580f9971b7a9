// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget): show() opens the stand-in share screen
// (standin.LocalAccountActivity, for the device's "com.facebook.auth.login" account) for a result; when that result
// comes back through the CallbackManager, the content is posted to the local account's timeline (the record:
// ShareDialog.posted) and the registered callback hears of it.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.LocalAccountActivity;

public class ShareDialog {
    /** Every content shared, in order. */
    public static final List<ShareContent> posted = Collections.synchronizedList(new ArrayList<ShareContent>());

    private final Activity activity;
    private ShareContent content;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            posted.add(content);
                            callback.onSuccess(new Sharer.Result(data.getStringExtra(LocalAccountActivity.EXTRA_ID)
                                    + "_" + posted.size()));
                        } else if (data != null && data.hasExtra(LocalAccountActivity.EXTRA_ERROR)) {
                            callback.onError(new FacebookException(data.getStringExtra(LocalAccountActivity.EXTRA_ERROR)));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        this.content = content;
        activity.startActivityForResult(LocalAccountActivity.intent(activity, "com.facebook.auth.login"),
                CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
