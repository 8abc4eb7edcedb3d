/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps its settings and prints the tracking calls
 * instead of reporting them.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /**
     * In this stub these two settings only show up in startTracking's log line, while the real SDK
     * uses them to choose which device identifiers it sends.
     */
    private boolean collectIMEI = true;
    private String androidId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
        Log.d(TAG, "setCollectIMEI " + collect);
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
        Log.d(TAG, "setAndroidIdData " + androidId);
    }

    public void startTracking(Application application, String devKey) {
        Log.d(TAG, "startTracking " + application.getPackageName() + " devKey=" + devKey
                + " androidId=" + androidId + " collectIMEI=" + collectIMEI);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.d(TAG, "sendDeepLinkData " + activity.getClass().getName() + " data=" + activity.getIntent().getData());
    }
}
