/*
 * Keeps one shared ad controller whose static methods let other code show three interstitial
 * placements and two rewarded videos, spin and coin. The constructor stores itself as the shared
 * instance and starts loading both rewarded videos. Interstitials are created later by
 * initializeInterstitialAds, and after that by every onResume. Each rewarded video has its own
 * listener and its own loading, loaded and reward-given flags. When a video closes, its listener
 * sends success or failure to native code through callNativeFunction and then starts loading the
 * next video.
 */
package com.nortalor.rebus.piclex;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdManager
{
	/**
	 * Set by the constructor and read by every static method without a null check, so an AdManager
	 * must be constructed before any of them is called.
	 */
	private static AdManager adManager = null;
	/**
	 * One interstitial per placement. Each stays null until initializeInterstitialAds creates it,
	 * and show and destroy skip null ones.
	 */
	private InterstitialAdCustom interstitialAdForHome = null;
	private InterstitialAdCustom interstitialAdForGame = null;
	private InterstitialAdCustom interstitialAdForExit = null;
	/**
	 * Stays true until initializeInterstitialAds first runs. Until then onResume skips creating
	 * interstitials, so that first call has to come from somewhere other than onResume.
	 */
	boolean isFirstInstall = true;
	private RewardedVideoAd rewardVideoAdForSpin = null;
	private RewardedVideoAd rewardVideoAdForCoin = null;
	/**
	 * Loading is true from a load request until the listener reports loaded or failed. Loaded is
	 * set only by onRewardedVideoAdLoaded and is cleared by the next load. RewardGiven records
	 * whether onRewarded fired since the last load, so the close handler can report success or
	 * failure.
	 */
	private boolean isRewardedAdLoadedForSpin = false;
	private boolean isRewardedAdLoadingForSpin = false;
	private boolean isRewardGivenForSpin = false;
	private boolean isRewardedAdLoadedForCoin = false;
	private boolean isRewardedAdLoadingForCoin = false;
	private boolean isRewardGivenForCoin = false;
	/**
	 * Result and request-name strings handed to the native side by callNativeFunction.
	 */
	public static final String REWARDED_FAILED = "Rewarded_fail";
	public static final String REWARDED_SUCCESS = "Rewarded_success";
	public static final String REWARDED_AD_FOR_SPIN = "Rewarded_Ad_For_Spin";
	public static final String REWARDED_AD_FOR_COIN = "Rewarded_Ad_For_Coin";

	AdManager()
	{
		adManager = this;
		initializeAllAds();
	}

	public void initializeAllAds()
	{
		try
		{
			initializeRewardedAd();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each placement is built in its own try block, so a failure in one does not stop the others.
	 * The null checks mean repeated calls, such as from each onResume, create each ad only once.
	 * Clearing isFirstInstall first lets onResume call this method from then on.
	 */
	void initializeInterstitialAds()
	{
		try
		{
			isFirstInstall = false;
			if (interstitialAdForHome == null)
				interstitialAdForHome = new InterstitialAdCustom(MyApp.getContext(), AppActivity.activity.getResources().getString(R.string.adIdInterstitial));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if (interstitialAdForGame == null)
				interstitialAdForGame = new InterstitialAdCustom(MyApp.getContext(), AppActivity.activity.getResources().getString(R.string.adIdInterstitialGame));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if (interstitialAdForExit == null)
				interstitialAdForExit = new InterstitialAdCustom(MyApp.getContext(), AppActivity.activity.getResources().getString(R.string.adIdInterstitialExit));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * whichAd is matched against the three MyConstants placement codes, and any other value does
	 * nothing. The try only covers posting the Runnable; an exception inside run is thrown later
	 * on the UI thread and is not caught here.
	 */
	public static void showInterstitialAd(final int whichAd)
	{
		try
		{
			AppActivity.activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					switch (whichAd)
					{
						case MyConstants.SHOW_INTERSTITIAL_ADS_HOME:
							if (adManager.interstitialAdForHome != null)
								adManager.interstitialAdForHome.show();
							break;
						case MyConstants.SHOW_INTERSTITIAL_ADS_GAME:
							if (adManager.interstitialAdForGame != null)
								adManager.interstitialAdForGame.show();
							break;
						case MyConstants.SHOW_INTERSTITIAL_ADS_EXIT:
							if (adManager.interstitialAdForExit != null)
								adManager.interstitialAdForExit.show();
							break;
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each video gets its own instance and listener before its first load, so load callbacks land
	 * in the matching listener's flags.
	 */
	public void initializeRewardedAd()
	{
		Log.d("called ", "called initializeRewardedAd");
		rewardVideoAdForSpin = MobileAds.getRewardedVideoAdInstance(MyApp.getContext());
		rewardVideoAdForSpin.setRewardedVideoAdListener(videoAdListenerForSpin);
		loadRewardedVideoAdForSpin();

		rewardVideoAdForCoin = MobileAds.getRewardedVideoAdInstance(MyApp.getContext());
		rewardVideoAdForCoin.setRewardedVideoAdListener(videoAdListenerForCoin);
		loadRewardedVideoAdForCoin();
	}

	/**
	 * Runs on the UI thread. The flags are reset before loadAd so callers see a load in progress
	 * and a reward from the previous video does not count for the next close. The ad unit id comes
	 * from a string resource.
	 */
	public void loadRewardedVideoAdForSpin()
	{
		Log.d("called ", "called loadRewardedVideoAd");
		AppActivity.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				isRewardedAdLoadingForSpin = true;
				isRewardedAdLoadedForSpin = false;
				isRewardGivenForSpin = false;
				AdRequest adRequest = new AdRequest.Builder().build();
				rewardVideoAdForSpin.loadAd(AppActivity.activity.getResources().getString(R.string.adIdRewardedForSpins), adRequest);
			}
		});
	}

	public void loadRewardedVideoAdForCoin()
	{
		Log.d("called ", "called loadRewardedVideoAd");
		AppActivity.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				isRewardedAdLoadingForCoin = true;
				isRewardedAdLoadedForCoin = false;
				isRewardGivenForCoin = false;
				AdRequest adRequest = new AdRequest.Builder().build();
				rewardVideoAdForCoin.loadAd(AppActivity.activity.getResources().getString(R.string.adIdRewardedForCoins), adRequest);
			}
		});
	}

	/**
	 * Shows the spin video only when it is loaded. If it is not loaded and no load is running, for
	 * example after a failed load, it starts a new load instead, nothing is shown, and no result
	 * reaches the native side.
	 */
	public static void showRewardedVideoAdForSpin()
	{
		AppActivity.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("called ", "called show rewarded ad");
				if (adManager.rewardVideoAdForSpin != null)
				{
					if (adManager.isRewardedAdLoadedForSpin)
					{
						Log.d("called ", "called show ad is loaded");
						adManager.rewardVideoAdForSpin.show();
					}
					else if (!adManager.isRewardedAdLoadingForSpin)
						adManager.loadRewardedVideoAdForSpin();
				}
			}
		});
	}

	/**
	 * Coin counterpart of showRewardedVideoAdForSpin, using the coin video and its own flags.
	 */
	public static void showRewardedVideoAdForCoin()
	{
		AppActivity.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("called ", "called show rewarded ad");
				if (adManager.rewardVideoAdForCoin != null)
				{
					if (adManager.isRewardedAdLoadedForCoin)
					{
						Log.d("called ", "called show ad is loaded");
						adManager.rewardVideoAdForCoin.show();
					}
					else if (!adManager.isRewardedAdLoadingForCoin)
						adManager.loadRewardedVideoAdForCoin();
				}
			}
		});
	}

	/**
	 * Reads the loaded flag on the calling thread. A false result also starts a load if none is
	 * running, so a later check can succeed. Example: after a failed load, Loading and Loaded are
	 * both false, so this returns false and requests a new load.
	 */
	public static boolean isRewardedAdAvailableForSpin()
	{
		boolean isAdAvailable = false;
		if (adManager.rewardVideoAdForSpin != null)
		{
			isAdAvailable = adManager.isRewardedAdLoadedForSpin;
			if (!isAdAvailable)
			{
				if (!adManager.isRewardedAdLoadingForSpin)
					adManager.loadRewardedVideoAdForSpin();
			}
		}
		Log.d("called ", "isRewardedAdAvailableForSpin called  " + isAdAvailable);
		return isAdAvailable;
	}

	/**
	 * Same check and reload as the spin version, applied to the coin video's flags.
	 */
	public static boolean isRewardedAdAvailableForCoin()
	{
		boolean isAdAvailable = false;
		if (adManager.rewardVideoAdForCoin != null)
		{
			isAdAvailable = adManager.isRewardedAdLoadedForCoin;
			if (!isAdAvailable)
			{
				if (!adManager.isRewardedAdLoadingForCoin)
					adManager.loadRewardedVideoAdForCoin();
			}
		}
		Log.d("called ", "isRewardedAdAvailableForCoin called  " + isAdAvailable);
		return isAdAvailable;
	}

	/**
	 * Resumes both rewarded videos. Interstitials are created here only once
	 * initializeInterstitialAds has run elsewhere, and its null checks keep any existing ones.
	 */
	public void onResume()
	{
		Log.d("called ", "called AdManager onResume");
		if (rewardVideoAdForSpin != null)
			rewardVideoAdForSpin.resume(MyApp.getContext());
		if (rewardVideoAdForCoin != null)
			rewardVideoAdForCoin.resume(MyApp.getContext());
		if (!isFirstInstall)
			initializeInterstitialAds();
	}

	public void onPause()
	{
		Log.d("called ", "called AdManager On onPause MethodOn");
		if (rewardVideoAdForSpin != null)
			rewardVideoAdForSpin.pause(MyApp.getContext());
		if (rewardVideoAdForCoin != null)
			rewardVideoAdForCoin.pause(MyApp.getContext());
	}

	/**
	 * Releases all five ads, skipping any that were never created.
	 */
	public void onDestroy()
	{
		Log.d("called ", "called AdManager On Destory MethodOn");
		if (rewardVideoAdForSpin != null)
			rewardVideoAdForSpin.destroy(MyApp.getContext());
		if (rewardVideoAdForCoin != null)
			rewardVideoAdForCoin.destroy(MyApp.getContext());
		if (interstitialAdForHome != null)
			interstitialAdForHome.destroy();
		if (interstitialAdForGame != null)
			interstitialAdForGame.destroy();
		if (interstitialAdForExit != null)
			interstitialAdForExit.destroy();
	}

	/**
	 * Spin listener. Only the loaded, closed, rewarded and failed callbacks change state; the rest
	 * only log.
	 */
	RewardedVideoAdListener videoAdListenerForSpin = new RewardedVideoAdListener()
	{
		@Override
		public void onRewardedVideoAdLoaded()
		{
			Log.d("called ", "called Rewarded video ad loaded");
			isRewardedAdLoadingForSpin = false;
			isRewardedAdLoadedForSpin = true;
		}

		@Override
		public void onRewardedVideoAdOpened()
		{
			Log.d("called ", "called Rewarded video onRewardedVideoAdOpened");
		}

		@Override
		public void onRewardedVideoStarted()
		{
			Log.d("called ", "called Rewarded video ad started");
		}

		// The reward flag is read and reported before the reload, because the reload clears it.
		// Loading right away means a video can be ready for the next request.
		@Override
		public void onRewardedVideoAdClosed()
		{
			Log.d("called ", "called Rewarded video ad closed");
			if (isRewardGivenForSpin)
				callNativeFunction(REWARDED_AD_FOR_SPIN, REWARDED_SUCCESS);
			else
				callNativeFunction(REWARDED_AD_FOR_SPIN, REWARDED_FAILED);
			loadRewardedVideoAdForSpin();
		}

		@Override
		public void onRewarded(RewardItem reward)
		{
			Log.d("called ", "called Rewarded video ad rewarded");
			isRewardGivenForSpin = true;
		}

		@Override
		public void onRewardedVideoAdLeftApplication()
		{
			Log.d("called ", "called Rewarded video ad leftapplicatiopn");
		}

		// Clears only the loading flag and leaves Loaded false, with no retry here. The next show
		// or availability check starts a new load.
		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode)
		{
			Log.d("called ", "called Rewarded video ad For Spin failed to load    " + errorCode);
			isRewardedAdLoadingForSpin = false;
		}
	};

	/**
	 * Mirrors the spin listener, using the coin flags and REWARDED_AD_FOR_COIN as the request
	 * name.
	 */
	RewardedVideoAdListener videoAdListenerForCoin = new RewardedVideoAdListener()
	{
		@Override
		public void onRewardedVideoAdLoaded()
		{
			Log.d("called ", "called Rewarded video ad for coin loaded");
			isRewardedAdLoadingForCoin = false;
			isRewardedAdLoadedForCoin = true;
		}

		@Override
		public void onRewardedVideoAdOpened()
		{
			Log.d("called ", "called Rewarded video onRewardedVideoAdOpened for coin");
		}

		@Override
		public void onRewardedVideoStarted()
		{
			Log.d("called ", "called Rewarded video ad for coin started");
		}

		@Override
		public void onRewardedVideoAdClosed()
		{
			Log.d("called ", "called Rewarded video ad for coin closed");
			if (isRewardGivenForCoin)
				callNativeFunction(REWARDED_AD_FOR_COIN, REWARDED_SUCCESS);
			else
				callNativeFunction(REWARDED_AD_FOR_COIN, REWARDED_FAILED);
			loadRewardedVideoAdForCoin();
		}

		@Override
		public void onRewarded(RewardItem reward)
		{
			Log.d("called ", "called Rewarded video ad for coin rewarded");
			isRewardGivenForCoin = true;
		}

		@Override
		public void onRewardedVideoAdLeftApplication()
		{
			Log.d("called ", "called Rewarded video ad for coin leftapplicatiopn");
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode)
		{
			Log.d("called ", "called Rewarded video ad for coin failed to load    " + errorCode);
			isRewardedAdLoadingForCoin = false;
		}
	};

	/**
	 * requestName identifies the video (spin or coin) and response is REWARDED_SUCCESS or
	 * REWARDED_FAILED.
	 */
	public void callNativeFunction(final String requestName, final String response)
	{
		// The native side must be called on the GL thread
		AppActivity.activity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("called ", "called send response  " + requestName + "   " + response);
				sendResponseToAdManagerCpp(requestName, response);
			}
		});
	}

	/**
	 * Implemented in native code and bound through JNI.
	 */
	private static native void sendResponseToAdManagerCpp(String requestName, String response);
}
