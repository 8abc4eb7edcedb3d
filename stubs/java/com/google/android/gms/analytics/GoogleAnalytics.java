/*
 * Stand-in for Google Analytics (v4) GoogleAnalytics: one per application; makes trackers from
 * the tracker config xml (ga_trackingId and the other ga_* settings).
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /** Reads the tracker config xml: <string|bool|integer name="ga_...">value</...>. */
    public Tracker newTracker(int configResId) {
        Map<String, String> config = new LinkedHashMap<String, String>();
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getAttributeValue(null, "name") != null) {
                    String name = parser.getAttributeValue(null, "name");
                    config.put(name, parser.nextText().trim());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read tracker config " + configResId, e);
        } finally {
            parser.close();
        }
        Log.d(TAG, "newTracker " + config);
        return new Tracker(config);
    }
}
