/*
 * Drives FacebookHandler's public calls inside an AppActivity launched by GameHost, and checks two
 * things: what each call asks of Facebook's screens, and what the shared listener reports. Every
 * test starts from GameHost.prepare and a fresh launch, and the handler is taken from the
 * activity's MyFacebookHandler, so each relaunch replaces it. Screen requests are read with
 * lastAsked and answered with answer. Graph work has finished only after GameHost.settle, so
 * checks on heard or on the FacebookGraph posts come after a settle. The heard list is shared by
 * all three listener interfaces and grows in callback order across a whole test.
 */
package com.nortalor.rebus.piclex;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static standin.FacebookScreens.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import norraria.facebookdemo.FacebookHandler;
import norraria.listeners.AppinviteListener;
import norraria.listeners.GetRequestInfoListener;
import norraria.listeners.ShareListener;
import standin.FacebookGraph;
import standin.GameHost;

/** Job 32: FacebookHandler's own public calls (Graph posts, link dialogs, app invites, coin requests, logout). */
@RunWith(RobolectricTestRunner.class)
public class FacebookHandlerTest {
    private AppActivity activity;
    private FacebookHandler handler;
    /**
     * Share cancels and invite cancels both add "cancel", so a test can tell them apart only by
     * their position in the list.
     */
    private final List<String> heard = new ArrayList<>();

    /** Records what the share, invite and request listeners hear. */
    private final class Listener implements ShareListener, AppinviteListener, GetRequestInfoListener {
        public void onShareSuccess() { heard.add("shared"); }
        public void onShareCancel() { heard.add("cancel"); }
        public void onShareException(FacebookException e) { heard.add("error: " + e.getMessage()); }
        /**
         * Invite success records the didComplete flag of the result Bundle, so an answered invite
         * dialog reads "invited true".
         */
        public void onSuccess(Bundle data) { heard.add("invited " + data.getBoolean("didComplete")); }
        public void onCancel() { heard.add("cancel"); }
        public void onFail(FacebookException e) { heard.add("error: " + e.getMessage()); }
        /**
         * Request-info success records only the sender's id taken from the from object.
         */
        public void onSuccess(JSONObject from) { heard.add("from " + from.optString("id")); }
        public void onFail(FacebookRequestError error) { heard.add("error: " + error.getErrorMessage()); }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        GameHost.prepare();
        // Launches with no intent, so the activity sees no request_ids link; the coin request test
        // relaunches with its own intents.
        launch(null);
    }

    private void launch(Intent intent) {
        activity = GameHost.launch(intent).get();
        // Reassigned on each launch, so later calls always go to the handler of the current
        // activity.
        handler = activity.myFacebookHandler.facebookHandler;
    }

    /**
     * Hands the result of the most recently started Facebook screen back to the current activity,
     * which passes it to the handler's pending callback.
     */
    private void answer(int resultCode, Intent data) {
        GameHost.answerFacebookScreen(activity, resultCode, data);
    }

    @Test
    public void graphPostsAskForPublishFirstThenPost() throws Exception {
        // Signed in with read permission only, so the first post must first ask for
        // publish_actions before anything reaches the Graph.
        FacebookGraph.signIn("100", "tok", "public_profile");
        handler.shareLinkAndMessageOnly("Hi", "https://link.example/x", listener);
        assertEquals(asList("publish_actions"),
                lastAsked(LOGIN_REQUEST_CODE).getStringArrayListExtra(EXTRA_PERMISSIONS));
        // Granting publish lets the pending link post go out; the next three calls then post
        // without asking again.
        answer(RESULT_OK, loginAnswer("100", "tok", "publish_actions"));
        handler.shareImageUrlWithCaptionOnly("https://img.example/p.png", "Caption", listener);
        handler.shareImageBitmapWithCaptionOnly(new byte[]{1, 2, 3}, "Bytes", listener);
        handler.shareLinkWithMessageAndImageUrl("Hey", "https://link.example/y", "https://img.example/y.png", listener);
        // Posts complete in the background, so the test settles before reading heard or the posted
        // list.
        GameHost.settle();

        assertEquals(asList("shared", "shared", "shared", "shared"), heard);
        List<JSONObject> posts = FacebookGraph.posts();
        assertEquals("https://link.example/x", posts.get(0).getString("link"));
        assertEquals("https://img.example/p.png", posts.get(1).getString("url"));
        // The byte-array post records only its byte count, 3 for this array.
        assertEquals(3, posts.get(2).getInt("picture_bytes"));
        assertEquals("https://img.example/y.png", posts.get(3).getString("picture"));

        // Once the token is expired, the Graph call fails and its error message reaches
        // onShareException as the fifth entry.
        FacebookGraph.expireToken("tok");
        handler.shareLinkAndMessageOnly("Hi", "https://link.example/x", listener);
        GameHost.settle();
        assertEquals("error: Error validating access token: Session has expired.", heard.get(4));

        // After logout the share stops before any request: only a toast appears, heard stays at
        // five entries and the Graph still holds four posts.
        handler.facebookLogout();
        handler.shareLinkAndMessageOnly("Hi", "https://link.example/x", listener);
        assertEquals("Please Login With Facebook", ShadowToast.getTextOfLatestToast());
        assertEquals(5, heard.size());
        assertEquals(4, FacebookGraph.posts().size());
    }

