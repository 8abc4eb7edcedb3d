/*
 * Stand-in for Firebase's FirebaseMessagingService: a Service that turns the
 * com.google.firebase.MESSAGING_EVENT intent (its extras are the message) into onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessagingService";
    private static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            RemoteMessage message = new RemoteMessage(extras);
            Log.d(TAG, "onMessageReceived " + message);
            // Always called here; Firebase instead shows a notification message itself while the
            // app is in the background.
            onMessageReceived(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
