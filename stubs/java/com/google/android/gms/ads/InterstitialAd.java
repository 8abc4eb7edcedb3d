/*
 * Stand-in for the Google Mobile Ads InterstitialAd: loads (reported on the main looper, failed
 * without a network); showing a loaded ad opens and then closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and connectivity alone decides between success and the network-error
     * failure, unlike the real SDK, which fetches an ad and can fail with other codes.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        Log.d(TAG, "loadAd " + adUnitId);
        loading = true;
        loaded = false;
        final boolean online = isOnline();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = online;
                if (online) {
                    Log.d(TAG, "onAdLoaded " + adUnitId);
                    if (adListener != null) adListener.onAdLoaded();
                } else {
                    Log.d(TAG, "onAdFailedToLoad " + adUnitId + " " + AdRequest.ERROR_CODE_NETWORK_ERROR);
                    if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Nothing is displayed in this stub: onAdOpened and onAdClosed are posted back to back,
     * whereas the real ad stays on screen until the user dismisses it.
     */
    public void show() {
        if (!loaded) {
            Log.d(TAG, "show " + adUnitId + ": not loaded, nothing shown");
            return;
        }
        Log.d(TAG, "show " + adUnitId);
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onAdOpened " + adUnitId);
                if (adListener != null) adListener.onAdOpened();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onAdClosed " + adUnitId);
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
