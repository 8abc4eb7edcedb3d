/*
 * Robolectric tests of AppActivity's start and lifecycle: what the first and second launch build,
 * how the actions extra of a notification intent is read or sent to native, where Back moves
 * focus, and how pause, resume and destroy reach the banner. setUp installs a BillingService
 * through GameHost so the in-app handler finds billing. The first launch clears Storage's
 * first-install flag, and that is what makes the next launch lay ads over the game.
 */
package com.nortalor.rebus.piclex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import standin.BillingService;
import standin.GameHost;

/** Jobs 1 and 2: first and second launch, the notification action, Back, and the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    @Before
    public void setUp() {
        GameHost.prepare();
        // Without this store the in-app handler would not report billing as supported.
        GameHost.installStore(new BillingService(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void firstLaunchCreatesEveryHelperButNoBanner() {
        AppActivity activity = GameHost.launch().get();

        assertNotNull(activity.myFacebookHandler);
        assertNotNull(activity.mCommonUtils);
        assertNotNull(activity.mAdManager);
        assertNotNull(activity.mDeepLink);
        assertNotNull(activity.mAnalyticsHelper);
        assertNotNull(activity.inAppHandler.getmHelper());
        assertNotNull(activity.mGoogleApiClient);
        assertTrue(activity.inAppHandler.isBillingSupported());
        // Rewarded videos are loaded on the first launch even though no banner is.
        assertTrue(AdManager.isRewardedAdAvailableForSpin());
        assertTrue(AdManager.isRewardedAdAvailableForCoin());

        assertNull(activity.bannerAdview);
        assertNull(activity.findViewById(R.id.bannerView));
        // The first launch clears the first-install flag, which is what makes the next launch a
        // second one.
        assertFalse(Storage.getInstance().getIsFirstTimeOnInstall());

        List<String[]> shop = GameHost.nativeCalls("InAppHandler.sendResponseForInAppPurchase");
        assertEquals("in_app_limited_sale_data", shop.get(0)[0]);
        // The first shop message to native is in_app_limited_sale_data with an empty payload.
        assertEquals("", shop.get(0)[1]);
        // Native gets the internet status as the string "true".
        assertEquals("true", GameHost.nativeCalls("AppActivity.setInternetStatus").get(0)[0]);
    }

    @Test
    public void secondLaunchLaysTheAdsOverTheGame() throws Exception {
        ActivityController<AppActivity> first = GameHost.launch();
        // The first launch must be destroyed before the next one starts, so the ad views are built
        // on the new one.
        first.pause().stop().destroy();

        AppActivity activity = GameHost.launch().get();

        View bannerView = activity.findViewById(R.id.bannerView);
        assertNotNull(bannerView);
        assertNotNull(activity.findViewById(R.id.rectangleView));
        assertSame(activity.bannerAdview.getParent(), bannerView);
        // The three interstitial fields are private, so reflection checks that each was built.
        for (String name : new String[]{"interstitialAdForHome", "interstitialAdForGame", "interstitialAdForExit"}) {
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            assertNotNull(name, field.get(activity.mAdManager));
        }
    }

    @Test
    public void notificationActionIsReadOnceAndANewOneGoesToNative() {
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("actions", "show_invite_friends");
        ActivityController<AppActivity> controller = GameHost.launch(fromNotification);

        // The launch intent's action is handed out once; the second read returns "".
        assertEquals("show_invite_friends", AppActivity.getNotificationType());
        assertEquals("", AppActivity.getNotificationType());
        // The action from the launch intent is only read on request, not sent to native.
        assertTrue(GameHost.nativeCalls("AppActivity.sendResponseForActivity").isEmpty());

        // Only one on_notification_received arrives, carrying show_invite_friends: the upper-case
        // action matched and "other" was dropped.
        controller.newIntent(new Intent().putExtra("actions", "SHOW_INVITE_FRIENDS"));
        controller.newIntent(new Intent().putExtra("actions", "other"));
        GameHost.settle();

        int received = 0;
        for (String[] call : GameHost.nativeCalls("AppActivity.sendResponseForActivity")) {
            if (call[0].equals("on_notification_received")) {
                assertEquals("show_invite_friends", call[1]);
                received++;
            }
        }
        assertEquals(1, received);
        // Actions from new intents go to native and are not stored for getNotificationType.
        assertEquals("", AppActivity.getNotificationType());
    }

    @Test
    public void backRefocusesTheGameAndTheLifecyclePausesAndFreesTheAds() {
        GameHost.launch().pause().stop().destroy();
        ActivityController<AppActivity> controller = GameHost.launch();
        AppActivity activity = controller.get();
        View banner = activity.findViewById(R.id.bannerView);
        // The banner is made focusable and takes focus, so Back can be seen moving focus away from
        // it.
        banner.setFocusable(true);
        assertTrue(banner.requestFocus());

        // Back hands focus to the game's Cocos2dxGLSurfaceView instead of finishing the activity.
        activity.onBackPressed();

        assertTrue(Cocos2dxGLSurfaceView.getInstance().isFocused());
        assertFalse(activity.isFinishing());

        // The banner follows the activity: paused on pause, running on resume, destroyed on
        // destroy.
        controller.pause();
        assertTrue(activity.bannerAdview.isPaused());
        controller.resume();
        assertFalse(activity.bannerAdview.isPaused());
        controller.pause().stop().destroy();
        assertTrue(activity.bannerAdview.isDestroyed());
    }
}
