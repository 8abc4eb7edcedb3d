/*
 * Connects a native game layer to a Facebook wrapper and to Android share targets. A single
 * instance, built by the package-private constructor, stores itself in a static field. Every
 * static entry point except urlEncode and grantPermissionPopUp reads that field, so construction
 * must come before those calls. Entry points move onto the UI thread to call FacebookHandler. Its
 * listener callbacks report back through callNativeFunction, which hops to the GL thread and hands
 * a request name and a string payload to the native sendResponseToFbHandler. The mutable fields
 * requestName, pathOfImage and message hold the latest share or invite request and are read again
 * inside later callbacks, so a newer request overwrites what an older pending one will see.
 */
package com.nortalor.rebus.piclex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.GameRequestContent;

import norraria.facebookdemo.FacebookHandler;
import norraria.listeners.FbFriendsListener;
import norraria.listeners.GetUserInfoListener;
import norraria.listeners.InvitedFriendsIdsListener;
import norraria.listeners.LoginListener;
import norraria.listeners.ShareListener;
import norraria.others.AppConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object holds the wrapper and the analytics logger. All static methods reach it through
 * mHandler, so this class acts as a process-wide singleton fed by the constructor.
 */
public class MyFacebookHandler {

    /**
     * Set by the constructor to the newest instance. It stays null until then, and the static
     * methods dereference it without a null check.
     */
    static MyFacebookHandler mHandler;
    /**
     * Passed as the second text argument of sharelinkAndImageUrlByDialog in the
     * "shareImageUrlOnFb" branch of shareImage.
     */
    String DESCRIPTION = "Description";
    /**
     * Null only until the constructor runs. After that, every Facebook call in this class goes
     * through this wrapper.
     */
    FacebookHandler facebookHandler = null;
    /**
     * Stays null when initializeFacebookAnalytics throws, and getAppEventsLogger then retries on
     * its next call.
     */
    private AppEventsLogger m_pAppEventsLogger = null;
    /**
     * Name of the latest share or invite request. shareImage's success callbacks compare it again
     * when the dialog finishes, so it must not be changed by another request in between.
     */
    String requestName = "";
    /**
     * Image path or URL of the latest shareImage call. For "shareImageUrlOnFb" it is only echoed
     * back in the success reply.
     */
    String pathOfImage = "";

    /**
     * Caption text of the latest shareImage call, reused by whichever branch runs.
     */
    String message = "";

    /**
     * Publishes this as mHandler first, so any static call made during construction already finds
     * the instance. The SDK is initialised before the wrapper is created, and the wrapper is
     * created before analytics, because the logger asks the wrapper for its access token.
     * AppActivity.activity must already be set.
     */
    MyFacebookHandler(){
        mHandler = this;
        requestName = "";
        pathOfImage = "";
        message = "";
        FacebookSdk.sdkInitialize(AppActivity.activity.getApplicationContext());
        facebookHandler = new FacebookHandler(AppActivity.activity);
        initializeFacebookAnalytics();
    }
    /**
     * Builds the logger from the app id string resource and the wrapper's current access token,
     * which may be null before login. Any exception is swallowed, leaving the field as it was, so
     * a failure here does not break construction.
     */
    public void initializeFacebookAnalytics()
    {
        try {
            m_pAppEventsLogger =
                    AppEventsLogger.newLogger(
                            AppActivity.activity,
                            AppActivity.activity.getResources().getString(R.string.facebook_app_id),
                            facebookHandler.getAccessToken());
        }catch (Exception e){

        }

    }



    /**
     * Lazily retries initialisation while the logger is null. It can still return null if the
     * retry fails too, so callers must check.
     */
    AppEventsLogger getAppEventsLogger() {
        if (m_pAppEventsLogger == null) {
            initializeFacebookAnalytics();
        }
        return m_pAppEventsLogger;
    }


    /**
     * Sends an event to Facebook analytics only when a logger exists and parameters is non-null;
     * with null parameters the event is dropped but still written to logcat. All exceptions,
     * including the NullPointerException raised when no instance exists yet, are caught so
     * analytics failures do not reach the caller.
     */
    public static void facebookLogEvents(String event, Bundle parameters) {
        // Send events logging to facebook
        try {
            if (mHandler.getAppEventsLogger() != null && parameters != null) {
                mHandler.getAppEventsLogger().logEvent(event, parameters);
            }
            Log.d("facebook_logging", "event " + event + " bundle " + parameters);
        }catch (Exception e){

        }

    }



