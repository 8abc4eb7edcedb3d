/*
 * Robolectric tests of analytics and server calls: AnalyticsHelper's Google Analytics hits and its
 * Firebase and Facebook events, AppActivity.logEventToDb, and RequestHandler.sendRequestToServer.
 * Each test starts from a fresh launch. Results are read back from what each receiver kept: the
 * app tracker's hits, FirebaseAnalytics' logged events, FacebookGraph.appEvents, the request
 * bodies and events GameServers received, and the native calls GameHost recorded. Server calls
 * finish on their own time, so tests wait with runUntil before checking.
 */
package com.nortalor.rebus.piclex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import standin.FacebookGraph;
import standin.GameHost;
import standin.GameServers;

/** Jobs 8-11: Google, Firebase and Facebook analytics, the event log, server requests. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndServerTest {

    private AppActivity activity;

    @Before
    public void setUp() {
        GameHost.prepare();
        // The activity is kept for FirebaseAnalytics.getInstance and for its telephony service.
        activity = GameHost.launch().get();
    }

    @Test
    public void googleAnalyticsGetsScreenViewsAndEventsWithoutValueForMinusOne() {
        // Hits sent during launch are counted first, so only the three sent here are checked.
        List<Map<String, String>> before = ((MyApp) RuntimeEnvironment.getApplication()).getDefaultTracker().getHits();

        AnalyticsHelper.sendGoogleAnalyticsScreenName("LevelScreen");
        AnalyticsHelper.sendGoogleAnalyticsEvent(7, "game", "level_won", "level_3");
        // A value of -1 means no value: the hit below has no &ev key, while 7 gives "7".
        AnalyticsHelper.sendGoogleAnalyticsEvent(-1, "shop", "opened", "menu");
        GameHost.settle();

        List<Map<String, String>> hits = ((MyApp) RuntimeEnvironment.getApplication()).getDefaultTracker().getHits();
        hits = hits.subList(before.size(), hits.size());
        assertEquals(3, hits.size());
        // Google Analytics hit keys: &t is the hit type, &cd the screen name, &tid the tracker id,
        // and &ec, &ea, &el, &ev the event's category, action, label and value.
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("LevelScreen", hits.get(0).get("&cd"));
        assertEquals("UA-00000000-1", hits.get(0).get("&tid"));
        assertEquals("event", hits.get(1).get("&t"));
        assertEquals("game", hits.get(1).get("&ec"));
        assertEquals("level_won", hits.get(1).get("&ea"));
        assertEquals("level_3", hits.get(1).get("&el"));
        assertEquals("7", hits.get(1).get("&ev"));
        assertEquals("shop", hits.get(2).get("&ec"));
        assertFalse(hits.get(2).containsKey("&ev"));
    }

    @Test
    public void firebaseAndFacebookEventsTakeTheJsonKeysAsParameters() throws Exception {
        // Each top-level key becomes one parameter, hence a bundle of 3: the number 3 becomes "3",
        // and the nested object and array are kept as their JSON text, not flattened.
        String json = "{\"level\":3,\"stats\":{\"stars\":2},\"tags\":[\"a\",\"b\"]}";
        AnalyticsHelper.sendFirebaseAnalytics("level_done", json);
        AnalyticsHelper.sendFacebookAnalytics("level_done", json);
        GameHost.settle();

        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals("level_done", event.first);
        assertEquals(3, event.second.size());
        assertEquals("3", event.second.getString("level"));
        assertEquals("{\"stars\":2}", event.second.getString("stats"));
        assertEquals("[\"a\",\"b\"]", event.second.getString("tags"));

        List<JSONObject> fb = FacebookGraph.appEvents();
        JSONObject fbEvent = fb.get(fb.size() - 1);
        // Facebook events keep the name under event and the converted keys under params, the same
        // way as Firebase.
        assertEquals("level_done", fbEvent.getString("event"));
        assertEquals("3", fbEvent.getJSONObject("params").getString("level"));
        assertEquals("{\"stars\":2}", fbEvent.getJSONObject("params").getString("stats"));
    }

    @Test
    public void badAnalyticsJsonSendsNothing() {
        int firebase = FirebaseAnalytics.getInstance(activity).getLoggedEvents().size();
        int facebook = FacebookGraph.appEvents().size();

        // A malformed object and a JSON array, which is not an object, both send nothing to either
        // service.
        AnalyticsHelper.sendFirebaseAnalytics("broken", "{level:");
        AnalyticsHelper.sendFacebookAnalytics("broken", "[1, 2]");
        GameHost.settle();

        assertEquals(firebase, FirebaseAnalytics.getInstance(activity).getLoggedEvents().size());
        assertEquals(facebook, FacebookGraph.appEvents().size());
    }

    @Test
    public void logEventToDbPostsTheRequestWithItsChecksumToTheEventLog() throws Exception {
        // The SIM country "IN" reaches the event as lower-case "in".
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("IN");

        // Arguments are the user id, call name, url, user type, event id and four properties, in
        // that order.
        AppActivity.logEventToDb(42, "logEvent", GameServers.eventLogUrl(), "guest", "level_start", "p1", "p2", "p3", "p4");

        // The event log keeps only events whose msd is the SHA-1 of their json.
        assertTrue(GameHost.runUntil(() -> !GameServers.loggedEvents().isEmpty()));
        // The body wraps the event as a string under json next to its msd, and msd is 40
        // lower-case hex digits, the length of a SHA-1 in hex.
        JSONObject body = new JSONObject(GameServers.requestBodies(GameServers.eventLogUrl()).get(0));
        assertTrue(body.getString("msd").matches("[0-9a-f]{40}"));
        JSONObject event = GameServers.loggedEvents().get(0);
        // The stored event equals the json sent, so the server accepted the checksum.
        assertEquals(event.toString(), new JSONObject(body.getString("json")).toString());
        JSONObject header = event.getJSONObject("header");
        // versionName, callType and appNm are not arguments; the app fills them in itself.
        assertEquals("1.0", header.getString("versionName"));
        assertEquals("logEvent", header.getString("callName"));
        assertEquals(0, header.getInt("callType"));
        assertEquals(42, event.getJSONObject("user").getInt("uniqueId"));
        assertEquals("guest", event.getJSONObject("user").getString("type"));
        JSONObject data = event.getJSONObject("data");
        assertEquals("level_start", data.getString("eId"));
        assertEquals("piclex", data.getString("appNm"));
        for (int i = 1; i <= 4; i++) {
            assertEquals("p" + i, data.getString("property" + i));
        }
        assertEquals("in", data.getString("country"));
    }

    @Test
    public void serverAnswerReachesNativeWithTheCallName() throws Exception {
        // Arguments are the request json, the call name and the url; the answer from this url
        // holds the request under received.
        RequestHandler.sendRequestToServer("{\"levelId\":12}", "getLevel", GameServers.requestUrl());

        assertTrue(GameHost.runUntil(() -> !GameHost.nativeCalls("RequestHandler.getServerResponseString").isEmpty()));
        String[] call = GameHost.nativeCalls("RequestHandler.getServerResponseString").get(0);
        assertEquals(12, new JSONObject(call[0]).getJSONObject("received").getInt("levelId"));
        // Native receives the answer text first and the call name second, so it can match each
        // answer to its call.
        assertEquals("getLevel", call[1]);
        // A successful answer must not also report a timeout.
        assertTrue(GameHost.nativeCalls("RequestHandler.serverIsNotResponseOnLimitedTime").isEmpty());
    }

    @Test
    public void errorStatusAndUnreachableServerReachNativeAsNoResponse() throws Exception {
        int closedPort;
        // Port 0 gets a free loopback port that is closed when the try block ends, so nothing
        // listens there and connecting fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }

        RequestHandler.sendRequestToServer("{}", "failingCall", GameServers.errorUrl());
        RequestHandler.sendRequestToServer("{}", "unreachableCall", "http://127.0.0.1:" + closedPort + "/request");

        // An error status and a refused connection both reach native through
        // serverIsNotResponseOnLimitedTime, with the call name first.
        assertTrue(GameHost.runUntil(() -> GameHost.nativeCalls("RequestHandler.serverIsNotResponseOnLimitedTime").size() == 2));
        // settle after the wait makes sure no late success call arrives before the last check.
        GameHost.settle();
        // A set, because the two requests can fail in either order.
        Set<String> failed = new TreeSet<>();
        for (String[] call : GameHost.nativeCalls("RequestHandler.serverIsNotResponseOnLimitedTime")) {
            failed.add(call[0]);
        }
        assertEquals(new TreeSet<>(Arrays.asList("failingCall", "unreachableCall")), failed);
        assertTrue(GameHost.nativeCalls("RequestHandler.getServerResponseString").isEmpty());
    }
}
