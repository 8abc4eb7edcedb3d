/*
 * Hosts a Cocos2d-x game and connects it to Android services: onCreate starts analytics, crash
 * reporting, deep-link and billing helpers and, when allowed, the banner and interstitial ads.
 * Static methods such as the ad show and hide calls, the permission requests and logEventToDb
 * reach the single instance kept in the static activity field, and the ones that touch views post
 * their work to the UI thread. Results go back to native code on the GL thread through
 * callNativeFunction and setInternetStatusInNative. Lifecycle callbacks pause, resume and destroy
 * the ad views, start and end analytics sessions, and keep the network receiver registered only
 * while the activity is resumed.
 */
package com.nortalor.rebus.piclex;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.telsalix.billing.utill.MyIllegalStateException;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

import io.fabric.sdk.android.Fabric;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity{
    
    public static int writeRequestSceneType = 0;
    public static int readRequestSceneType = 0;
    
    
    /**
     * Set in onCreate and read by every static entry point below; those methods dereference it
     * without a null check, so they must only be called after onCreate has run.
     */
    static AppActivity activity = null;
    public static String COPIED_TEXT_CLIP_BOARD = "copied_text_clip_board";

    AdManager mAdManager                = null;
    AnalyticsHelper mAnalyticsHelper    = null;

    CommonUtils mCommonUtils            = null;

    MyFacebookHandler myFacebookHandler = null;

    InAppHandler inAppHandler = null;

    public GoogleApiClient mGoogleApiClient;

    DeepLink mDeepLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity is assigned right after super so the helpers built below, and the ad setup that
        // posts through activity.runOnUiThread, already see this instance.
        super.onCreate(savedInstanceState);

        Log.e("called ", "called  on create");
        activity = this;
        notifiicationType = "";
        NotificationAlarmReceiver.changeValueForDailyNotification();

        // The true flag means a notification action found in the launch intent is only stored, for
        // the game to collect later through getNotificationType, and is not pushed to native code
        // yet.
        handleActions(getIntent(), true); // for local notification
        
        myFacebookHandler = new MyFacebookHandler();
        
        mCommonUtils = new CommonUtils(activity);
        
        mAdManager = new AdManager();

        mDeepLink = new DeepLink();

        initializeFlurry();

        initializeAppFlyer();

        initializeCrashlytics();

        mAnalyticsHelper = new AnalyticsHelper();

        initializeFirebaseAppIndexing();

        // Created before any result can arrive, because onActivityResult passes request code 7330
        // to this handler's helper.
        inAppHandler    = new InAppHandler(this);

        initializeGoogleApiClient();

        // Runs last so mAdManager, created above, is ready when the posted ad setup calls
        // initializeInterstitialAds.
        initailizeGoogleAds();

    }

    public static AppActivity getInstance() {
        if (activity == null) {
            activity = new AppActivity();
        }

        return activity;
    }

    /**
     * Holds a pending notification action between onCreate and the game's first read; an empty
     * string means nothing is pending.
     */
    String notifiicationType = "";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each step has its own try block, so a failure while reading an invitation does not stop
        // the notification check that follows.
        try {
            DeepLink.getInvitation(intent); // app invites
        } catch (Exception e) {

        }

        try {
            handleActions(intent, false); // for local notification
        } catch (Exception e) {

        }
    }

    /**
     * Only the "show_invite_friends" action, compared case-insensitively, is acted on; any other
     * or missing extra leaves notifiicationType unchanged. From onCreate the value is kept for
     * later, while from onNewIntent it is cleared again and sent straight to native code, because
     * the game is already running.
     */
    private void handleActions(Intent intent, boolean fromOncreate) {
        if (intent != null) {
            try {
                String actions = intent.getStringExtra("actions");
                if (actions != null && actions.equalsIgnoreCase("show_invite_friends")) {
                    notifiicationType = actions;
                    if (!fromOncreate) {
                        notifiicationType = "";
                        callNativeFunction("on_notification_received", "show_invite_friends");
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads and clears the stored action in one step: after a launch from the invite notification
     * the first call returns "show_invite_friends" and any later call returns "" until a new
     * intent stores it again.
     */
    public static String getNotificationType() {
        String str = "";
        if (activity != null) {
            str = activity.notifiicationType;
            activity.notifiicationType = "";
        }
        return str;
    }

    void initializeGoogleApiClient(){
        // enableAutoManage ties the client's connection to this activity's lifecycle; the failure
        // listener is empty, so a failed connection is dropped without any response.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(
                                    ConnectionResult connectionResult) {

                            }
                        })
                .addApi(AppInvite.API)
                .build();
    }

    /**
     * Only logs the data string of an ACTION_VIEW launch intent; nothing else is done with it
     * here.
     */
    public void initializeFirebaseAppIndexing() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            System.out.println("called FirebaseAppIndexing data = " + data);
        }
    }


    /**
     *
     * view action reported to Firebase App Indexing
     */

    String mText = "Piclex";
    String mUrl = "http://puzzle-studio.example/piclex.html";

    /**
     * Builds a new view action from the same title and URL on each call, so the action started in
     * onStart and the one ended in onStop carry identical values.
     */
    public Action getAction() {
        return Actions.newView(mText, mUrl);
    }


    /**
     * function to initialize crashlytics
     */

    public void initializeCrashlytics() {
        Crashlytics crashlyticsKit = new Crashlytics();
        // Both the Java Crashlytics kit and the NDK kit are registered, so crashes in the native
        // game code are reported as well as Java ones.
        Fabric fabric = new Fabric.Builder(this)
                .debuggable(true) // Enables Crashlytics debugger
                .kits(crashlyticsKit, new CrashlyticsNdk())
                .build();
        Fabric.with(fabric);
    }


    /**
     * function to initialize flurry
     */

    public void initializeFlurry(){

        // A return within 5000 ms of leaving continues the same session; Flurry does not capture
        // uncaught exceptions here. The API key comes from a string resource.
        new FlurryAgent.Builder()
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {

                    }
                })
                .withLogEnabled(true)
                .withLogLevel(Log.INFO)
                .withContinueSessionMillis(5000)
                .withCaptureUncaughtExceptions(false)
                .withPulseEnabled(true)

                .build(activity, getResources().getString(R.string.Flurry_Api_Key));

    }


    /**
     * function to initialize AppFlyer
     */

    public void initializeAppFlyer(){
        // IMEI collection is switched off and the device id from CommonUtils is supplied as the
        // Android id before tracking starts with the app id resource.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setAndroidIdData(CommonUtils.getDeviceId());
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.app_flyer_id));
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

    }

    /**
     * The native game code runs on the GL thread, so the response is posted there instead of
     * calling the native method from the caller's thread, often the UI thread.
     */
    public void callNativeFunction(final String _requestName, final String _response) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                sendResponseForActivity(_requestName, _response);
            }
        });
    }

    private static native void sendResponseForActivity(String requestName, String response);

    // onActivity result function
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("called", "called requestCode = " + requestCode + " resultCode = " + resultCode + "  data =  " + data);
        if (requestCode == 7330) {
            try {
                if (inAppHandler != null && inAppHandler.getmHelper() != null) {
                    if (!inAppHandler.getmHelper().handleActivityResult(requestCode, resultCode, data)) {
                        // not handled, so handle it ourselves (here's where you'd
                        // perform any handling of activity results not related to in-app
                        // billing...
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            } catch (MyIllegalStateException e) {
                e.printStackTrace();
            }

        } else {
            if (myFacebookHandler != null) {
                myFacebookHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Works in dp by dividing the pixel height by density, then turns the chosen dp band back into
     * pixels. With density 2.0 and 1280 px, 640 dp lands in the middle band, giving 100 px; at 720
     * px (360 dp) portrait gives 100 px and landscape 64 px; at 1600 px (800 dp) it gives 180 px.
     * The three bands cover every finite height, so the dimension resource is only a starting
     * value.
     */
    private float getBottomMarginForBannerAd() {

        float bottomMargin = getResources().getDimension(R.dimen.ad_size);

        float density = getResources().getDisplayMetrics().density;
        float screenHeight = getScreenHeight() / density;

        if (screenHeight <= 400.0)  //  small screens
        {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {   // Portrait
                bottomMargin = 50 * density;
                Log.d("called", "called ORIENTATION_PORTRAIT");
            } else {    //  Landscape
                bottomMargin = 32 * density;
                Log.d("called", "called ORIENTATION_LANDSCAPE");
            }
        } else if (screenHeight > 400.0 && screenHeight <= 720.0) {
            bottomMargin = 50 * density;
        } else if (screenHeight > 720.0) {
            bottomMargin = 90 * density;
        }

        Log.d("called", "called getBottomMarginForBannerAd   " + bottomMargin);

        return bottomMargin;
    }

    int getScreenHeight() {
        int height;
        // From API 13 the size comes from DisplayMetrics; older versions read the Display's own
        // height. Both paths return pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            height = dm.heightPixels;
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            height = display.getHeight();
        }

        return height;
    }

    int getScreenWidth() {
        int screenWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenWidth = dm.widthPixels;

        } else {
            Display display = getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
        }

        return screenWidth;
    }

    /**
     * Only returns the computed banner height for static callers; it does not change any layout.
     */
    public static float setBottomMarginForBannerAd() {
        return activity.getBottomMarginForBannerAd();
    }

    public void initailizeGoogleAds() {
        Log.e("called", "called initailizeGoogleAds");

        try {
            //  Google Ads for non premium version
            if (!Storage.getInstance().getRemoveAdVal() && (Storage.getInstance().getIsFirstTimeOnInstall() == false)) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initializeRelativeLayout();
                            if(mAdManager !=null){
                                mAdManager.initializeInterstitialAds();
                            }
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // Cleared on every launch, whether or not ads were built, and after the check above so
            // the first launch still sees the original value.
            Storage.getInstance().setIsFirstTimeOnInstall(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initializeRelativeLayout() {

        System.out.println("testad::initializeRelativeLayout");

        RelativeLayout.LayoutParams rlMainLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.ad_layout, null);
        // The ad layout is added as an extra content view over the game, so it must be in place
        // before the banner and rectangle helpers look up its child views by id.
        addContentView(v, rlMainLayoutParam);

        initialiseBannnerAdMob(v);
        initializeRectangleAdmobView();
    }


    public AdView bannerAdview = null;

    private void initialiseBannnerAdMob(View view) {
        LinearLayout bannerLayout = findViewById(R.id.bannerView);
        // The banner container's height is set to this pixel value, and its bottom margin is reset
        // to zero.
        float bottomMargin = getBottomMarginForBannerAd();
        if (bannerLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
            System.out.println("params.height" + bottomMargin);
            params.height = (int) bottomMargin;
            params.bottomMargin = 0;
            bannerLayout.setLayoutParams(params);
        }
        System.out.println("on ad initialiseBannnerAdMob");

        // Any earlier banner view is destroyed before a new one replaces it, so a repeated setup
        // does not leave two banner views loading.
        if (bannerAdview != null) {
            bannerAdview.destroy();
            bannerAdview = null;
        }

        // The ad itself is requested by loadBannerAdMobRequest once the view is set up.
        bannerAdview = new AdView(this);

        bannerAdview.setAdSize(AdSize.SMART_BANNER);
        bannerAdview.setAdUnitId(getResources().getString(R.string.adIdBanner));
        bannerLayout.addView(bannerAdview);

        int adSizeValue = AdSize.SMART_BANNER.getHeightInPixels(this);
        Log.d("called", "called AdSize.SMART_BANNER = "+adSizeValue+"   "+bottomMargin);

        // Every callback only logs and defers to the default behaviour; showing, hiding and
        // retrying are driven from outside.
        bannerAdview.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d("called", "called onAdClosed banner");
            }

            @Override
            public void onAdFailedToLoad(int error) {
                Log.d("called", "called onAdFailedToLoad banner  error =  " + error);
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("called", "called onAdLeftApplication banner");
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                Log.d("called", "called onAdLoaded banner");
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d("called", "called onAdOpened banner");
            }
        });
        loadBannerAdMobRequest();
    }


    private void loadBannerAdMobRequest() {
        if (bannerAdview != null) {
            AdRequest ar = new AdRequest.Builder().build();
            bannerAdview.loadAd(ar);
        }
    }


    /**
     * Called statically, so the work is posted to the UI thread. The container and the ad view are
     * both made visible, and the ad is resumed after a matching hide paused it.
     */
    public static void showBannnerAdMob() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout bannerLayout = activity.findViewById(R.id.bannerView);
                    if (bannerLayout != null) {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                    if(activity.bannerAdview != null) {
                        activity.bannerAdview.resume();
                        activity.bannerAdview.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE keeps the container's space in the layout; the ad view is paused so it stops
     * refreshing while hidden.
     */
    public static void hideBannnerAdMob() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout bannerLayout = activity.findViewById(R.id.bannerView);
                    if (bannerLayout != null) {
                        bannerLayout.setVisibility(View.INVISIBLE);
                    }
                    if(activity.bannerAdview != null) {
                        activity.bannerAdview.pause();
                        activity.bannerAdview.setVisibility(View.INVISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When called from removeAllAds this already runs on the UI thread, where runOnUiThread runs
     * the block immediately. The view is removed from its container before destroy and the field
     * is cleared so later null checks skip it.
     */
    private void destroyBannnerAdMob() {
        if (activity.bannerAdview != null) {

            activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LinearLayout bannerLayout = activity.findViewById(R.id.bannerView);
                if(bannerLayout != null){
                    bannerLayout.removeView(activity.bannerAdview);

                }

                activity.bannerAdview.destroy();
                activity.bannerAdview = null;
            }

        });
    }

    }

    public AdView rectangeAd = null;

    /**
     * Only positions the empty container so it is centred vertically; the ad inside it is created
     * later by showRectangleAdmob. The margin is half the screen height minus half the ad height,
     * using integer halving: with a 1920 px screen and a 500 px ad the top margin is 960 - 250 =
     * 710.
     */
    private void initializeRectangleAdmobView() {
        int adHeight = getResources().getDimensionPixelSize(R.dimen.rect_ad_h);
        FrameLayout rectangleLayout = activity.findViewById(R.id.rectangleView);
        RelativeLayout.LayoutParams rlAdmobpParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlAdmobpParams.topMargin = (int)(getScreenHeight() * 0.5 - adHeight/2);
        rectangleLayout.setLayoutParams(rlAdmobpParams);
    }


    /**
     * Builds, loads and attaches a fresh medium-rectangle ad on each call, so each
     * showRectangleAdmob gets a new ad request.
     */
    private void initializeRectangleAdmob() {
        rectangeAd = new AdView(this);
        rectangeAd.setId((int)System.currentTimeMillis()); // arbitrary id

        rectangeAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        rectangeAd.setAdUnitId(getResources().getString(R.string.adIdRectangular));

        AdRequest ar = new AdRequest.Builder().build();
        rectangeAd.loadAd(ar);
        rectangeAd.setBackgroundColor(Color.BLACK);
        rectangeAd.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout rectangleLayout = findViewById(R.id.rectangleView);
        rectangleLayout.addView(rectangeAd);
    }


    /**
     * Posts to the UI thread because it creates and attaches views; exceptions both inside and
     * outside the posted block are swallowed, so a failed show leaves the rectangle hidden without
     * any signal to the caller.
     */
    public static void showRectangleAdmob() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.initializeRectangleAdmob();
                        FrameLayout rectangleLayout = activity.findViewById(R.id.rectangleView);
                        if (rectangleLayout != null) {
                            rectangleLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e1) {}
    }

    /**
     * The rectangle ad is destroyed, not just hidden, so the next show has to build and load a new
     * one.
     */
    public static void hideRectangleAdmob() {
        try{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        activity.destroyRectangleAdmob();
                        FrameLayout rectangleLayout = activity.findViewById(R.id.rectangleView);
                        if (rectangleLayout != null) {
                            rectangleLayout.setVisibility(View.INVISIBLE);
                        }
                    }catch(Exception e){

                    }
                }
            });

        }catch (Exception e1){}
    }


    /**
     * Touches views, so it runs on the UI thread: showing, hiding and removeAllAds reach it there.
     */
    private void destroyRectangleAdmob() {
        // Removing the view comes before destroy so the container no longer holds the ad when it
        // is torn down; clearing the field afterwards lets onResume, onPause and onDestroy skip
        // it.
        FrameLayout rectangleLayout = findViewById(R.id.rectangleView);
        if(rectangleLayout != null) {
            rectangleLayout.removeView(rectangeAd);
        }
         if(rectangeAd != null){
            rectangeAd.destroy();
             rectangeAd = null;
        }
    }

    /**
     * The rectangle and the banner are both torn down on the UI thread.
     */
    public static void removeAllAds() {
        System.out.println("removeAllAds");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rectangle is torn down first; if it throws, the banner teardown after it is
                // skipped and the error is only printed.
                try {
                    activity.destroyRectangleAdmob();
                    activity.destroyBannnerAdMob();
                } catch (Exception e1) {
                    System.out.println("remove all add" + e1.toString());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("called", "called onRequestPermissionsResult");
        switch (requestCode) {
            case MyConstants.READ_EXTERNEL_STORAGE_APP_PERMISSION: {
                Log.d("called", "called onRequestPermissionsResult READ_EXTERNEL");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("called", "called onRequestPermissionsResult READ_EXTERNEL granted");
                    myFacebookHandler.callNativeFunction("permissiongranted", "");
                } else {
                    Log.d("called", "called onRequestPermissionsResult Read_EXTERNEL not granted");
                }

                break;
            }
            case MyConstants.WRITE_EXTERNEL_STORAGE_APP_PERMISSION: {
                Log.d("called", "called onRequestPermissionsResult WRITE_EXTERNEL");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("called", "called onRequestPermissionsResult WRITE_EXTERNEL granted");

                    System.out.println("askForWriteImgPermission permission granted");
                    // A granted write permission leads straight into the read check: if read is
                    // already held native code gets "permissiongranted" at once, while if a system
                    // request is issued the "showandroidpermissionpopup" value falls to the
                    // default case and the final answer arrives later through the read case above.
                    String returnValue = askForReadImgPermission();
                    switch (returnValue){
                        case "permissiongranted":
                            myFacebookHandler.callNativeFunction("permissiongranted", "");
                            break;
                        case "showcustompermissionpopup":
                            myFacebookHandler.callNativeFunction("showcustompermissionpopup", "");
                            break;
                        default:
                            break;
                    }

                } else {
                    Log.d("called", "called onRequestPermissionsResult WRITE_EXTERNEL not granted");
                    myFacebookHandler.callNativeFunction("showcustompermissionpopup", "");
                }

                break;
            }
        }
    }

    /**
     * Returns "permissiongranted" when the permission is already held, and
     * "showcustompermissionpopup" when the system says a rationale should be shown. Otherwise it
     * issues the system request and returns "showandroidpermissionpopup"; the user's answer then
     * arrives in onRequestPermissionsResult under WRITE_EXTERNEL_STORAGE_APP_PERMISSION.
     */
    public static String askForWriteImgPermission() {

        String returnValue = "";
        // Check if the WRITE_EXTERNAL_STORAGE permission is already available.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // WRITE_EXTERNAL_STORAGE permission has not been granted.
            Log.d("called", "called askForWriteImgPermission if");
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d("called", "called askForWriteImgPermission never ask again property");
                returnValue = "showcustompermissionpopup";
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MyConstants.WRITE_EXTERNEL_STORAGE_APP_PERMISSION);
                Log.d("called", "called askForWriteImgPermission show permission pop");
                returnValue = "showandroidpermissionpopup";
            }
        } else {
            Log.d("called", "called askForWriteImgPermission else");
            returnValue = "permissiongranted";
        }

        return returnValue;
    }

    /**
     * Same result strings as askForWriteImgPermission, with request code READ_EXTERNEL_STORAGE_APP_PERMISSION.
     */
    public static String askForReadImgPermission() {

        String returnValue = "";
        // The release string and SDK level are only logged; the SDK level also picks the extra log
        // line below M.
        final String version = android.os.Build.VERSION.RELEASE;
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        Log.d("called", "called askForReadImgPermission if requestPermissions for read " + version + " " + sdkVersion);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("called", "called askForReadImgPermission if");
            // READ_EXTERNAL_STORAGE permission has not been granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.d("called", "called askForReadImgPermission never ask again property");
                returnValue = "showcustompermissionpopup";
            } else {
                Log.d("called", "called askForReadImgPermission requestPermissions SHOW_ANDROID_PERMISSION_POP");

                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MyConstants.READ_EXTERNEL_STORAGE_APP_PERMISSION);

                // After issuing the request, the user's answer arrives in onRequestPermissionsResult
                // under READ_EXTERNEL_STORAGE_APP_PERMISSION.
                if (sdkVersion < Build.VERSION_CODES.M) {
                    Log.d("called", "called askForReadImgPermission requestPermissions alert show sdkVersion < 23");
                }
                returnValue = "showandroidpermissionpopup";

            }
        } else {
            Log.d("called", "called askForReadImgPermission else");
            returnValue = "permissiongranted";
        }

        return returnValue;
    }

    @Override
    protected void onResume() {
        // Each ad view is resumed only if it exists, since the rectangle exists only while shown
        // and the banner only when ads were built.
        super.onResume();
        if (bannerAdview != null) {
            bannerAdview.resume();
        }
        if (rectangeAd != null) {
            rectangeAd.resume();
        }

        mAdManager.onResume();
        myFacebookHandler.onResume();
        // Registered here and unregistered in onPause, so connectivity changes reach the game only
        // while the activity is in the foreground.
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAdview != null) {
            bannerAdview.pause();
        }
        if (rectangeAd != null) {
            rectangeAd.pause();
        }


        mAdManager.onPause();
        // Unregistering is paired with the register call in onResume.
        unregisterNetworkReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        FlurryAgent.onStartSession(this);
        // The user action started here is ended in onStop, and the Flurry session follows the same
        // start and stop pairing.
        FirebaseUserActions.getInstance().start(getAction());
    }

    @Override
    public void onStop() {
        // The Firebase action is ended before super.onStop, the reverse of onStart where it begins
        // after super.onStart.
        FirebaseUserActions.getInstance().end(getAction());
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        FlurryAgent.onEndSession(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad views are destroyed but the fields are not cleared here.
        if (bannerAdview != null) {
            bannerAdview.destroy();
        }
        if (rectangeAd != null) {
            rectangeAd.destroy();
        }

        mAdManager.onDestroy();

    }

    @Override
    public void onBackPressed() {

        // super is never called, so the back key never closes the activity here; it only returns
        // focus to the game's GL view when another view holds it, and does nothing otherwise.
        if (Cocos2dxGLSurfaceView.getInstance() != getCurrentFocus()) {
            Cocos2dxGLSurfaceView.getInstance().requestFocus();
        }
    }

    /**
     * Prints the event and forwards every argument unchanged to LoggerClass.logEvent, with the
     * static activity as the context.
     */
    public static void logEventToDb(int uniqueId, String callName, String url, final String userType, final String eventName, final String prop1, final String prop2, final String prop3,
                                    final String prop4) {

        System.out.println("logEventToDb  uniqueId = "+uniqueId+"  CALLNAME_EVENT = "+callName+"  url  ="+url +
                "  eventName = "+eventName+"  prop1 = "+prop1+"  prop2 = "+prop2+"  prop3 = "+prop3+"  prop4 = "+prop4);


        LoggerClass.logEvent(activity, uniqueId, callName, url, userType, eventName, prop1, prop2, prop3, prop4);

    }

    /**
     * A non-null active network counts as connected and a null one as disconnected; when the
     * ConnectivityManager cannot be obtained, nothing is reported.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                if (activeNetwork != null) { // connected to the internet
                    Log.d("CALLED","Internet connected");
                    setInternetStatusInNative(true);
                } else {
                    Log.d("CALLED","Internet Not connected");
                    setInternetStatusInNative(false);
                }
            }
        }
    };

    public void unregisterNetworkReceiver() {

        if (networkReceiver != null) {
            // Wrapped because unregistering a receiver that is not currently registered throws
            // IllegalArgumentException; the error is only printed.
            try {
                unregisterReceiver(networkReceiver);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void registerNetworkReceiver() {

        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

    }

    private  static native void setInternetStatus(boolean status);

    /**
     * Returns quietly when no activity is set; otherwise the status is posted to the GL thread,
     * where the native side runs, and any exception while posting is swallowed.
     */
    void setInternetStatusInNative(final boolean status){

        try{
            if(activity == null ){
                return;
            }

            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("CALLED","Internet setInternetStatusInNative status = "+status);
                    setInternetStatus(status);
                }
            });

        }catch (Exception e){

        }

    }

    private static native void onWritePermissionGranted(int sceneRequestCodeType);

}
