/*
 * Robolectric tests of the game's ads, driven through GameHost and the static entry points of
 * AdManager and AppActivity: interstitials by index, rewarded videos for spin and coin, the banner
 * and its height, and the medium rectangle. Ad activity is read back from ShadowLog messages under
 * the tags InterstitialAd, RewardedVideoAd and AdView, and from the argument arrays GameHost
 * records for native calls. Logs build up during a test, so each check first takes the log size as
 * a mark and compares only later messages. Interstitials, banner and rectangle appear from the
 * second launch on; rewarded videos are ready on the first.
 */
package com.nortalor.rebus.piclex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.GameHost;

/** Jobs 3-6: interstitials, rewarded videos, the banner and the rectangle. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        // Runs before every test; each test then starts its own launches through GameHost.
        GameHost.prepare();
    }

    /** Ads are laid over the game from the second launch on. */
    private static AppActivity secondLaunch() {
        // The first launch is run through its whole lifecycle so that the launch returned below
        // counts as the second, the first one on which interstitials, the banner and the rectangle
        // exist.
        GameHost.launch().pause().stop().destroy();
        return GameHost.launch().get();
    }

    @Test
    public void interstitialsShowWhenLoadedAndLoadAgainAfterClosing() {
        ActivityController<AppActivity> firstLaunch = GameHost.launch();
        // On the first launch a show request leaves no InterstitialAd log at all, so nothing is
        // shown or loaded.
        AdManager.showInterstitialAd(1);
        GameHost.settle();
        assertTrue(logs("InterstitialAd", 0).isEmpty());
        firstLaunch.pause().stop().destroy();

        AppActivity activity = GameHost.launch().get();
        // ids[n - 1] is the ad unit used for index n, so index 1 maps to ids[0] and index 3 to
        // ids[2].
        String[] ids = {activity.getString(R.string.adIdInterstitial),
                activity.getString(R.string.adIdInterstitialGame), activity.getString(R.string.adIdInterstitialExit)};
        for (int n = 1; n <= 3; n++) {
            // The mark is the log count before this show, so logs(tag, mark) returns only what
            // this index produced.
            int mark = ShadowLog.getLogsForTag("InterstitialAd").size();
            AdManager.showInterstitialAd(n);
            GameHost.settle();
            String id = ids[n - 1];
            // Show, opened and closed are followed by a fresh loadAd and onAdLoaded for the same
            // unit, so a closed interstitial is reloaded and ready for its next show.
            assertEquals(list("show " + id, "onAdOpened " + id, "onAdClosed " + id, "loadAd " + id, "onAdLoaded " + id),
                    logs("InterstitialAd", mark));
        }

        int mark = ShadowLog.getLogsForTag("InterstitialAd").size();
        // Indexes outside 1 to 3, here 0 and 4, must leave no log line.
        AdManager.showInterstitialAd(0);
        AdManager.showInterstitialAd(4);
        GameHost.settle();
        assertTrue(logs("InterstitialAd", mark).isEmpty());
    }

    @Test
    public void anInterstitialThatIsNotLoadedStartsALoadInsteadOfShowing() {
        AppActivity activity = secondLaunch();
        String id = activity.getString(R.string.adIdInterstitial);
        // Shown without a network, so the load after it closes fails.
        NetworkInfo network = goOffline();
        AdManager.showInterstitialAd(1);
        GameHost.settle();
        shadowOf(connectivity()).setActiveNetworkInfo(network);

        int mark = ShadowLog.getLogsForTag("InterstitialAd").size();
        // The interstitial did not reload, so this call only starts a load (loadAd, onAdLoaded)
        // and shows nothing.
        AdManager.showInterstitialAd(1);
        GameHost.settle();
        assertEquals(list("loadAd " + id, "onAdLoaded " + id), logs("InterstitialAd", mark));
        // Now loaded, the next call shows it; its show message is the third since the mark, after
        // the two load lines.
        AdManager.showInterstitialAd(1);
        GameHost.settle();
        assertEquals("show " + id, logs("InterstitialAd", mark).get(2));
    }

    @Test
    public void rewardedVideosForSpinAndCoinReachNativeAndLoadAgain() {
        AppActivity activity = GameHost.launch().get();
        String spinId = activity.getString(R.string.adIdRewardedForSpins);
        // Both rewarded videos are loaded on the first launch, unlike the interstitials.
        assertTrue(AdManager.isRewardedAdAvailableForSpin());
        assertTrue(AdManager.isRewardedAdAvailableForCoin());

        int mark = ShadowLog.getLogsForTag("RewardedVideoAd").size();
        // runUntil returns true once the condition holds; the first reward call carries which
        // video it was and whether the reward was earned.
        AdManager.showRewardedVideoAdForSpin();
        assertTrue(GameHost.runUntil(() -> rewards().size() == 1));
        assertArrayEquals(new String[]{"Rewarded_Ad_For_Spin", "Rewarded_success"}, rewards().get(0));
        // Watching the spin video starts a new load of the spin unit.
        assertTrue(logs("RewardedVideoAd", mark).contains("loadAd " + spinId));
        // The coin video is still ready after the spin video is used, so the two are loaded apart.
        assertTrue(AdManager.isRewardedAdAvailableForCoin());

        AdManager.showRewardedVideoAdForCoin();
        assertTrue(GameHost.runUntil(() -> rewards().size() == 2));
        assertArrayEquals(new String[]{"Rewarded_Ad_For_Coin", "Rewarded_success"}, rewards().get(1));
        assertTrue(logs("RewardedVideoAd", mark).contains("loadAd " + activity.getString(R.string.adIdRewardedForCoins)));
        // settle lets both reloads finish, after which both videos report ready again.
        GameHost.settle();
        assertTrue(AdManager.isRewardedAdAvailableForSpin());
        assertTrue(AdManager.isRewardedAdAvailableForCoin());
    }

    @Test
    public void aFailedLoadIsRetriedAndAVideoClosedWithoutItsRewardFails() throws Exception {
        // No mark or second launch is needed here, because rewarded videos already work on the
        // first launch.
        GameHost.launch();
        // Watched without a network, so the load after it fails; asking again retries it.
        NetworkInfo network = goOffline();
        AdManager.showRewardedVideoAdForSpin();
        assertTrue(GameHost.runUntil(() -> rewards().size() == 1));
        GameHost.settle();
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // The load after the video failed offline, so the first query answers false; that query is
        // what retries the load.
        assertFalse(AdManager.isRewardedAdAvailableForSpin());
        GameHost.settle();
        // After settle the retried load has finished and the same query answers true.
        assertTrue(AdManager.isRewardedAdAvailableForSpin());

        // The next video is closed before it grants its reward, as the ad service reports it.
        RewardedVideoAdListener service = (RewardedVideoAdListener) field(field(AdManager.class, null, "adManager"),
                "rewardVideoAdForSpin", "listener");
        service.onRewardedVideoAdOpened();
        service.onRewardedVideoStarted();
        // Closing after opened and started, with no reward callback in between, is the case under
        // test.
        service.onRewardedVideoAdClosed();
        // Right after the close the video is no longer ready, until its reload completes.
        assertFalse(AdManager.isRewardedAdAvailableForSpin());
        assertTrue(GameHost.runUntil(() -> rewards().size() == 2));
        // A video closed before its reward reaches native as Rewarded_fail rather than
        // Rewarded_success.
        assertArrayEquals(new String[]{"Rewarded_Ad_For_Spin", "Rewarded_fail"}, rewards().get(1));
        assertTrue(AdManager.isRewardedAdAvailableForSpin());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port-xxhdpi")
    public void bannerIsLoadedSizedAndShownOrHidden() {
        AppActivity activity = secondLaunch();
        LinearLayout bannerView = (LinearLayout) activity.findViewById(R.id.bannerView);
        AdView banner = activity.bannerAdview;
        // The banner has been loaded by the end of the second launch, with its own ad unit id.
        assertTrue(ShadowLog.getLogsForTag("AdView").toString()
                .contains("onAdLoaded " + activity.getString(R.string.adIdBanner)));
        // A screen taller than 720 dp takes the 90 dp tier, at 3 px per dp.
        assertEquals(90 * 3, bannerView.getLayoutParams().height);

        // Hiding makes both the container and the AdView invisible and also pauses the AdView;
        // showing below undoes all three.
        AppActivity.hideBannnerAdMob();
        GameHost.settle();
        assertEquals(View.INVISIBLE, bannerView.getVisibility());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertTrue(banner.isPaused());

        AppActivity.showBannnerAdMob();
        GameHost.settle();
        assertEquals(View.VISIBLE, bannerView.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(banner.isPaused());
    }

    @Test
    public void bannerHeightFollowsTheScreenHeightTiers() {
        GameHost.launch();
        // Each pair is a screen qualifier and the expected return value, a dp height times the
        // density: h721dp at mdpi gives 90, h720dp at hdpi gives 50 × 1.5 = 75, and h800dp at
        // xhdpi gives 90 × 2 = 180, so 720 dp is where the 90 dp tier starts.
        String[][] tiers = {{"w360dp-h400dp-port-xhdpi", "100"}, {"w400dp-h400dp-land-xhdpi", "64"},
                {"w320dp-h300dp-land-mdpi", "32"}, {"w360dp-h720dp-port-hdpi", "75"},
                {"w360dp-h721dp-port-mdpi", "90"}, {"w1280dp-h800dp-land-xhdpi", "180"}};
        for (String[] tier : tiers) {
            RuntimeEnvironment.setQualifiers(tier[0]);
            // The qualifier string doubles as the failure message, and 0.01 allows for float
            // rounding.
            assertEquals(tier[0], Float.parseFloat(tier[1]), AppActivity.setBottomMarginForBannerAd(), 0.01f);
        }
    }

    @Test
    public void rectangleIsAFreshCentredAdEachShowAndRemoveAllAdsTearsDownBoth() throws Exception {
        AppActivity activity = secondLaunch();
        FrameLayout rectangleView = (FrameLayout) activity.findViewById(R.id.rectangleView);
        LinearLayout bannerView = (LinearLayout) activity.findViewById(R.id.bannerView);
        int adHeight = activity.getResources().getDimensionPixelSize(R.dimen.rect_ad_h);
        // The rectangle's container is centred vertically: its top margin is half the screen
        // height minus half the ad height.
        assertEquals(activity.getScreenHeight() / 2 - adHeight / 2,
                ((RelativeLayout.LayoutParams) rectangleView.getLayoutParams()).topMargin);

        AppActivity.showRectangleAdmob();
        GameHost.settle();
        // Showing creates an AdView, puts it inside rectangleView and loads it at MEDIUM_RECTANGLE
        // size, which the load log writes as 300x250_mb.
        AdView first = activity.rectangeAd;
        assertEquals(View.VISIBLE, rectangleView.getVisibility());
        assertSame(rectangleView, first.getParent());
        assertSame(AdSize.MEDIUM_RECTANGLE, field(first, "adSize"));
        assertTrue(ShadowLog.getLogsForTag("AdView").toString()
                .contains("loadAd " + activity.getString(R.string.adIdRectangular) + " 300x250_mb"));

        // Hiding does more than hide: the AdView is destroyed and taken out of its container.
        AppActivity.hideRectangleAdmob();
        GameHost.settle();
        assertEquals(View.INVISIBLE, rectangleView.getVisibility());
        assertTrue(first.isDestroyed());
        assertNull(first.getParent());

        // Because hiding destroyed the old AdView, the next show builds a new one.
        AppActivity.showRectangleAdmob();
        GameHost.settle();
        AdView second = activity.rectangeAd;
        assertNotSame(first, second);
        AdView banner = activity.bannerAdview;

        // The game calls it from its own thread.
        Thread engine = new Thread(AppActivity::removeAllAds);
        engine.start();
        engine.join();
        // settle comes after join, so work removeAllAds left for the main thread has run before
        // the checks.
        GameHost.settle();
        // Both ads are destroyed, both containers emptied and bannerAdview cleared.
        assertTrue(second.isDestroyed());
        assertEquals(0, rectangleView.getChildCount());
        assertTrue(banner.isDestroyed());
        assertEquals(0, bannerView.getChildCount());
        assertNull(activity.bannerAdview);
    }

    /**
     * The argument arrays of every reward sent to native, in order; [0] names the video and [1]
     * says success or fail.
     */
    private static List<String[]> rewards() {
        return GameHost.nativeCalls("AdManager.sendResponseToAdManagerCpp");
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Clears the active network in the shadow ConnectivityManager and returns the previous one so
     * the caller can restore it.
     */
    private static NetworkInfo goOffline() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return network;
    }

    /**
     * Messages logged under tag from index from to the end; a from larger than the log count makes
     * subList throw.
     */
    private static List<String> logs(String tag, int from) {
        List<String> messages = new ArrayList<>();
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        for (ShadowLog.LogItem item : items.subList(from, items.size())) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> list(String... messages) {
        return java.util.Arrays.asList(messages);
    }

    /**
     * Follows a chain of field names, reading each one from the runtime class of the previous
     * value.
     */
    private static Object field(Object owner, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            owner = field(owner.getClass(), owner, name);
        }
        return owner;
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on that exact class, so an inherited field
        // throws NoSuchFieldException; with owner null a static field is read.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