    /**
     * Passes the host activity's results on to the wrapper. The call is skipped while
     * facebookHandler is still null.
     */
    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        if(facebookHandler!=null) {
            facebookHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every reply to native code goes through here. The reply is posted to the GL thread and
     * delivered there, so callbacks arriving on the UI thread never call the native method
     * directly. For example, a cancelled login becomes sendResponseToFbHandler("loginFailed",
     * "Login Canceled") on the GL thread.
     */
    void callNativeFunction(final String requestName, final String response) {

        AppActivity.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                sendResponseToFbHandler(requestName, response);
            }
        });
    }

    /**
     * Requires a constructed instance, because mHandler and its wrapper are dereferenced without
     * checks.
     */
    public static boolean isAlreadyLoginToFaceBook(){
       return  mHandler.facebookHandler.isFacebookLogin();
    }

    /**
     * True only when a session exists and the friends permission is granted. The && evaluates
     * isFacebookLogin first, so hasPermission is only asked during a live session.
     */
    public static boolean hasFriendsPremission(){
        boolean hasPermission = false;
        if(mHandler.facebookHandler.isFacebookLogin() && mHandler.facebookHandler.hasPermission(AppConstant.PERMISSIONS.USER_FRIEND.getPermission())){
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Returns the empty string when the wrapper has no token; otherwise returns the token text.
     * The wrapper is asked twice, once for the check and once for the value.
     */
    public static String getAccessToken(){
        String accessToken = "";
        if(mHandler.facebookHandler.getAccessToken() != null)
            accessToken = mHandler.facebookHandler.getAccessToken().getToken();
        Log.d("access token", "called access token");
        return accessToken;
    }
    /**
     * Starts a login asking for read and publish permissions on the UI thread. Success sends no
     * reply itself; it chains into getUserBasicInfo, which answers "loginsuccessfull" or
     * "loginFailed". Cancel and exception answer "loginFailed" with a reason text, so each
     * callback produces one login reply.
     */
    public static void loginToFaceBook(){

        AppActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.facebookHandler.loginWithReadAndPublishPermission(new LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        Log.d("called", "called onLoginSuccess");
                        getUserBasicInfo();

                    }

                    @Override
                    public void onLoginCancel() {
                        Log.d("called", "called onLoginCancel");
//            User cancelled login flow here
                        mHandler.callNativeFunction("loginFailed","Login Canceled");
                    }

                    @Override
                    public void onLoginException(FacebookException e) {
                        Log.d("called", "called onLoginException : "+ e.toString());
                        // Concatenating with "" yields the exception's toString text as the
                        // payload.
                        mHandler.callNativeFunction("loginFailed",""+ e.toString());
//            occures Exception while login to facebook here
                    }
                });
            }
        });
    }

    /**
     * Asks for the friends permission and, once granted, runs the fetch named by requestTag. When
     * no session exists, nothing happens at all: no login and no reply. The try only covers
     * posting the Runnable when called off the UI thread, because run() then executes later and
     * its exceptions are not caught here.
     */
    public static void loginToFaceBookForFriendsPermission(final String requestTag){

        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mHandler.facebookHandler.isFacebookLogin()) {
                        // A one-element list holding only the friends permission.
                        List<String> permissions = Arrays.asList(AppConstant.PERMISSIONS.USER_FRIEND.getPermission());
                        mHandler.facebookHandler.loginWithReadPermission(new LoginListener() {
                            @Override
                            public void onLoginSuccess() {

                                // requestTag doubles as the reply name, so only the two tags
                                // listed trigger a fetch. Any other tag still runs the login but
                                // fetches and replies nothing.
                                switch (requestTag) {
                                    case "fetchFbFriends":
                                        fetchFaceBookFriends();
                                        break;
                                    case "fetchAllInvitableFbFriends":
                                        fetchFaceBookInvitableFriends();
                                        break;
                                    default:
                                        break;
                                }

                            }

                            @Override
                            public void onLoginCancel() {

                                // A cancelled permission request answers with "request_failed"
                                // under the same tag the fetch would have used, so native code
                                // sees one reply name for both outcomes.
                                switch (requestTag) {
                                    case "fetchFbFriends":
                                        mHandler.callNativeFunction("fetchFbFriends", "request_failed");
                                        break;
                                    case "fetchAllInvitableFbFriends":
                                        mHandler.callNativeFunction("fetchAllInvitableFbFriends", "request_failed");
                                        break;
                                    default:
                                        break;
                                }

                            }

                            // Exceptions are only printed, so the native side gets no reply for
                            // this path.
                            @Override
                            public void onLoginException(FacebookException e) {
                                e.printStackTrace();
                            }
                        }, permissions);
                    }
                }
            });

        }
        catch (Exception e) {

            System.out.println("Exception-----" + e.toString());
        }

    }

    /**
     * Fetches the user's profile and sends it to native code as the JSON object's string form
     * under "loginsuccessfull". A failure reports "loginFailed". loginToFaceBook reaches here
     * after a successful login.
     */
    public static void getUserBasicInfo(){
        AppActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mHandler.facebookHandler.getUserBasicInfo(new GetUserInfoListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String userStatJsonString= jsonObject.toString();

                        Log.d("called", "called onLoginSuccess getUserBasicInfo onSuccess "+ userStatJsonString);
                        mHandler.callNativeFunction("loginsuccessfull",userStatJsonString);
                    }

                    @Override
                    public void onFail() {
                        Log.d("called", "called onLoginSuccess getUserBasicInfo onFail ");
                        mHandler.callNativeFunction("loginFailed","Failed To Fetch User Stats");
                    }
                });
            }
        });
    }

    /**
     * Replies "fetchFbFriends" with the "data" array extracted by getFriendsList, or
     * "request_failed" on failure. A response without a "data" array still counts as success and
     * sends the empty string.
     */
    public static void fetchFaceBookFriends(){

        AppActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.facebookHandler.getUserFriend(new FbFriendsListener() {
                    @Override
                    public void onSucces(JSONObject jsonObject) {

                        String friendsJson = mHandler.getFriendsList(jsonObject);

                        Log.e("called","called fetchFaceBookFriends onSuccess "+ friendsJson);

                        mHandler.callNativeFunction("fetchFbFriends",friendsJson);
                    }

                    @Override
                    public void onFail() {
                        Log.e("called","called fetchFaceBookFriends onFailed ");
                        mHandler.callNativeFunction("fetchFbFriends","request_failed");

                    }
                });
            }
        });
    }
    /**
     * Same flow as fetchFaceBookFriends, using the invitable-friends request and the reply name
     * "fetchAllInvitableFbFriends".
     */
    public static void fetchFaceBookInvitableFriends(){

        AppActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.facebookHandler.getAllInvitableFriends(new FbFriendsListener() {
                    @Override
                    public void onSucces(JSONObject jsonObject) {
                        String friendsJson = mHandler.getFriendsList(jsonObject);

                        Log.e("called","called fetchFaceBookInvitableFriends onSuccess "+ friendsJson);

                        mHandler.callNativeFunction("fetchAllInvitableFbFriends",friendsJson);
                    }

                    @Override
                    public void onFail() {
                        Log.e("called","called fetchFaceBookInvitableFriends onFailed ");
                        mHandler.callNativeFunction("fetchAllInvitableFbFriends","request_failed");
                    }
                });
            }
        });
    }

    /**
     * Keeps only the "data" array and returns its JSON text. For example,
     * {"data":[{"id":"5"}],"paging":{}} gives [{"id":"5"}]. A missing or non-array "data" is
     * caught and yields the empty string.
     */
    public String getFriendsList(JSONObject jsonObject){

        String friendsJson = "";
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            friendsJson = jsonArray.toString();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return friendsJson;
    }

    /**
     * Maps an event name to a game-request action. "Help" and any unknown name give ASKFOR, while
     * "Gift" and "inviteFriendsAndEarnCoins" give SEND. A null eventName makes the string switch
     * throw NullPointerException.
     */
    GameRequestContent.ActionType getActionType(String eventName){
        GameRequestContent.ActionType actionType = GameRequestContent.ActionType.ASKFOR;

        switch (eventName){
            case "Help":
                actionType = GameRequestContent.ActionType.ASKFOR;
                break;

            case "inviteFriendsAndEarnCoins":
            case "Gift":
                actionType = GameRequestContent.ActionType.SEND;
                break;
        }
        return actionType;
    }

    /**
     * Deletes a request only when an access token exists; otherwise it does nothing. No reply is
     * sent to native code either way.
     */
    public  static  void deleteRequestFromFb(final String requestId){

        try {

            AccessToken accessToken = mHandler.facebookHandler.getAccessToken();
            if(accessToken != null){
                mHandler.facebookHandler.deleteFromFb(accessToken,requestId);
            }

        }
        catch (Exception e)
        {
            System.out.println("Exception-----" + e.toString());
        }

    }

    /**
     * Opens the game request dialog for a comma-separated list of friend ids. The dialog's action
     * type comes from eventName via getActionType, and on success native code gets a JSON reply
     * under eventName.
     */
    public static void inviteFriendsWithInvitableIds(final String contentDescription, final String contentTitle, final String objectId, final String eventName, final String invitableFrndsIds){

        try {
            // Stored before the dialog opens. The success reply goes out under eventName.
            mHandler.requestName = eventName;
            // Splits on commas with any surrounding whitespace and copies the result into a
            // resizable list. For example, "11 , 22,33" gives [11, 22, 33]. An empty input gives
            // one empty-string element, not an empty list.
            final ArrayList<String> invitableIds = new ArrayList<String>( Arrays.asList(invitableFrndsIds.split("\\s*,\\s*")));
            Log.e("called","called inviteFriendsWithInvitableIds eventName = "+ eventName);

            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {mHandler.facebookHandler.showGameRequestDialog(contentDescription, contentTitle, objectId, mHandler.getActionType(eventName), invitableIds, new InvitedFriendsIdsListener() {
                        @Override
                        public void onSuccess(InvitedFriendsData invitedFriendsData) {

                            List<String> toPlayerIds = invitedFriendsData.toPlayerIds;
                            String requestId =invitedFriendsData.requesId;

                            String toPlayerIdString = "";
                            // Joins the recipient ids with commas, with no separator before the
                            // first one. For example, [11, 22] gives "11,22", and an empty list
                            // gives "".
                            for(int i = 0;i < toPlayerIds.size();i++){
                                if (i != 0) {
                                    toPlayerIdString += ",";
                                }

                                toPlayerIdString += toPlayerIds.get(i);
                            }

                            // The payload has the form {"to":"11,22","requestId":<id from the
                            // result>}, sent as its string form.
                            JSONObject obj = new JSONObject();
                            try {

                                obj.put("to", toPlayerIdString);
                                obj.put("requestId",requestId);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            mHandler.callNativeFunction(eventName,obj.toString());


                            Log.e("called","called inviteFriendsWithInvitableIds success toPlayerIds =  "+ toPlayerIds + "   toPlayerIds = "+toPlayerIdString +  "   requestId = "+requestId + "   json = "+obj.toString());
                        }

                        @Override
                        public void onCancel() {
                            Log.e("called","called inviteFriendsWithInvitableIds onCancel");
                        }

                        @Override
                        public void onFail(FacebookException e) {
                            Log.e("called","called inviteFriendsWithInvitableIds onFail "+ e.toString());
                        }
                    });
                }
            });

        }catch (Exception e){
            System.out.println("Exception-----" + e.toString());
        }

    }

    /**
     * Chooses how to share a link. With a session and the publish permission, it posts directly.
     * With a session but no publish permission, it asks for that permission only when
     * askForFbPublishPermission is true; a grant posts directly and a cancel falls back to the
     * dialog. Without a session, it always uses the dialog. None of these paths reply to native
     * code; success shows only a toast.
     */
    public static void shareDynamicLinkOnFacebook(final String link, final String shareMessage, final String imageUrl, final boolean askForFbPublishPermission){
        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (mHandler.facebookHandler.isFacebookLogin() && mHandler.facebookHandler.hasPermission(AppConstant.PERMISSIONS.PUBLISH_ACTION.getPermission())) {
                        mHandler.shareLinkAndMessageInBackground(link, shareMessage, imageUrl);
                    } else if (mHandler.facebookHandler.isFacebookLogin()) {


                        if (askForFbPublishPermission) {
                            List<String> permissions = Arrays.asList(AppConstant.PERMISSIONS.PUBLISH_ACTION.getPermission());

                            mHandler.facebookHandler.loginWithPublishPermission(new LoginListener() {
                                @Override
                                public void onLoginSuccess() {

                                    mHandler.shareLinkAndMessageInBackground(link, shareMessage, imageUrl);
                                }

                                @Override
                                public void onLoginCancel() {
                                    mHandler.shareLinkAndMessageByDialog(link, shareMessage, imageUrl);
                                }

                                @Override
                                public void onLoginException(FacebookException e) {
                                    // A failed permission request shares nothing and does not fall
                                    // back to the dialog.
                                    e.printStackTrace();
                                }
                            }, permissions);
                        } else {

                            mHandler.shareLinkAndMessageByDialog(link, shareMessage, imageUrl);
                        }
                    } else {
                        mHandler.shareLinkAndMessageByDialog(link, shareMessage, imageUrl);

                    }



                }
            });

        }
        catch (Exception e) {

            System.out.println("Exception-----" + e.toString());
        }


    }

    /**
     * Posts the link without a dialog. The wrapper takes its arguments in the order message, link,
     * image URL. runOnUiThread runs immediately when already on the UI thread, which is where
     * every caller in this class invokes it.
     */
    private void shareLinkAndMessageInBackground(String link,String shareMessage, String imageUrl)
    {
        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only success is visible to the user, as a short toast. Cancel and exception
                    // are printed to stdout.
                    mHandler.facebookHandler.shareLinkWithMessageAndImageUrl(shareMessage, link, imageUrl, new ShareListener() {
                        @Override
                        public void onShareSuccess() {
                            Toast.makeText(AppActivity.activity, "Shared on facebook", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onShareCancel() {

                            System.out.println("onShareCancel-----");

                        }

                        @Override
                        public void onShareException(FacebookException e) {
                            System.out.println("onShareException-----" + e.toString());
                        }
                    });
                }


            });

        }
        catch (Exception e) {

            System.out.println("Exception-----" + e.toString());
        }
    }
    /**
     * Shares through the dialog, passing an empty string as the first text argument, then the
     * message, link and image URL. Only success gives feedback, as a toast; cancel and exception
     * are ignored.
     */
    private void shareLinkAndMessageByDialog(String link,String shareMessage, String imageUrl)
    {
        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mHandler.facebookHandler.sharelinkAndImageUrlByDialog(new ShareListener() {
                                                                              @Override
                                                                              public void onShareSuccess() {
                                                                                  Toast.makeText(AppActivity.activity, "Shared on facebook", Toast.LENGTH_SHORT).show();
                                                                              }

                                                                              @Override
                                                                              public void onShareCancel() {
                                                                              }

                                                                              @Override
                                                                              public void onShareException(FacebookException e) {
                                                                              }
                                                                          }, "", shareMessage,
                            link, imageUrl);
                }


            });

        }
        catch (Exception e) {

            System.out.println("Exception-----" + e.toString());
        }
    }

    /**
     * gifName is a file name. With publish permission it is appended to MyConstants.FB_GIF_URL
     * and shared as a video link. Without login, the asset of that name is shared through the
     * dialog, which first needs the storage permission.
     */
    public static void shareGifOnFacebook(final String title,final String shareMessage, final String gifName) {

        // Any exception thrown inside run() when called off the UI thread happens after this try
        // has exited and is not caught by it.
        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With publish permission, the GIF is shared as a video URL built by appending
                    // gifName to MyConstants.FB_GIF_URL.
                    boolean isPublishPermissionEnabled = false;
                    if (mHandler.facebookHandler.isFacebookLogin() && mHandler.facebookHandler.hasPermission(AppConstant.PERMISSIONS.PUBLISH_ACTION.getPermission())) {
                        isPublishPermissionEnabled = true;
                    }

                    if (isPublishPermissionEnabled) {

                        String gifUrl = MyConstants.FB_GIF_URL + gifName;

                        mHandler.shareVideoThroughUrl(title, shareMessage, gifUrl);
                    } else if (mHandler.facebookHandler.isFacebookLogin()) {
                        List<String> permissions = Arrays.asList(AppConstant.PERMISSIONS.PUBLISH_ACTION.getPermission());
                        mHandler.facebookHandler.loginWithPublishPermission(new LoginListener() {
                            @Override
                            public void onLoginSuccess() {
                                String gifUrl = MyConstants.FB_GIF_URL + gifName;
                                mHandler.shareVideoThroughUrl(title, shareMessage, gifUrl);
                                System.out.println("onLoginSuccess -----");
                            }

                            @Override
                            public void onLoginCancel() {
                                System.out.println("onLoginCancel -----");
                            }

                            @Override
                            public void onLoginException(FacebookException e) {
                                e.printStackTrace();
                                System.out.println("onLoginException Exception-----" + e.toString());
                            }
                        }, permissions);
                    } else {

                        // Without a session, the asset goes to the share dialog only once storage
                        // access is granted. "showcustompermissionpopup" asks native code to show
                        // its popup with an empty payload. "requestpermission" and any other
                        // answer share nothing and send no reply.
                        switch (AppActivity.askForWriteImgPermission()) {
                            case "permissiongranted":

                                // SharingHelper supplies a file for the asset named gifName, and
                                // the dialog shares it as video. Results are only printed.
                                mHandler.facebookHandler.shareVideoThroughdialog(SharingHelper.getFileForAssetsContent(gifName), new ShareListener() {
                                    @Override
                                    public void onShareSuccess() {
                                        System.out.println("shareVideoThroughdialog Success -----");
                                    }

                                    @Override
                                    public void onShareCancel() {
                                        System.out.println("shareVideoThroughdialog onShareCancel -----");
                                    }

                                    @Override
                                    public void onShareException(FacebookException e) {
                                        System.out.println("shareVideoThroughdialog  e -----" + e.toString());
                                    }
                                });
                                break;

                            case "showcustompermissionpopup":

                                mHandler.callNativeFunction("showcustompermissionpopup", "");
                                break;

                            case "requestpermission":
                                break;

                            default:
                                break;
                        }
                    }


                }
            });

        }
        catch (Exception e) {

            System.out.println("Exception-----" + e.toString());
        }

    }

    /**
     * Shares a video by URL. The wrapper takes description first, then the URL, then the title, a
     * different order from this method's parameters.
     */
    private void shareVideoThroughUrl(String title, String description,String videoUrl)
    {
        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mHandler.facebookHandler.shareVideoThroughUrl(description, videoUrl, title, new ShareListener() {
                        @Override
                        public void onShareSuccess() {
                            Toast.makeText(AppActivity.activity, "Shared on facebook", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onShareCancel() {

                            System.out.println("onShareCancel-----");

                        }

                        @Override
                        public void onShareException(FacebookException e) {
                            System.out.println("onShareException-----" + e.toString());
                        }
                    });
                }


            });

        }
        catch (Exception e) {

            System.out.println("Exception-----" + e.toString());
        }
    }

    /**
     * Stores the request in the shared fields, then dispatches on requestName on the UI thread.
     * Facebook requests use share dialogs, while WhatsApp and Twitter go through SharingHelper
     * once storage access is granted. An unknown requestName does nothing.
     */
    public static void shareImage(final String _requestName, final String _pathOfImage, final String _message){
        Log.d("called","called shareImageOnFaceBook  _pathOfImage = "+ _pathOfImage +" actionType = "+ _requestName + " _message = "+ _message);
        try {

                mHandler.requestName = _requestName;
                mHandler.pathOfImage = _pathOfImage;
                mHandler.message = _message;

                AppActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Both codes use -1 for nothing to do, 0 for access granted, and 1 for
                        // showing native's custom popup. Each is set only by its own branch.
                        int permissionCode = -1;
                        int permission = -1;
                        switch (mHandler.requestName) {

                            case "shareImageOnFb":

                                Log.d("called", "called shareImageOnFaceBook  ACTION_FACEBOOK_SHARE_IMAGE_WITH_CAPTION start");
                                // BitmapFactory returns null for a missing or undecodable file,
                                // and that value is passed on to the dialog as is.
                                File imgFile = new  File(mHandler.pathOfImage);
                                Bitmap image = BitmapFactory.decodeFile(imgFile.getAbsolutePath());


                                mHandler.facebookHandler.shareImageBitmapByDialog(image, mHandler.message, new ShareListener() {
                                    @Override
                                    public void onShareSuccess() {
                                        Log.d("called", "called onShareSuccess");
                                        // requestName is read again when the dialog finishes. If
                                        // another shareImage call replaced it meanwhile, no
                                        // "shareimagesuccessfull" reply is sent.
                                        switch (mHandler.requestName) {
                                            case "shareImageOnFb":
                                                mHandler.callNativeFunction("shareimagesuccessfull","");
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onShareCancel() {
                                        Log.d("called", "called onShareCancel");
                                    }

                                    @Override
                                    public void onShareException(FacebookException e) {
                                        Log.d("called", "called onShareException : " + e.toString());
                                    }
                                });


                                Log.d("called", "called shareImageOnFaceBook  ACTION_FACEBOOK_SHARE_IMAGE_WITH_CAPTION End");
                                break;

                            case "shareImageUrlOnFb":

                                // The arguments fill the dialog's text slots in order: app name,
                                // DESCRIPTION, then message in both the link and image slots.
                                // pathOfImage is used only as the success reply's payload.
                                mHandler.facebookHandler.sharelinkAndImageUrlByDialog(new ShareListener() {
                                    @Override
                                    public void onShareSuccess() {
                                        Log.d("called", "called onShareSuccess Image Url");
                                        // As in the image branch, the reply is sent only if
                                        // requestName still equals "shareImageUrlOnFb" when the
                                        // dialog succeeds.
                                        switch (mHandler.requestName) {
                                            case "shareImageUrlOnFb":
                                                mHandler.callNativeFunction("shareImageUrlOnFb",mHandler.pathOfImage);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onShareCancel() {
                                        Log.d("called", "called onShareCancel Image Url");
                                    }

                                    @Override
                                    public void onShareException(FacebookException e) {
                                        Log.d("called", "called onShareException Image Url exception = " + e.toString());
                                    }
                                }, AppActivity.activity.getResources().getString(R.string.app_name), mHandler.DESCRIPTION, mHandler.message, mHandler.message);

                                break;

                            case "shareImageOnWhatsApp":
                                permission = -1;

                                // Maps the permission answer to a code, so "requestpermission" and
                                // unknown answers leave -1. In that case nothing is shared and no
                                // reply is sent.
                                switch (AppActivity.askForWriteImgPermission()) {
                                    case "permissiongranted":
                                        permission = 0;
                                        break;

                                    case "showcustompermissionpopup":
                                        permission = 1;
                                        break;

                                    case "requestpermission":
                                        break;

                                    default:
                                        break;
                                }

                                switch (permission) {
                                    case 0:
                                        // pathOfImage here is passed to the assets helper, so it
                                        // names asset content rather than a file path.
                                        Uri imageUri = SharingHelper.getUriForAssetsContent(mHandler.pathOfImage);
                                        SharingHelper.shareUriOnWatsApp(imageUri,mHandler.message);
                                        break;

                                    case 1:

                                        mHandler.callNativeFunction("showcustompermissionpopup", "");
                                        break;

                                    default:

                                        break;

                                }
                                break;


                            case "shareImageOnTwitter":
                                // Same mapping as the WhatsApp branch, stored in permissionCode,
                                // which starts at -1 for this call.
                                switch (AppActivity.askForWriteImgPermission()) {
                                    case "permissiongranted":
                                        permissionCode = 0;
                                        break;

                                    case "showcustompermissionpopup":
                                        permissionCode = 1;
                                        break;

                                    case "requestpermission":
                                        break;

                                    default:
                                        break;
                                }

                                switch (permissionCode) {
                                    case 0:
                                        Uri imageUri = SharingHelper.getUriForAssetsContent(mHandler.pathOfImage);
                                        SharingHelper.shareUriOnTwitter(imageUri,mHandler.message);
                                        break;

                                    case 1:
                                        mHandler.callNativeFunction("showcustompermissionpopup", "");
                                        break;

                                    default:

                                        break;


                                }
                                break;

                            // Generic sharing skips the storage check and passes an empty subject.
                            case "shareGeneric":

                                Uri imageUri = SharingHelper.getUriForAssetsContent(mHandler.pathOfImage);
                                SharingHelper.shareUriOnGeneric(imageUri,"",mHandler.message);

                                break;


                        }
                    }
                });


        }catch (Exception e) {
            System.out.println("exception is this - -- - -- - - " + e);
        }
    }

    /**
     * Only requestName is stored in the shared fields; the name, subject and message are captured
     * directly. "shareGIFOnFb" hands off to shareGifOnFacebook, and the other cases share the
     * asset through SharingHelper after the storage check. An unknown requestName does nothing.
     */
    public static void shareGif(final String _requestName, final String _imageName, final String _subject, final String _message){

        Log.d("called","called shareGif  _imageName = "+ _imageName +" _subject = "+ _subject + " _message = "+ _message);
        try {
            mHandler.requestName = _requestName;

            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int permissionCode = -1;
                    int permission = -1;
                    Uri imageUri;
                    switch (mHandler.requestName){
                        case "shareGIFOnFb":
                            // Calls the static method through the instance. shareGifOnFacebook
                            // posts again to the UI thread, where runOnUiThread runs it
                            // immediately.
                            mHandler.shareGifOnFacebook(_subject,_message,_imageName);
                            break;

                        case "shareGIFOnWhatsApp":
                            permission = -1;

                            // Maps the storage answer to 0 for share, 1 for popup, or leaves -1 so
                            // nothing happens.
                            switch (AppActivity.askForWriteImgPermission()){
                                case "permissiongranted":
                                    permission = 0;
                                    break;

                                case "showcustompermissionpopup":
                                    permission = 1;
                                    break;

                                case "requestpermission":
                                    break;

                                default:
                                    break;
                            }

                            switch (permission){
                                case 0:
                                    imageUri = SharingHelper.getUriForAssetsContent(_imageName);
                                    SharingHelper.shareUriOnWatsApp(imageUri,_message);
                                    break;

                                case 1:

                                    mHandler.callNativeFunction("showcustompermissionpopup", "");
                                    break;

                                default:

                                    break;

                            }
                            break;

                        case "shareGIFOnTwitter":
                            permission = -1;

                            switch (AppActivity.askForWriteImgPermission()){
                                case "permissiongranted":
                                    permission = 0;
                                    break;

                                case "showcustompermissionpopup":
                                    permission = 1;
                                    break;

                                case "requestpermission":
                                    break;

                                default:
                                    break;
                            }

                            switch (permission){
                                case 0:

                                    imageUri = SharingHelper.getUriForAssetsContent(_imageName);
                                    SharingHelper.shareUriOnTwitter(imageUri,_message);
                                    break;

                                case 1:
                                    mHandler.callNativeFunction("showcustompermissionpopup", "");
                                    break;

                                default:

                                    break;

                            }
                            break;

                        // permissionCode is reset to -1 before the mapping, like permission in the
                        // other branches. The subject goes only to the generic target.
                        case "shareGIFOnGeneric":
                            permissionCode = -1;
                            switch (AppActivity.askForWriteImgPermission()){
                                case "permissiongranted":
                                    permissionCode = 0;
                                    break;

                                case "showcustompermissionpopup":
                                    permissionCode = 1;
                                    break;

                                case "requestpermission":
                                    break;

                                default:
                                    break;
                            }

                            switch (permissionCode){
                                case 0:
                                    imageUri = SharingHelper.getUriForAssetsContent(_imageName);
                                    SharingHelper.shareUriOnGeneric(imageUri,_subject,_message);
                                    break;

                                case 1:
                                    mHandler.callNativeFunction("showcustompermissionpopup", "");
                                    break;

                                default:

                                    break;

                            }
                            break;
                    }
                }
            });

        }catch (Exception e) {
            System.out.println("exception is this - -- - -- - - " + e);
        }
    }


    /**
     * Copies the named asset into the external storage root under the same name, replacing any
     * file there, in chunks of up to 512000 bytes. The Uri is returned even after an IOException,
     * so the file it points to may be missing or incomplete.
     */
    Uri getUriOfGif(String imageName) {
        String baseDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File sharingFile = new File(baseDir, imageName);
        try {
            byte[] readData = new byte[1024 * 500];
            InputStream fis = AppActivity.activity.getAssets()
                    .open(imageName);
            FileOutputStream fos = new FileOutputStream(sharingFile);
            // read returns -1 at end of stream, and each count read is written before the next
            // read.
            int i = fis.read(readData);

            while (i != -1) {
                fos.write(readData, 0, i);
                i = fis.read(readData);
            }

            fos.close();
            fis.close();
        } catch (IOException io) {
            io.printStackTrace();
        }
        return Uri.fromFile(sharingFile);
    }

    /**
     * Re-encodes the image at the given path as a quality-100 JPEG into the fixed name Piclix.jpg
     * in external storage, so each call overwrites the last. A path that does not decode gives a
     * null bitmap, and compress then throws NullPointerException, which the IOException catch does
     * not handle.
     */
    Uri getUriOfBitmapImage(String imageName) {
            File imgFile = new  File(imageName);

            Bitmap image = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            String imgName = "Piclix.jpg";
            String imagePath = Environment.getExternalStorageDirectory() + File.separator + imgName;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File f = new File(imagePath);;
            try {
                // createNewFile returns false when the file exists, and the stream then overwrites
                // its contents.
                f.createNewFile();
                FileOutputStream fo = new FileOutputStream(f);
                fo.write(bytes.toByteArray());
                fo.close();
            } catch (IOException e) {
                Log.d("called", "called createNewFile  : "+ e.toString());
            }
            File imageFileToShare = new File(imagePath);
            return Uri.fromFile(imageFileToShare);
        }

    /**
     * Form-encodes the text as UTF-8, so spaces become "+" and reserved characters become percent
     * escapes. For example, "a b&c" gives "a+b%26c". UTF-8 is always supported by the JVM, so the
     * catch is not expected to run.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    /**
     * Implemented in native code. Called only from callNativeFunction, on the GL thread.
     */
    public static native void sendResponseToFbHandler(String requestName, String response);

    /**
     * Opens this app's system details screen, built from a "package" URI with the app's package
     * name, where the user can change the app's permissions.
     */
    public static void grantPermissionPopUp(){
        AppActivity.activity.runOnUiThread(new Runnable() {
            @Override

            public void run() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", AppActivity.activity.getPackageName(), null);
                intent.setData(uri);
                AppActivity.activity.startActivity(intent);
            }
        });
    }

    /**
     * Passes the host's resume on to the wrapper. facebookHandler is set once the constructor has
     * run.
     */
    public void onResume() {
        facebookHandler.onResume();
    }
}
