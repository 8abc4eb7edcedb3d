/*
 * Exercises the static MyFacebookHandler calls that the native game makes. An AppActivity is
 * launched before each test, and user 100 is registered in FacebookGraph. Calls that open a
 * Facebook screen are inspected through lastAsked and answered through answer, which hands the
 * result back to the activity. Outcomes are read as the payloads native received through
 * sendResponseToFbHandler, grouped by tag with fb. Login runs as a read permission request
 * followed by a publish request, and user data reaches native only after the second answer. The
 * sharing tests also cover Android send intents, the write permission check and the settings
 * screen.
 */
package com.nortalor.rebus.piclex;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.FacebookScreens.*;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import standin.FacebookGraph;
import standin.GameHost;

/** Jobs 25-31: what the native game asks of Facebook through MyFacebookHandler, answered on Facebook's screens. */
@RunWith(RobolectricTestRunner.class)
public class MyFacebookHandlerTest {
    /**
     * Answers must go to this instance, because the Facebook screens were started from it.
     */
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        GameHost.prepare();
        activity = GameHost.launch().get();
        FacebookGraph.addUser("100", new JSONObject().put("name", "Ann Lee").put("email", "ann@mail.example"));
    }

    private void answer(int resultCode, Intent data) {
        GameHost.answerFacebookScreen(activity, resultCode, data);
    }

    private static List<String> askedPermissions() {
        return lastAsked(LOGIN_REQUEST_CODE).getStringArrayListExtra(EXTRA_PERMISSIONS);
    }

    /** What native received from sendResponseToFbHandler under this tag. */
    static List<String> fb(String tag) {
        // Settles first so that background Graph replies have reached native before the calls are
        // read.
        GameHost.settle();
        List<String> payloads = new ArrayList<>();
        for (String[] call : GameHost.nativeCalls("MyFacebookHandler.sendResponseToFbHandler")) {
            if (call[0].equals(tag)) {
                payloads.add(call[1]);
            }
        }
        return payloads;
    }

    private void grantWritePermission() {
        // Grants the permission on the application shadow, so the handler's permission checks
        // pass.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void loginAsksReadThenPublishAndSendsTheUser() throws Exception {
        MyFacebookHandler.loginToFaceBook();
        // The first request asks for read permissions only.
        assertEquals(asList("public_profile", "email", "user_friends"), askedPermissions());
        answer(RESULT_OK, loginAnswer("100", "tok", "public_profile", "email", "user_friends"));
        // After the read step the handler asks for publish_actions, and nothing has been sent to
        // native yet.
        assertEquals(asList("publish_actions"), askedPermissions());
        assertTrue(fb("loginsuccessfull").isEmpty());
        answer(RESULT_OK, loginAnswer("100", "tok", "publish_actions"));

        JSONObject user = new JSONObject(fb("loginsuccessfull").get(0));
        assertEquals("100", user.getString("id"));
        assertEquals("ann@mail.example", user.getString("email"));
        assertTrue(MyFacebookHandler.isAlreadyLoginToFaceBook());
        assertTrue(MyFacebookHandler.hasFriendsPremission());
        // The access token is the one from the login answer.
        assertEquals("tok", MyFacebookHandler.getAccessToken());
    }

    @Test
    public void loginFailsWhenTheReadStepIsCancelledOrFailsOrTheUserCannotBeRead() {
        MyFacebookHandler.loginToFaceBook();
        answer(RESULT_CANCELED, null);
        MyFacebookHandler.loginToFaceBook();
        // An OK answer carrying an error counts as failure; its text arrives prefixed with the
        // exception's class name.
        answer(RESULT_OK, error("Network unreachable"));
        // Neither failure goes on to the publish request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(MyFacebookHandler.isAlreadyLoginToFaceBook());

        MyFacebookHandler.loginToFaceBook();
        answer(RESULT_OK, loginAnswer("100", "tok", "public_profile"));
        Intent publish = loginAnswer("100", "tok", "publish_actions");
        // Expiring the token before the publish answer makes the user fetch fail, which gives
        // Failed To Fetch User Stats.
        FacebookGraph.expireToken("tok");
        answer(RESULT_OK, publish);

        assertEquals(asList("Login Canceled", "com.facebook.FacebookException: Network unreachable",
                "Failed To Fetch User Stats"), fb("loginFailed"));
    }

    @Test
    public void loginWithPublishDeclinedStillLogsIn() throws Exception {
        MyFacebookHandler.loginToFaceBook();
        answer(RESULT_OK, loginAnswer("100", "tok", "public_profile", "email"));
        // Cancelling the publish step still sends the user, but the handler lacks publish_actions.
        answer(RESULT_CANCELED, null);

        assertEquals("100", new JSONObject(fb("loginsuccessfull").get(0)).getString("id"));
        assertTrue(MyFacebookHandler.isAlreadyLoginToFaceBook());
        assertFalse(activity.myFacebookHandler.facebookHandler.hasPermission("publish_actions"));
    }

    @Test
    public void friendsAfterTheFriendsPermissionIsGranted() throws Exception {
        FacebookGraph.signIn("100", "tok", "public_profile");
        FacebookGraph.addUser("200", new JSONObject().put("name", "Bo"));
        FacebookGraph.addUser("300", new JSONObject().put("name", "Cy"));
        // 200 and 300 are both friends of 100, but only 200 uses the app, so the friends list
        // holds one entry.
        FacebookGraph.addFriends("100", "200", "300");
        FacebookGraph.addAppUser("200");
        FacebookGraph.addInvitableFriend("100", new JSONObject().put("id", "inv-1").put("name", "Di"));

        // The tag given here is the one the friends list is later sent under, once user_friends
        // has been granted.
        MyFacebookHandler.loginToFaceBookForFriendsPermission("fetchFbFriends");
        assertEquals(asList("user_friends"), askedPermissions());
        answer(RESULT_OK, loginAnswer("100", "tok", "user_friends"));
        MyFacebookHandler.fetchFaceBookInvitableFriends();

        JSONArray friends = new JSONArray(fb("fetchFbFriends").get(0));
        assertEquals(1, friends.length());
        assertEquals("Bo", friends.getJSONObject(0).getString("name"));
        JSONArray invitable = new JSONArray(fb("fetchAllInvitableFbFriends").get(0));
        assertEquals("inv-1", invitable.getJSONObject(0).getString("id"));
    }

    @Test
    public void friendsWithoutThePermissionFail() {
        FacebookGraph.signIn("100", "tok", "public_profile");
        // Without user_friends, both the direct fetch and the declined permission request report
        // request_failed under their tags.
        MyFacebookHandler.fetchFaceBookFriends();
        MyFacebookHandler.loginToFaceBookForFriendsPermission("fetchAllInvitableFbFriends");
        answer(RESULT_CANCELED, null);

        assertEquals(asList("request_failed"), fb("fetchFbFriends"));
        assertEquals(asList("request_failed"), fb("fetchAllInvitableFbFriends"));
    }

    @Test
    public void signedOutNothingIsAskedOrPosted() {
        // Signed out, the permission request opens no screen and sends nothing, and the invite
        // shows only a toast; the invitable fetch still reports request_failed.
        MyFacebookHandler.loginToFaceBookForFriendsPermission("fetchFbFriends");
        MyFacebookHandler.inviteFriendsWithInvitableIds("Play", "Gift", "obj", "Gift", "inv-1");
        assertEquals("Please Login With Facebook", ShadowToast.getTextOfLatestToast());
        MyFacebookHandler.fetchFaceBookInvitableFriends();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(MyFacebookHandler.isAlreadyLoginToFaceBook());
        assertEquals("", MyFacebookHandler.getAccessToken());
        assertEquals(asList("request_failed"), fb("fetchAllInvitableFbFriends"));
        assertTrue(fb("fetchFbFriends").isEmpty());
        assertTrue(fb("Gift").isEmpty());
    }

    @Test
    public void gameRequestGoesToTheChosenFriendsAndCanBeDeleted() throws Exception {
        FacebookGraph.signIn("100", "tok", "public_profile", "user_friends");

        // The id string is split on commas and trimmed, so "inv-1 , inv-2" becomes two recipients.
        MyFacebookHandler.inviteFriendsWithInvitableIds("Have coins", "Gift", "obj-1", "Gift", "inv-1 , inv-2");
        assertEquals(asList("inv-1", "inv-2"), lastAsked(GAME_REQUEST_CODE).getStringArrayListExtra(EXTRA_TO));
        assertEquals("SEND", lastAsked(GAME_REQUEST_CODE).getStringExtra(EXTRA_ACTION_TYPE));
        // The request id from the answer reaches native together with the recipients, joined
        // without spaces.
        answer(RESULT_OK, gameRequestAnswer("555"));

        JSONObject sent = new JSONObject(fb("Gift").get(0));
        assertEquals("inv-1,inv-2", sent.getString("to"));
        assertEquals("555", sent.getString("requestId"));
        MyFacebookHandler.deleteRequestFromFb("555");
        // The delete goes through the Graph in the background, so the test settles before
        // checking.
        GameHost.settle();
        assertNull(FacebookGraph.appRequest("555"));

        // The fourth argument picks the action type: Help asks for, while Gift and
        // inviteFriendsAndEarnCoins send.
        MyFacebookHandler.inviteFriendsWithInvitableIds("Help me", "Help", "obj-1", "Help", "inv-1");
        assertEquals("ASKFOR", lastAsked(GAME_REQUEST_CODE).getStringExtra(EXTRA_ACTION_TYPE));
        MyFacebookHandler.inviteFriendsWithInvitableIds("Earn", "Invite", "obj-1", "inviteFriendsAndEarnCoins", "inv-1");
        assertEquals("SEND", lastAsked(GAME_REQUEST_CODE).getStringExtra(EXTRA_ACTION_TYPE));
    }

    @Test
    public void imageSharedOnFacebookAsPhotoOrLink() throws Exception {
        // Copies a bundled asset into the cache, so the share has a file path on disk.
        File png = new File(activity.getCacheDir(), "score.png");
        try (InputStream in = activity.getAssets().open("SpineVideo/share_image.png");
             FileOutputStream out = new FileOutputStream(png)) {
            in.transferTo(out);
        }
        MyFacebookHandler.shareImage("shareImageOnFb", png.getPath(), "My score");
        Intent photo = lastAsked(SHARE_REQUEST_CODE);
        assertEquals("photo", photo.getStringExtra(EXTRA_CONTENT_TYPE));
        assertEquals(asList("My score"), photo.getStringArrayListExtra(EXTRA_PHOTO_CAPTIONS));
        // The file is shared as a decoded bitmap, which is 64 pixels wide for this asset.
        assertEquals(64, ((Bitmap) photo.getParcelableArrayListExtra(EXTRA_PHOTO_BITMAPS).get(0)).getWidth());
        answer(RESULT_OK, shareAnswer("post-1"));
        // Photo success sends an empty payload under shareimagesuccessfull, not under the call's
        // own tag.
        assertEquals(asList(""), fb("shareimagesuccessfull"));

        // shareImageUrlOnFb shares the third argument as a link and sends the second back under
        // its own tag.
        MyFacebookHandler.shareImage("shareImageUrlOnFb", "levels/12.png", "https://img.example/12.png");
        Intent link = lastAsked(SHARE_REQUEST_CODE);
        assertEquals("https://img.example/12.png", link.getStringExtra(EXTRA_CONTENT_URL));
        answer(RESULT_OK, shareAnswer("post-2"));
        assertEquals(asList("levels/12.png"), fb("shareImageUrlOnFb"));
    }

    @Test
    public void imageSharedElsewhereNeedsTheWritePermission() {
        // Without the write permission and with a rationale due, the handler asks native to show
        // its own popup instead of sharing.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MyFacebookHandler.shareImage("shareImageOnTwitter", "share_image.png", "Look");
        assertEquals(asList(""), fb("showcustompermissionpopup"));

        grantWritePermission();
        // With the permission granted and the target package installed, the started intent wraps a
        // send intent, in EXTRA_INTENT, aimed at that package and carrying the text and the image
        // URI.
        DeepLinkTest.installApp("com.whatsapp");
        MyFacebookHandler.shareImage("shareImageOnWhatsApp", "share_image.png", "Look");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().endsWith("share_image.png"));

        // A generic share is a direct ACTION_SEND that carries the same image URI.
        MyFacebookHandler.shareImage("shareGeneric", "share_image.png", "Look");
        Intent generic = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, generic.getAction());
        assertEquals(image, generic.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void gifSharedOnFacebookAsVideo() throws Exception {
        grantWritePermission();
        // Signed out, the gif is copied to a non-empty file and offered through the share dialog
        // as a video.
        MyFacebookHandler.shareGif("shareGIFOnFb", "share_gif.gif", "Title", "Watch");
        Intent dialog = lastAsked(SHARE_REQUEST_CODE);
        assertEquals("video", dialog.getStringExtra(EXTRA_CONTENT_TYPE));
        File copied = new File(Uri.parse(dialog.getStringExtra(EXTRA_VIDEO_URL)).getPath());
        assertTrue(copied.getName().equals("share_gif.gif") && copied.length() > 0);
        answer(RESULT_CANCELED, null);

        FacebookGraph.signIn("100", "tok", "public_profile");
        // Signed in without publish, the same call first asks for publish_actions and then posts
        // the video through the Graph.
        MyFacebookHandler.shareGif("shareGIFOnFb", "share_gif.gif", "Title", "Watch");
        assertEquals(asList("publish_actions"), askedPermissions());
        answer(RESULT_OK, loginAnswer("100", "tok", "publish_actions"));

        JSONObject video = FacebookGraph.posts().get(0);
        // The posted file URL is MyConstants.FB_GIF_URL followed by the file name.
        assertEquals(MyConstants.FB_GIF_URL + "share_gif.gif", video.getString("file_url"));
        assertEquals("Watch", video.getString("description"));
        assertEquals("Title", video.getString("title"));

        MyFacebookHandler.shareGif("shareGIFOnGeneric", "share_gif.gif", "Title", "Watch");
        Intent generic = shadowOf(activity).getNextStartedActivity();
        // The generic gif share puts the title in EXTRA_SUBJECT.
        assertEquals("Title", generic.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(generic.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("share_gif.gif"));
    }

    @Test
    public void dynamicLinkPostedWithPublishPermissionElseByTheDialog() throws Exception {
        String link = "https://link.example/a";
        String picture = "https://img.example/a.png";
        // Signed out, the link goes straight to the share dialog.
        MyFacebookHandler.shareDynamicLinkOnFacebook(link, "Join me", picture, true);
        assertEquals(link, lastAsked(SHARE_REQUEST_CODE).getStringExtra(EXTRA_CONTENT_URL));
        answer(RESULT_CANCELED, null);

        FacebookGraph.signIn("100", "tok", "public_profile");
        // Signed in without publish, the call first asks for publish_actions. Cancelling that
        // falls back to the dialog, which carries the picture, and nothing is posted.
        MyFacebookHandler.shareDynamicLinkOnFacebook(link, "Join me", picture, true);
        answer(RESULT_CANCELED, null);
        Intent dialog = lastAsked(SHARE_REQUEST_CODE);
        assertEquals(picture, dialog.getStringExtra(EXTRA_IMAGE_URL));
        answer(RESULT_CANCELED, null);
        assertTrue(FacebookGraph.posts().isEmpty());

        MyFacebookHandler.shareDynamicLinkOnFacebook(link, "Join me", picture, true);
        // Granting publish posts a feed item with the message, link and picture.
        answer(RESULT_OK, loginAnswer("100", "tok", "publish_actions"));
        JSONObject post = FacebookGraph.posts().get(0);
        assertEquals("feed", post.getString("type"));
        assertEquals("Join me", post.getString("message"));
        assertEquals(link, post.getString("link"));
        assertEquals(picture, post.getString("picture"));
    }

    @Test
    public void eventsAreLoggedAndTheSettingsScreenOpens() throws Exception {
        // The launch resumed the game, which activated the app's Facebook app events.
        JSONObject activation = FacebookGraph.appEvents().get(0);
        assertEquals("fb_mobile_activate_app", activation.getString("event"));
        // The activation event carries the app id taken from the app's facebook_app_id string.
        assertEquals(activity.getString(R.string.facebook_app_id), activation.getString("app_id"));

        Bundle parameters = new Bundle();
        parameters.putString("level", "12");
        MyFacebookHandler.facebookLogEvents("level_done", parameters);
        // The call with null parameters must not throw; the last recorded event is still
        // level_done.
        MyFacebookHandler.facebookLogEvents("no_parameters", null);

        List<JSONObject> events = FacebookGraph.appEvents();
        JSONObject logged = events.get(events.size() - 1);
        assertEquals("level_done", logged.getString("event"));
        assertEquals("12", logged.getJSONObject("params").getString("level"));

        // Opens this app's details page in the system settings.
        MyFacebookHandler.grantPermissionPopUp();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
    }
}
