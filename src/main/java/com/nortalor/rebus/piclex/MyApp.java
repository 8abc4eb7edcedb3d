/*
 * Application subclass that stores the application context in a static field at startup so static
 * helpers elsewhere can reach it. It builds a single analytics tracker on first use. It also holds
 * a static activity-running flag that other code sets and reads.
 */
package com.nortalor.rebus.piclex;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApp extends MultiDexApplication {

    private Tracker mTracker;
    private static Context context;
    private static boolean isActivityRunning = false;

    /**
     * The method is synchronized so concurrent first calls create only one tracker. That tracker
     * is built from the R.xml.analytic configuration with advertising-id collection turned on.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytic);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * This returns null until onCreate has run; static setters in NotificationAlarmReceiver depend
     * on it.
     */
    public static Context getContext() {
        return context;
    }

    public static void setIsActivityRunning(boolean val) {
        isActivityRunning = val;
    }

    public static boolean getIsActivityRunning() {
        return isActivityRunning;
    }

}
