/*
 * Stand-in for the Google Mobile Ads RewardedVideoAd: loads (reported on the main looper, failed
 * without a network); showing a loaded ad plays it through: opened, started, rewarded, closed.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private static final String TAG = "RewardedVideoAd";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;
    private boolean destroyed;

    /** Made by MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId);
        this.adUnitId = adUnitId;
        loaded = false;
        final boolean online = isOnline();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = online;
                if (online) {
                    Log.d(TAG, "onRewardedVideoAdLoaded " + adUnitId);
                    if (listener != null) listener.onRewardedVideoAdLoaded();
                } else {
                    Log.d(TAG, "onRewardedVideoAdFailedToLoad " + adUnitId + " " + AdRequest.ERROR_CODE_NETWORK_ERROR);
                    if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void show() {
        if (!loaded || destroyed) {
            Log.d(TAG, "show " + adUnitId + ": not loaded, nothing shown");
            return;
        }
        Log.d(TAG, "show " + adUnitId);
        loaded = false;
        // The reward is fixed in this stub, with the ad unit id as its type and 1 as its amount,
        // whereas the real SDK grants the reward set up for the ad unit.
        final RewardItem reward = new RewardItem(adUnitId, 1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                Log.d(TAG, "onRewardedVideoAdOpened " + adUnitId);
                listener.onRewardedVideoAdOpened();
                Log.d(TAG, "onRewardedVideoStarted " + adUnitId);
                listener.onRewardedVideoStarted();
                Log.d(TAG, "onRewarded " + reward);
                listener.onRewarded(reward);
                Log.d(TAG, "onRewardedVideoAdClosed " + adUnitId);
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    /**
     * Only logs in this stub, while the real ad pauses and resumes its playback.
     */
    public void pause(Context context) {
        Log.d(TAG, "pause " + adUnitId);
    }

    public void resume(Context context) {
        Log.d(TAG, "resume " + adUnitId);
    }

    public void destroy(Context context) {
        Log.d(TAG, "destroy " + adUnitId);
        destroyed = true;
        loaded = false;
        listener = null;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
