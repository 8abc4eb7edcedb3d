/*
 * Listens for connectivity broadcasts and passes a boolean online status to native code through
 * setInternetStatus, run on the GL thread of the current AppActivity. A CONNECTED network extra
 * triggers a fresh check through CommonUtils. The no-connectivity extra sends false. Both checks
 * can fire for the same broadcast, and in that case false is applied second.
 */
package com.nortalor.rebus.piclex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.d("app", "Network connectivity change");
        try {
            if (intent != null && intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                // On connect, the status sent is checked again through CommonUtils rather than
                // assumed to be true.
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    Log.i("app", "called Network " + ni.getTypeName() + " connected");
                    setInternetStatusInNative(CommonUtils.isInternetConnectionOn());
                    Log.i("app", "called Network after");

                }
            }

            // This check runs separately from the block above, not as an else branch.
            if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                Log.d("app", "called There's no network connectivity");
                setInternetStatusInNative(false);
            }
        } catch (Exception e) {
        }
    }

    void setInternetStatusInNative(final boolean status) {
        try {
            // When there is no activity the update is dropped, not queued, so native code keeps
            // its previous status.
            if (AppActivity.activity != null) {
                // runOnGLThread queues the native call onto the activity's GL thread instead of
                // running it on the main thread where onReceive runs.
                AppActivity.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        setInternetStatus(status);
                    }
                });
            }
        }catch (Exception e){}

    }

    /**
     * Implemented in native code that is loaded into the app.
     */
    public static native void setInternetStatus(boolean status);

}
