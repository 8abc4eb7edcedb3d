/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog: show() starts the Facebook
 * game request screen for result (request code FacebookScreens.GAME_REQUEST_CODE) carrying the request;
 * the screen's answer (request id and recipients) reaches the registered callback as a Result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.FacebookScreens;

public final class GameRequestDialog {
    private static final String TAG = "GameRequestDialog";

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }

        @Override
        public String toString() {
            return "{GameRequestDialog.Result requestId: " + requestId + " to: " + recipients + "}";
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(FacebookScreens.GAME_REQUEST_CODE,
                new CallbackManager.ScreenCallback<Result>(callback) {
                    @Override
                    protected Result success(Intent data) {
                        String requestId = data == null ? null : data.getStringExtra(FacebookScreens.EXTRA_REQUEST_ID);
                        if (requestId == null) {
                            throw new FacebookException("The game request screen returned no request id");
                        }
                        List<String> to = data.getStringArrayListExtra(FacebookScreens.EXTRA_TO);
                        return new Result(requestId, to == null ? Collections.<String>emptyList() : to);
                    }
                });
    }

    public void show(GameRequestContent content) {
        Bundle asked = new Bundle();
        asked.putString(FacebookScreens.EXTRA_MESSAGE, content.getMessage());
        asked.putString(FacebookScreens.EXTRA_TITLE, content.getTitle());
        asked.putString(FacebookScreens.EXTRA_OBJECT_ID, content.getObjectId());
        asked.putString(FacebookScreens.EXTRA_DATA, content.getData());
        asked.putString(FacebookScreens.EXTRA_ACTION_TYPE,
                content.getActionType() == null ? null : content.getActionType().name());
        asked.putStringArrayList(FacebookScreens.EXTRA_TO, new ArrayList<String>(content.getRecipients()));
        Log.i(TAG, "show " + content.getActionType() + " to " + content.getRecipients());
        FacebookScreens.open(activity, FacebookScreens.GAME_REQUEST_CODE, FacebookScreens.FEATURE_GAME_REQUEST, asked);
    }
}
