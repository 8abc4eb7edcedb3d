/*
 * Stand-in for Firebase's FirebaseInstanceIdService: a Service that turns the
 * com.google.firebase.INSTANCE_ID_EVENT intent into onTokenRefresh().
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Calls onTokenRefresh only when started with the INSTANCE_ID_EVENT action; any other start intent
 * is ignored, and each start then stops itself.
 */
public class FirebaseInstanceIdService extends Service {
    private static final String TAG = "FirebaseInstanceIdService";
    private static final String ACTION = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            Log.d(TAG, "onTokenRefresh");
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
