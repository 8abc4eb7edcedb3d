/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk: initialised with the app's context, it reads
 * the app id from the manifest's "com.facebook.sdk.ApplicationId" meta-data.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(APPLICATION_ID_PROPERTY);
            if (value instanceof Integer) {
                value = app.getString((Integer) value);
            }
            applicationId = value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        if (applicationId == null) {
            Log.w(TAG, "no " + APPLICATION_ID_PROPERTY + " meta-data in the manifest");
        }
        Log.i(TAG, "sdkInitialize: app id " + applicationId);
    }

    /** The app id read by sdkInitialize (null before it). */
    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
