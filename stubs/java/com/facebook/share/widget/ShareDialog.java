/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: show() starts the Facebook share
 * screen for result (request code FacebookScreens.SHARE_REQUEST_CODE) carrying the content; the screen's
 * answer (the post id, if any) reaches the registered callback as a Sharer.Result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

import standin.FacebookScreens;

public final class ShareDialog {
    private static final String TAG = "ShareDialog";

    /**
     * The activity is dropped in this stub, so screens open only through the static show(Activity,
     * ShareContent), whereas the real ShareDialog keeps the activity for its instance
     * show(ShareContent).
     */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(FacebookScreens.SHARE_REQUEST_CODE,
                new CallbackManager.ScreenCallback<Sharer.Result>(callback) {
                    @Override
                    protected Sharer.Result success(Intent data) {
                        return new Sharer.Result(data == null ? null : data.getStringExtra(FacebookScreens.EXTRA_POST_ID));
                    }
                });
    }

    public static void show(Activity activity, ShareContent content) {
        Bundle asked = new Bundle();
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            asked.putString(FacebookScreens.EXTRA_CONTENT_TYPE, "link");
            asked.putString(FacebookScreens.EXTRA_CONTENT_URL, text(link.getContentUrl()));
            asked.putString(FacebookScreens.EXTRA_CONTENT_TITLE, link.getContentTitle());
            asked.putString(FacebookScreens.EXTRA_CONTENT_DESCRIPTION, link.getContentDescription());
            asked.putString(FacebookScreens.EXTRA_IMAGE_URL, text(link.getImageUrl()));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<String> captions = new ArrayList<String>();
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getBitmap() == null) {
                    Log.w(TAG, "a photo without a bitmap");
                }
                captions.add(photo.getCaption());
                bitmaps.add(photo.getBitmap());
            }
            asked.putString(FacebookScreens.EXTRA_CONTENT_TYPE, "photo");
            asked.putStringArrayList(FacebookScreens.EXTRA_PHOTO_CAPTIONS, captions);
            asked.putParcelableArrayList(FacebookScreens.EXTRA_PHOTO_BITMAPS, bitmaps);
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent video = (ShareVideoContent) content;
            asked.putString(FacebookScreens.EXTRA_CONTENT_TYPE, "video");
            asked.putString(FacebookScreens.EXTRA_VIDEO_URL,
                    video.getVideo() == null ? null : text(video.getVideo().getLocalUrl()));
        }
        Log.i(TAG, "show " + asked.getString(FacebookScreens.EXTRA_CONTENT_TYPE));
        FacebookScreens.open(activity, FacebookScreens.SHARE_REQUEST_CODE, FacebookScreens.FEATURE_SHARE, asked);
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
