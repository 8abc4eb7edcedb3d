/*
 * Stand-in for Twitter Kit's TweetComposer: its Builder makes a send intent for the Twitter app
 * when it is installed, else a view intent for the web tweet page.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * The Builder takes text and image at most once each, and neither may be null; createIntent sends
 * to the Twitter package when it is installed, else opens the web tweet page with the URL-encoded
 * text.
 */
public class TweetComposer {
    private static final String TAG = "TweetComposer";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=";

    public static class Builder {
        private final Context context;
        private String text;
        private Uri image;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null.");
            }
            if (this.text != null) {
                throw new IllegalStateException("text already set.");
            }
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            if (image == null) {
                throw new IllegalArgumentException("imageUri must not be null.");
            }
            if (this.image != null) {
                throw new IllegalStateException("imageUri already set.");
            }
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            String tweet = text == null ? "" : text;
            Intent intent;
            if (isTwitterInstalled()) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(TWITTER_PACKAGE);
                intent.putExtra(Intent.EXTRA_TEXT, tweet);
                if (image != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, image);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setType("text/plain");
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT + Uri.encode(tweet)));
            }
            Log.d(TAG, "createIntent " + intent + " text=" + tweet + " image=" + image);
            return intent;
        }

        /**
         * Counts the app as installed when the package manager knows the package at all, whereas
         * the library looks for a Twitter activity that handles the send intent.
         */
        private boolean isTwitterInstalled() {
            try {
                context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
