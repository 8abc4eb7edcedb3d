/*
 * The host's part, done the way Robolectric (the Android host here) does it: the stand-in servers on
 * 127.0.0.1 with the shop SDK and the link shortener pointed at them, the store's billing service
 * registered for its intent, AppActivity launched from the manifest, the main looper run until the
 * app's work arrives, and the screens that answer for the user (store purchase screen, Facebook).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.nortalor.rebus.piclex.AppActivity;
import com.nortalor.rebus.piclex.DeepLink;
import com.telsalix.servicehandler.BswShopServerInteraction;

import org.cocos2dx.lib.NativeCalls;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class GameHost {
    private GameHost() {
    }

    /**
     * Starts the stand-in servers, points the app at them and clears what an earlier launch in this
     * process left behind (Robolectric gives each test a new application, but static fields stay).
     */
    public static void prepare() {
        GameServers.start();
        GameServers.reset();
        BswShopServerInteraction.changeUrl(GameServers.shopUrl());
        DeepLink.changeShortLinkUrl(GameServers.shortenerUrl());
        for (String[] singleton : new String[][]{
                {"com.nortalor.rebus.piclex.Storage", "instance"},
                {"com.nortalor.rebus.piclex.VolleySingleton", "instance"},
                {"com.nortalor.rebus.piclex.ServerInteraction", "serverInteraction"},
                {"com.telsalix.com.telsalix.utility.DBHelper", "dbHelper"},
                {"com.telsalix.com.telsalix.utility.DBHelper", "config"},
                {"com.nortalor.rebus.piclex.NotificationAlarmReceiver", "mContext"}}) {
            setStatic(singleton[0], singleton[1], null);
        }
        // FileProvider keeps the roots it read per authority for the process; each test has its own storage.
        setStatic("android.support.v4.content.FileProvider", "sCache", new HashMap<Object, Object>());
        RemoteConfigServer.reset();
        FacebookGraph.reset();
        NativeCalls.clear();
        announceNetwork();
    }

    /**
     * What the system does on a device: keeps the connectivity state as a sticky broadcast, so a
     * receiver registered for it hears the current state at once.
     */
    public static void announceNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null || !info.isConnected());
        app.sendStickyBroadcast(intent);
        // A device also hands it to the receivers the manifest declares for it (Robolectric registers
        // those only from a legacy manifest, not from the resource apk used here): a new one each time.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                final BroadcastReceiver declared = (BroadcastReceiver) Class.forName(receiver.activityInfo.name)
                        .getDeclaredConstructor().newInstance();
                new Handler(Looper.getMainLooper()).post(() -> declared.onReceive(app, new Intent(intent)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers the store's billing service for the billing intent, as an installed store would be. */
    public static void installStore(BillingService store) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = BillingService.bindIntent();
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = "com.android.vending";
        resolveInfo.serviceInfo.name = BillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", BillingService.class.getName()), store);
    }

    /** Launches AppActivity from the manifest (create, start, resume) and lets its startup run. */
    public static ActivityController<AppActivity> launch(Intent intent) {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        settle();
        return controller;
    }

    public static ActivityController<AppActivity> launch() {
        return launch(null);
    }

    /** Runs the main looper until the condition holds or ten seconds pass; true when it holds. */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /** Runs the main looper until nothing new arrives for a while (network answers, GL thread). */
    public static void settle() {
        int quietRounds = 0;
        int seen = -1;
        while (quietRounds < 10) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
            int now = NativeCalls.all().size();
            quietRounds = now == seen && shadowOf(Looper.getMainLooper()).isIdle() ? quietRounds + 1 : 0;
            seen = now;
        }
    }

    /** The calls native received under this name ("Class.method"), oldest first, as their arguments. */
    public static List<String[]> nativeCalls(String method) {
        List<String[]> found = new ArrayList<>();
        for (String[] call : NativeCalls.all()) {
            if (call[0].equals(method)) {
                String[] args = new String[call.length - 1];
                System.arraycopy(call, 1, args, 0, args.length);
                found.add(args);
            }
        }
        return found;
    }

    /**
     * The user in front of the store's purchase screen: runs the screen the app started and hands its
     * answer back to the app's activity.
     */
    public static void answerPurchaseScreen(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(PurchaseScreen.class, started.intent).setup().get();
        shadow.receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** The user's answer to a Facebook screen the app started (see FacebookScreens for the answers). */
    public static void answerFacebookScreen(Activity activity, int resultCode, Intent answer) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(started.intent, resultCode, answer);
        settle();
    }

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The user's answer on the system's permission screen the app started: the requested permissions
     * are granted or refused, and the screen's result goes back to the activity as the system sends it.
     */
    public static void answerPermissionScreen(Activity activity, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        String[] names = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadow.grantPermissions(names);
            // As a device does for an app that targets SDK 23, the whole group is granted: storage
            // read and write go together.
            if (!Collections.disjoint(Arrays.asList(names), Arrays.asList(STORAGE))) {
                shadow.grantPermissions(STORAGE);
            }
        }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        settle();
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
