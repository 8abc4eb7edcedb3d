/*
 * Robolectric tests of DeepLink: sharing a dynamic link through WhatsApp, Twitter, the generic
 * share sheet or Facebook, and an incoming link reaching native as deep_linking with its
 * parameters as JSON. Every share attempt ends with one RemoveLoader native call, success or not,
 * so share waits for that call and then returns the next activity the app started. GameServers
 * keeps each long link it shortened; a share makes its long link from the title, description,
 * image and game id, and sends the message with the short link.
 */
package com.nortalor.rebus.piclex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import standin.FacebookScreens;
import standin.GameHost;
import standin.GameServers;

/** Jobs 17 and 18: sharing a dynamic link, and an incoming link reaching native. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Passed as the shared image; it comes back as the si parameter of the long link.
     */
    private static final String IMAGE = "http://www.studio.example/share.png";

    private AppActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        GameHost.prepare();
    }

    /**
     * Sharing tests launch here, while the incoming-link tests make their own launches with their
     * own intents.
     */
    private void launch() {
        activity = GameHost.launch().get();
        shadow = shadowOf(activity);
    }

    /**
     * Registers the package with the shadow package manager; until then sharing to that app shows
     * a toast and starts nothing.
     */
    static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Shares, waits for the loader to be removed and returns what the app started (or null). */
    private Intent share(String shareOn, String message, String gameId) {
        // The RemoveLoader count before the share, so exactly one new call can be checked.
        int loaders = GameHost.nativeCalls("MyFacebookHandler.sendResponseToFbHandler").size();
        DeepLink.shareDynamicLink(shareOn, "Rebus", "Guess the word", message, IMAGE, gameId, false);
        assertTrue(GameHost.runUntil(() ->
                GameHost.nativeCalls("MyFacebookHandler.sendResponseToFbHandler").size() > loaders));
        GameHost.settle();
        List<String[]> calls = GameHost.nativeCalls("MyFacebookHandler.sendResponseToFbHandler");
        assertEquals(loaders + 1, calls.size());
        // The loader is removed with an empty payload whether the share started an app or not.
        assertEquals("RemoveLoader", calls.get(loaders)[0]);
        assertEquals("", calls.get(loaders)[1]);
        // getNextStartedActivity returns null when the share started nothing.
        return shadow.getNextStartedActivity();
    }

    @Test
    public void aDynamicLinkSharedOnWhatsAppCarriesTheMessageAndTheShortLink() {
        launch();

        assertNull(share("shareLinkOnWhatsApp", "Play with me", "id=5&stage=2"));
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());

        installApp("com.whatsapp");
        Intent sent = share("shareLinkOnWhatsApp", "Play with me", "id=5&stage=2");

        // Index 1, since the attempt without WhatsApp also sent its long link to the shortener.
        Uri longLink = Uri.parse(GameServers.longLinks().get(1));
        assertEquals("piclex.app.goo.gl", longLink.getHost());
        // The game id is URL-encoded after the site link's '?': id=5&stage=2 becomes
        // id%3D5%26stage%3D2.
        assertEquals("http://www.studio.example/app?id%3D5%26stage%3D2", longLink.getQueryParameter("link"));
        assertEquals("Rebus", longLink.getQueryParameter("st"));
        assertEquals("Guess the word", longLink.getQueryParameter("sd"));
        assertEquals(IMAGE, longLink.getQueryParameter("si"));
        // st, sd, si and apn carry the title, description, image and app package of the link.
        assertEquals("com.nortalor.rebus.piclex", longLink.getQueryParameter("apn"));

        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the message, a space, a newline and the short link, which has no query part.
        assertTrue(text, text.matches("Play with me \nhttps://piclex\\.app\\.goo\\.gl/[^?]+"));
    }

    @Test
    public void twitterGenericAndFacebookGetTheShortLink() {
        launch();

        assertNull(share("shareLinkOnTwitter", "Tweet", "id=7"));
        assertEquals("Please Install Twitter", ShadowToast.getTextOfLatestToast());
        installApp("com.twitter.android");
        Intent tweet = share("shareLinkOnTwitter", "Tweet", "id=7");
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        // The short link is cut from the tweet and reused below: the same long link gives the same
        // short link.
        String shortLink = tweet.getStringExtra(Intent.EXTRA_TEXT).substring("Tweet \n".length());
        assertTrue(shortLink, shortLink.startsWith("https://piclex.app.goo.gl/"));

        Intent generic = share("shareLinkOnGeneric", "Join", "id=7");
        assertEquals(Intent.ACTION_SEND, generic.getAction());
        // With no package, any app may take the generic share; the title goes in the subject.
        assertNull(generic.getPackage());
        assertEquals("text/plain", generic.getType());
        assertEquals("Rebus", generic.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join \n" + shortLink, generic.getStringExtra(Intent.EXTRA_TEXT));

        // An empty message falls back to the description, here "Guess the word".
        Intent noMessage = share("shareLinkOnGeneric", "", "id=7");
        assertEquals("Guess the word \n" + shortLink, noMessage.getStringExtra(Intent.EXTRA_TEXT));

        Intent facebook = share("shareLinkOnFb", "On Facebook", "id=7");
        // Facebook gets only the short link, as the content URL of its share screen, with no
        // message.
        assertEquals(FacebookScreens.FEATURE_SHARE, facebook.getStringExtra(FacebookScreens.EXTRA_FEATURE));
        assertEquals(shortLink, facebook.getStringExtra(FacebookScreens.EXTRA_CONTENT_URL));
    }

    @Test
    public void anEmptyGameIdLinksTheBareSiteAndAShortenerErrorOnlyRemovesTheLoader() {
        launch();
        installApp("com.whatsapp");

        // An empty game id still shares, with a site link that ends in a bare '?'.
        assertTrue(share("shareLinkOnWhatsApp", "Hi", "").getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi \nhttps://"));
        assertEquals("http://www.studio.example/app?",
                Uri.parse(GameServers.longLinks().get(0)).getQueryParameter("link"));

        // With the shortener pointed at an error url, the request is still made but nothing starts
        // and no toast shows; only the loader is removed.
        DeepLink.changeShortLinkUrl(GameServers.errorUrl());
        assertNull(share("shareLinkOnWhatsApp", "Hi", "id=1"));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(GameServers.requestBodies(GameServers.errorUrl()).get(0).contains("longDynamicLink"));
        // Failed shortenings are not kept, so the one long link from the first share remains.
        assertEquals(1, GameServers.longLinks().size());
    }

    /**
     * Builds an incoming view intent whose link parameter holds the site link with the encoded
     * game id, like the links the app shares.
     */
    private static Intent dynamicLink(String gameId) throws Exception {
        String deepLink = "http://www.studio.example/app?" + URLEncoder.encode(gameId, "UTF-8");
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("https").authority("piclex.app.goo.gl")
                .path("/").appendQueryParameter("link", deepLink).build());
    }

    /**
     * Waits until at least index + 1 deep_linking calls exist and returns the payload of call
     * number index.
     */
    private static String deepLinking(int index) {
        assertTrue(GameHost.runUntil(() -> deepLinkings().size() > index));
        return deepLinkings().get(index);
    }

    private static List<String> deepLinkings() {
        List<String> found = new ArrayList<>();
        for (String[] call : GameHost.nativeCalls("AppActivity.sendResponseForActivity")) {
            if (call[0].equals("deep_linking")) {
                found.add(call[1]);
            }
        }
        return found;
    }

    @Test
    public void anIncomingDynamicLinkReachesNativeAsItsParameters() throws Exception {
        ActivityController<AppActivity> controller = GameHost.launch();

        controller.newIntent(dynamicLink("id=5&stage=2"));
        JSONObject params = new JSONObject(deepLinking(0));
        // The link's parameters arrive as a JSON object of strings: id=5&stage=2 gives id "5" and
        // stage "2".
        assertEquals(2, params.length());
        assertEquals("5", params.getString("id"));
        assertEquals("2", params.getString("stage"));

        // An intent with no link still reaches native, with an empty payload.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("", deepLinking(1));
    }

    @Test
    public void theInvitationIsReadFromTheIntentThatStartedTheGame() throws Exception {
        GameHost.launch(dynamicLink("id=9"));
        // The link in the launch intent is not sent to native by itself.
        assertTrue(deepLinkings().isEmpty());

        // This call reads the launch intent and sends its parameters, here {"id":"9"}.
        DeepLink.getInvitationFromDeepLinking();
        assertEquals("{\"id\":\"9\"}", deepLinking(0));
    }
}
