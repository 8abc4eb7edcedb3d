/*
 * Robolectric tests of CommonUtils' static helpers and of the two network receivers, run against
 * an AppActivity launched in setUp. Each test changes a piece of device state through Robolectric
 * shadows or the JVM default time zone, calls CommonUtils, and checks the return value, the intent
 * the activity started, the toast shown or the calls native received. The default time zone is
 * process-wide, so tests that change it restore it in finally. Work the app posts or does off the
 * main thread is waited for with GameHost.settle or runUntil before asserting.
 */
package com.nortalor.rebus.piclex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.cocos2dx.lib.NativeCalls;
import standin.GameHost;

/** Jobs 12-16 and 37: device and app info, dates, intents, clipboard, toasts, network status. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesAndNetworkTest {

    /**
     * Kept beside the activity so the network test can pause it and check which receiver still
     * hears the broadcast.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        // prepare also sends the connectivity broadcast, so the receivers already hold a status
        // when the activity starts.
        GameHost.prepare();
        controller = GameHost.launch();
        activity = controller.get();
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        assertEquals("1.0", CommonUtils.getAppVersion());
        String id = CommonUtils.getDeviceId();
        assertFalse(id.isEmpty());
        // The device id is non-empty and stable: a second call returns the same value.
        assertEquals(id, CommonUtils.getDeviceId());
        // The manufacturer is capitalized and put before the model ("acme" and "X1" give "Acme
        // X1"); when the model already starts with the manufacturer ("acme Z2") it is not
        // repeated, giving "Acme Z2".
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", CommonUtils.getDeviceName());
        ShadowBuild.setModel("acme Z2");
        assertEquals("Acme Z2", CommonUtils.getDeviceName());
        ShadowBuild.setVersionRelease("9");
        assertEquals("9", CommonUtils.getOsVersion());
        // The expected value is the well-known SHA-1 digest of "abc" in lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonUtils.getSHA1Key("abc"));
        assertTrue(CommonUtils.isInternetConnectionOn());
        // The app's own package is found; the other name is reported only after
        // DeepLinkTest.installApp has been called with it.
        assertTrue(CommonUtils.isPackageInstalled("com.nortalor.rebus.piclex"));
        assertFalse(CommonUtils.isPackageInstalled("com.whatsapp"));
        DeepLinkTest.installApp("com.whatsapp");
        assertTrue(CommonUtils.isPackageInstalled("com.whatsapp"));

        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // The offset of the default zone is written as GMT, sign, hours and minutes: Kolkata
            // gives +05:30, and Etc/GMT+5, whose POSIX-style name inverts the sign, gives
            // GMT-05:00.
            assertEquals("GMT+05:30", CommonUtils.getTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+5"));
            assertEquals("GMT-05:00", CommonUtils.getTimeZone());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void countryIsTheSimsElseTheNetworksInLowerCaseElseNull() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // The SIM country wins over the network country and is lowercased ("DE" gives "de"); an
        // empty SIM value falls back to the network's ("fr"), and both empty give null.
        phone.setSimCountryIso("DE");
        phone.setNetworkCountryIso("FR");
        assertEquals("de", CommonUtils.getUserCountryName());
        phone.setSimCountryIso("");
        assertEquals("fr", CommonUtils.getUserCountryName());
        phone.setNetworkCountryIso("");
        assertNull(CommonUtils.getUserCountryName());
    }

    @Test
    public void daysFromADateToTodayAndZeroForABadDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // UTC has no daylight saving, so the day arithmetic below is exact and getTodaysDate
            // agrees with the formatter on which day it is.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
            Calendar day = Calendar.getInstance();
            assertEquals(format.format(day.getTime()), CommonUtils.getTodaysDate());
            // Both helpers count today minus the given day: forty days back gives 40, and the day
            // 40 back then moved 43 forward, three days ahead, gives -3.
            assertEquals(0, CommonUtils.getBackDateDiff(CommonUtils.getTodaysDate()));
            day.add(Calendar.DAY_OF_MONTH, -40);
            assertEquals(40, CommonUtils.getBackDateDiff(format.format(day.getTime())));
            day.add(Calendar.DAY_OF_MONTH, 43);
            assertEquals(-3L, CommonUtils.calculateDifference(format.format(day.getTime())));
            // A string in another pattern, or an empty one, is not parsed and yields 0 rather than
            // an exception.
            assertEquals(0, CommonUtils.getBackDateDiff("2020-12-31"));
            assertEquals(0L, CommonUtils.calculateDifference(""));

            // Across a change to daylight saving one day is 23 hours long; it still counts.
            for (String id : new String[] {"Australia/Sydney", "America/New_York"}) {
                TimeZone savingZone = TimeZone.getTimeZone(id);
                TimeZone.setDefault(savingZone);
                SimpleDateFormat local = new SimpleDateFormat("dd MMM yyyy");
                Date midnight = local.parse(CommonUtils.getTodaysDate());
                if (!savingZone.inDaylightTime(midnight)) continue;
                Calendar back = Calendar.getInstance();
                back.setTime(midnight);
                int days = 0;
                // Walks back a day at a time until the first day outside daylight time, counting
                // the steps; that range includes the short day, and getBackDateDiff must still
                // return the plain step count.
                while (savingZone.inDaylightTime(back.getTime())) {
                    back.add(Calendar.DAY_OF_MONTH, -1);
                    days++;
                }
                assertEquals(days, CommonUtils.getBackDateDiff(local.format(back.getTime())));
                // One zone that qualifies is enough.
                break;
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void browserIntentForTheUrlAndEmailChooserWithTheFilledBody() {
        // settle lets the start run if the helper posts it, before the started intent is read.
        CommonUtils.openUrlOnWeb("https://puzzle-studio.example/help");
        GameHost.settle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://puzzle-studio.example/help"), browser.getData());

        ShadowBuild.setVersionRelease("9");
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        // The email goes out inside a chooser; the inner ACTION_SEND intent carries a fixed
        // recipient, the subject given here and a body listing player id, OS version, device name
        // as from getDeviceName, app version and language.
        CommonUtils.openContactUsPage("player-77", "Feedback");
        GameHost.settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"contact@studio.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Player Id: player-77\nOS Version: 9\nModel: Acme X1\n"));
        assertTrue(body, body.contains("App version: 1.0\nLanguage: English"));
    }

    @Test
    public void copiedTextIsOnTheClipboardThenNativeIsTold() {
        CommonUtils.copyTextIntoClipBoard("INVITE-42", "Copied!");

        // The clipboard copy is reported to native as sendResponseForActivity with the key
        // copied_text_clip_board and an empty second argument; runUntil waits up to ten seconds
        // for that call.
        assertTrue(GameHost.runUntil(() -> !GameHost.nativeCalls("AppActivity.sendResponseForActivity").isEmpty()));
        assertArrayEquals(new String[]{"copied_text_clip_board", ""},
                GameHost.nativeCalls("AppActivity.sendResponseForActivity").get(0));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void toastGravityZeroDefaultOneTopTwoBottomOthersNothing() {
        // The second argument picks placement: 0 keeps the default with no x offset, 1 puts the
        // toast at the top with offsets 20 and 100, 2 at the bottom with y offset 100.
        CommonUtils.showToastNative("plain", 0);
        GameHost.settle();
        Toast plain = ShadowToast.getLatestToast();
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        assertEquals(0, plain.getXOffset());

        CommonUtils.showToastNative("up", 1);
        GameHost.settle();
        Toast top = ShadowToast.getLatestToast();
        assertEquals("up", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.TOP, top.getGravity());
        assertEquals(20, top.getXOffset());
        assertEquals(100, top.getYOffset());

        CommonUtils.showToastNative("down", 2);
        GameHost.settle();
        assertEquals("down", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
        assertEquals(100, ShadowToast.getLatestToast().getYOffset());

        // Any other value, such as 3 or -1, shows no toast, so the shown count is unchanged.
        int shown = ShadowToast.shownToastCount();
        CommonUtils.showToastNative("none", 3);
        CommonUtils.showToastNative("none", -1);
        GameHost.settle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void bothNetworkReceiversTellNativeTheInternetStatus() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

        // Calls are cleared before each broadcast so assertStatus can expect exactly one call per
        // receiver.
        NativeCalls.clear();
        shadowOf(cm).clearAllNetworks();
        // With no networks and no active one, the broadcast carries no connectivity and both
        // receivers report "false".
        shadowOf(cm).setActiveNetworkInfo(null);
        GameHost.announceNetwork();
        GameHost.settle();
        assertStatus("false", "false");

        NativeCalls.clear();
        // A connected wifi network made active turns both reports to "true".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        GameHost.announceNetwork();
        GameHost.settle();
        assertStatus("true", "true");

        // Paused, only the manifest's receiver still hears it.
        controller.pause();
        NativeCalls.clear();
        GameHost.announceNetwork();
        GameHost.settle();
        assertStatus("true", null);
    }

    /**
     * Expects exactly one NetworkStateReceiver call with the given value; a null for AppActivity
     * means its receiver must not have reported at all.
     */
    private static void assertStatus(String fromNetworkStateReceiver, String fromAppActivity) {
        assertEquals(1, GameHost.nativeCalls("NetworkStateReceiver.setInternetStatus").size());
        assertEquals(fromNetworkStateReceiver, GameHost.nativeCalls("NetworkStateReceiver.setInternetStatus").get(0)[0]);
        if (fromAppActivity == null) {
            assertTrue(GameHost.nativeCalls("AppActivity.setInternetStatus").isEmpty());
        } else {
            assertEquals(1, GameHost.nativeCalls("AppActivity.setInternetStatus").size());
            assertEquals(fromAppActivity, GameHost.nativeCalls("AppActivity.setInternetStatus").get(0)[0]);
        }
    }
}
