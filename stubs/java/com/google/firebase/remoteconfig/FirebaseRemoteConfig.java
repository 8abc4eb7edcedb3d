/*
 * Stand-in for Firebase Remote Config: one per running application; defaults come from the given
 * defaults xml (<entry><key/><value/></entry>), fetch takes what the remote side
 * (standin.RemoteConfigServer) holds (it fails without a network), activateFetched applies it; getString gives the activated
 * value, else the default, else "".
 */
package com.google.firebase.remoteconfig;

import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.RemoteConfigServer;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Application application;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> fetched;
    private Map<String, String> activated = new HashMap<String, String>();

    private FirebaseRemoteConfig(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = AppGlobals.getInitialApplication();
        if (instance == null || instance.application != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * Developer mode is only stored and reported through getInfo; nothing here throttles fetches,
     * so it changes no behavior.
     */
    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        Log.d(TAG, "setConfigSettings developerMode=" + settings.isDeveloperModeEnabled());
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public void setDefaults(int resourceId) {
        Map<String, String> map = new HashMap<String, String>();
        XmlResourceParser parser = application.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText().trim();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) {
                        map.put(key, value);
                    }
                    key = null;
                    value = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "setDefaults: cannot read xml resource " + resourceId, e);
            return;
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults = map;
        }
        Log.d(TAG, "setDefaults " + map);
    }

    /**
     * Completes at once, and cacheExpirationSeconds only reaches the log; Firebase instead fetches
     * in the background and serves cached values younger than that age, while here the returned
     * task is already finished.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Log.d(TAG, "fetch failed: no network");
            return Tasks.forException(new IOException("fetch failed: no network"));
        }
        Map<String, String> values = RemoteConfigServer.values();
        synchronized (this) {
            fetched = values;
        }
        Log.d(TAG, "fetch (cacheExpiration " + cacheExpirationSeconds + "s) " + values);
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            Log.d(TAG, "activateFetched: nothing fetched");
            return false;
        }
        activated = fetched;
        fetched = null;
        Log.d(TAG, "activateFetched " + activated);
        return true;
    }

    public synchronized String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        if (value == null) {
            value = "";
        }
        Log.d(TAG, "getString " + key + " = " + value);
        return value;
    }
}