    @Test
    public void linkDialogsAndAppInvitesReportTheAnswer() {
        // Dialog shares need no sign-in; the started share screen carries the URL and the title.
        handler.sharelinkByDialog(listener, "Title", "Text", "https://link.example/z");
        Intent dialog = lastAsked(SHARE_REQUEST_CODE);
        assertEquals("https://link.example/z", dialog.getStringExtra(EXTRA_CONTENT_URL));
        assertEquals("Title", dialog.getStringExtra(EXTRA_CONTENT_TITLE));
        // An OK answer with no post id still counts as a successful share.
        answer(RESULT_OK, shareAnswer(null));
        handler.shareLinkContent("https://link.example/w", listener);
        assertEquals("https://link.example/w", lastAsked(SHARE_REQUEST_CODE).getStringExtra(EXTRA_CONTENT_URL));
        answer(RESULT_CANCELED, null);

        handler.appInvites("https://app.example/open", "https://img.example/i.png", listener);
        assertEquals("https://app.example/open",
                lastAsked(APP_INVITE_REQUEST_CODE).getStringExtra(EXTRA_APPLINK_URL));
        answer(RESULT_OK, appInviteAnswer());
        handler.appInvites("https://app.example/open", "https://img.example/i.png", listener);
        answer(RESULT_CANCELED, null);
        handler.appInvites("https://app.example/open", "https://img.example/i.png", listener);
        // An OK answer that carries an error reaches onFail with its message, not onSuccess.
        answer(RESULT_OK, error("Invite failed"));

        assertEquals(asList("shared", "cancel", "invited true", "cancel", "error: Invite failed"), heard);
    }

    @Test
    public void coinRequestIsReadDeletedWhenThisAppsAndItsSenderOrAFailureHandedOn() throws Exception {
        String app = FacebookSdk.getApplicationId();
        FacebookGraph.addUser("300", new JSONObject().put("name", "Cy"));
        // 777 belongs to this app and has a sender, 888 belongs to app id 999, and 555 belongs to
        // this app but has no sender.
        FacebookGraph.addAppRequest("777", app, "300", "Coins", "0", "100");
        FacebookGraph.addAppRequest("888", "999", "300", "Other game", "0", "100");
        FacebookGraph.addAppRequest("555", app, null, "Coins", "0", "100");
        FacebookGraph.signIn("100", "tok", "public_profile");

        // Each id list arrives as a deep link on a fresh launch. Only three of the five produce a
        // listener entry, and the last one, 555, fails because its request has no from value.
        for (String ids : new String[]{"777,888", "888_100", "abc,777", "12_", "555"}) {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/game/?request_ids=" + ids)));
            handler.isCoinRequest(listener);
            GameHost.settle();
        }

        assertEquals(asList("from 300", "from 300", "error: No value for from"), heard);
        // Reading 777 deletes it because it is this app's request and has a sender; 888 belongs to
        // another app and keeps its single recipient.
        assertNull(FacebookGraph.appRequest("777"));
        assertEquals(1, FacebookGraph.appRequest("888").getJSONArray("to").length());
    }
}
