/*
 * Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: app events (and app activation)
 * are printed and handed to the in-memory Facebook side (standin.FacebookGraph), which keeps them.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import standin.FacebookGraph;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static final String ACTIVATE_APP_EVENT = "fb_mobile_activate_app";

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
        FacebookGraph.recordAppEvent(FacebookSdk.getApplicationId(), ACTIVATE_APP_EVENT, null);
    }

    /**
     * The access token is only logged and not kept with the logger, whereas the SDK's logger ties
     * its events to the token it was given.
     */
    public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken accessToken) {
        Log.i(TAG, "newLogger app " + applicationId + " token " + accessToken);
        return new AppEventsLogger(applicationId != null ? applicationId : FacebookSdk.getApplicationId());
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
        FacebookGraph.recordAppEvent(applicationId, eventName, parameters);
    }
}
