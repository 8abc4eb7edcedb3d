/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog: show() starts the Facebook
 * app invite screen for result (request code FacebookScreens.APP_INVITE_REQUEST_CODE) carrying the invite;
 * the screen's answer reaches the registered callback as a Result holding what the screen returned.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

import standin.FacebookScreens;

public final class AppInviteDialog {
    private static final String TAG = "AppInviteDialog";

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }

        @Override
        public String toString() {
            return "{AppInviteDialog.Result " + data + "}";
        }
    }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true in this stub, unlike the Facebook SDK, where canShow reports whether the
     * Facebook app or a web fallback can present the invite.
     */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(FacebookScreens.APP_INVITE_REQUEST_CODE,
                new CallbackManager.ScreenCallback<Result>(callback) {
                    @Override
                    protected Result success(Intent data) {
                        Bundle extras = data == null ? null : data.getExtras();
                        return new Result(extras == null ? new Bundle() : extras);
                    }
                });
    }

    public void show(AppInviteContent content) {
        Bundle asked = new Bundle();
        asked.putString(FacebookScreens.EXTRA_APPLINK_URL, content.getApplinkUrl());
        asked.putString(FacebookScreens.EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl());
        Log.i(TAG, "show " + content.getApplinkUrl());
        FacebookScreens.open(activity, FacebookScreens.APP_INVITE_REQUEST_CODE, FacebookScreens.FEATURE_APP_INVITE, asked);
    }
}
