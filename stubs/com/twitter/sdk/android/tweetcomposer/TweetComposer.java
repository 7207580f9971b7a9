// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android.tweetcomposer): show() sends the tweet (text and
// link, and the image when given) to the Twitter app's share activity; the intent sent is the record.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text = "";
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.twitter.android");
            intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            context.startActivity(intent);
        }
    }
}
