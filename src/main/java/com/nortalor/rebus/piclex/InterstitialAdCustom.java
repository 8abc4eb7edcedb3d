/*
 * Keeps one Google Mobile Ads interstitial loading in the background so it can be shown on demand.
 * The constructor sets the ad unit, attaches the shared listener and starts the first load. The
 * listener starts a new load each time an ad closes. show() displays a ready ad, or starts a load
 * when none is ready and none is in flight. After destroy() drops the ad reference, the null
 * checks turn show() and any later reload into no-ops.
 */
package com.nortalor.rebus.piclex;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdCustom {

    private InterstitialAd interstitialAd = null;
    private String adId = null;

    /**
     * Only onAdClosed changes anything; the other callbacks just log, so a failed load is not
     * retried from here.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.d("called ", "called InterstitialAdCustom ad closed in interstitial");
            // Fetches the next ad as soon as this one closes, so a later show() can find it
            // already loaded.
            requestInterstitialAd();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.d("called ", "called InterstitialAdCustom ad loaded in interstitial");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.d("called ", "called InterstitialAdCustom onAdLeftApplication in interstitial");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.d("called ", "called InterstitialAdCustom onAdOpened in interstitial");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // There is no retry on failure; the next attempt comes when show() finds the ad
            // neither loaded nor loading.
            Log.d("called ", "called InterstitialAdCustom onAdFailedToLoad in interstitial errorCode = " + errorCode);
        }

    };

    InterstitialAdCustom(Context context, String _adId) {
        Log.d("called ", "called InterstitialAdCustom");
        adId = _adId;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        // The listener is attached before the first loadAd below, so that load's callbacks are
        // logged as well.
        interstitialAd.setAdListener(adListener);
        requestInterstitialAd();
    }

    private void requestInterstitialAd() {
        try {
            if (interstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        try {
            Log.d("called ", "called InterstitialAdCustom show");
            // There are three outcomes: a loaded ad is shown; an idle ad starts a load; a load
            // already in flight leaves this call doing nothing, so no ad appears.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (interstitialAd != null && !interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                requestInterstitialAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            if (interstitialAd != null) {
                // This only drops the reference; a listener callback that arrives later reaches
                // requestInterstitialAd, whose null check then skips the load.
                interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
