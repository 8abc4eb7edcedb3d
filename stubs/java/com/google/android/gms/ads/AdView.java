/*
 * Stand-in for the Google Mobile Ads AdView: a plain FrameLayout that loads an ad (reported on the
 * main looper, or failed without a network) and keeps its pause/resume/destroy state. Draws nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        if (this.adSize != null) {
            throw new IllegalStateException("The ad size can only be set once on AdView.");
        }
        this.adSize = adSize;
        Log.d(TAG, "setAdSize " + adSize);
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
        Log.d(TAG, "setAdUnitId " + adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and the network alone decides the outcome: connected gives onAdLoaded
     * and offline gives ERROR_CODE_NETWORK_ERROR, while the real AdView fetches an ad and can also
     * fail with other codes such as no fill.
     */
    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        Log.d(TAG, "loadAd " + adUnitId + " " + adSize);
        final boolean online = isOnline();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (online) {
                    Log.d(TAG, "onAdLoaded " + adUnitId);
                    adListener.onAdLoaded();
                } else {
                    Log.d(TAG, "onAdFailedToLoad " + adUnitId + " " + AdRequest.ERROR_CODE_NETWORK_ERROR);
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void pause() {
        paused = true;
        Log.d(TAG, "pause " + adUnitId);
    }

    public void resume() {
        paused = false;
        Log.d(TAG, "resume " + adUnitId);
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        Log.d(TAG, "destroy " + adUnitId);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
