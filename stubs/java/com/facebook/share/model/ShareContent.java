/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: what the share dialog shows
 * (a link, photos or a video).
 */
package com.facebook.share.model;

public abstract class ShareContent {
    ShareContent() {
    }
}
