/*
 * Wraps the Facebook Android SDK for one Activity: login with read and publish permissions,
 * sharing through the SDK dialogs or through the ShareImageAndLink and ShareVideo helpers, friend
 * and profile lookups, app invites, game requests, and reading an incoming request from the launch
 * Intent. Every dialog and the login manager report back through the single callbackManager, so
 * the hosting Activity must forward onActivityResult here or no callback fires. The shared
 * shareCallback and loginCallback read the shareListener and loginListener fields at callback
 * time, so each entry point stores its listener in a field before it starts the SDK flow. Most
 * publishing paths first check the current AccessToken and its granted permissions.
 */
package norraria.facebookdemo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import norraria.facebook_info_friends.GetUserBasicInformation;
import norraria.facebook_info_friends.GetUserFriends;
import norraria.listeners.AppinviteListener;
import norraria.listeners.FbFriendsListener;
import norraria.listeners.GetRequestInfoListener;
import norraria.listeners.GetUserInfoListener;
import norraria.listeners.InvitedFriendsIdsListener;
import norraria.listeners.LoginListener;
import norraria.listeners.ShareListener;
import norraria.share.ShareImageAndLink;
import norraria.share.ShareVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class FacebookHandler{
     
    private static final String LOG = "RESULT";
    /**
     * Holds the same Activity as the activity field; it is used wherever only a Context is needed,
     * such as toasts and the helper classes.
     */
    Context context;
    /**
     * Set by each dialog-based share method just before its dialog opens; shareCallback forwards
     * to whichever listener was stored last.
     */
    ShareListener shareListener;
    /**
     * One manager shared by login, share, app invite and game request callbacks; results reach it
     * only through onActivityResult below.
     */
    CallbackManager callbackManager;
    /**
     * Replaced by each login call, so a later login request redirects the outcome of an earlier
     * one that has not yet finished to the newer listener.
     */
    LoginListener loginListener;
    Activity activity;
    
    /**
     * Static and public, so setting it to false silences showLogs for every instance at once.
     */
    public static boolean ON_DEBUG_LOG = true;
    
     
    /**
     * The Activity is kept both as context and as activity, and is what the SDK dialogs and login
     * screens are launched from.
     */
    public FacebookHandler(Activity context) {
        this.context = context;
        this.activity = context;
        callbackManager = CallbackManager.Factory.create();
        // Field initializers run before the constructor body, so loginCallback already exists when
        // it is registered here.
        initializeLoginManager();
    }

    private void initializeLoginManager() {
        showLogs("Intialize login manager");
        // Ties the login manager singleton's results to this instance's callbackManager and
        // loginCallback.
        LoginManager.getInstance().registerCallback(callbackManager,loginCallback);
    }


    /**
     * Builds link content with a title, description, URL and preview image and shows it in the
     * share dialog; Uri.parse is applied to both strings as given.
     */
    public void sharelinkAndImageUrlByDialog(ShareListener shareListener,
            String contentTitle,String contentDescription,String contentUrl,String imageUrl){
        // Stored before the dialog opens because shareCallback reads this field when the result
        // arrives.
        this.shareListener=shareListener;
        ShareLinkContent shareLinkContent= new ShareLinkContent.Builder()
        .setContentTitle(contentTitle)
        .setContentDescription(contentDescription)
        .setContentUrl(Uri.parse(contentUrl))
        .setImageUrl(Uri.parse(imageUrl))
        .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        // Registering with callbackManager is what lets the dialog result come back through
        // onActivityResult to shareCallback.
        shareDialog.registerCallback(callbackManager, shareCallback);
        ShareDialog.show(activity, shareLinkContent);
    }

    /**
     * Same flow as sharelinkAndImageUrlByDialog but without a preview image.
     */
    public void sharelinkByDialog(ShareListener shareListener,
            String contentTitle,String contentDescription,String contentUrl){
        this.shareListener=shareListener;
        ShareLinkContent shareLinkContent= new ShareLinkContent.Builder()
        .setContentTitle(contentTitle)
        .setContentDescription(contentDescription)
        .setContentUrl(Uri.parse(contentUrl))
        .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);
        ShareDialog.show(activity, shareLinkContent);
    }

    

    /**
     * Wraps one in-memory bitmap with its caption into photo content and shows it in the share
     * dialog, reporting through shareCallback.
     */
    public void shareImageBitmapByDialog(Bitmap image,String caption,ShareListener shareListener){
        this.shareListener=shareListener;
        SharePhoto sharePhoto = new SharePhoto.Builder()
        .setBitmap(image).setCaption(caption).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
            .addPhoto(sharePhoto)
            .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);
        ShareDialog.show(activity, sharePhotoContent);
    }

    

    //************************** Login Manager & its related functions ************************//

    public void loginWithPublishPermission(LoginListener loginListener,
            List<String> listPermission){
        // Captured before any login so the branch below decides from the token as it stands now.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        this.loginListener=loginListener;
        // The || short-circuit keeps hasPermission from running when there is no token; a token
        // that lacks publish_actions also triggers a fresh publish login with the caller's list.
        if(accessToken==null || !hasPermission("publish_actions")){
            LoginManager.getInstance().logInWithPublishPermissions(activity, listPermission);
        }
        else{
            if(accessToken!=null &&hasPermission("publish_actions")){
                // With publish_actions already granted, success is reported at once,
                // synchronously, without opening any login screen.
                loginListener.onLoginSuccess();
            }
            else{
                Toast.makeText(context, "You are already login", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Always starts a read-permission login, even when a token exists; the result arrives later
     * through loginCallback.
     */
    public void loginWithReadPermission(LoginListener loginListener, List<String> listPermission){
        this.loginListener=loginListener;
        LoginManager.getInstance().logInWithReadPermissions(activity, listPermission);
    }

    /**
     * Chains two logins: first public_profile, email and user_friends for reading, then
     * publish_actions. A read failure or cancel is passed straight to the caller; after a read
     * success the publish step runs, and the caller hears onLoginSuccess as long as a token exists
     * afterwards.
     */
    public void loginWithReadAndPublishPermission(final LoginListener loginListener){
        
        // The read login already succeeded, so any outcome of the publish request counts as a login
        final LoginListener listenerForPublishPermission=new LoginListener() {
            
            @Override
            public void onLoginSuccess() {
                // Checks only that a token exists, not that publish_actions was granted.
                if(isFacebookLogin()){
                    loginListener.onLoginSuccess();
                }
            }
            
            @Override
            public void onLoginException(FacebookException e) {
                if(isFacebookLogin()){
                    loginListener.onLoginSuccess();
                }
            }
            
            @Override
            public void onLoginCancel() {
                if(isFacebookLogin()){
                    loginListener.onLoginSuccess();
                }
            }
        };
        
        
        LoginListener listenerForReadPermission=new LoginListener() {
            
            @Override
            public void onLoginSuccess() {
                // This replaces the loginListener field with the publish wrapper, so the publish
                // outcome goes to listenerForPublishPermission rather than this read listener.
                loginWithPublishPermission(listenerForPublishPermission,
                        Arrays.asList(new String[]{"publish_actions"}));
            }
            
            @Override
            public void onLoginException(FacebookException e) {
                if(loginListener!=null){
                    loginListener.onLoginException(e);
                }
            }
            
            @Override
            public void onLoginCancel() {
                if(loginListener!=null){
                    loginListener.onLoginCancel();
                }
            }
        };

        List<String> readPermissions=Arrays.asList(new String[]{"public_profile",
                "email",
                "user_friends"});
        // Starts the chain; nothing else happens until loginCallback fires.
        loginWithReadPermission(listenerForReadPermission, readPermissions);
        
        
    }

    /**
     * Reports true whenever any current token exists; its permissions and expiry are not examined.
     */
    public boolean isFacebookLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            return true;
        }
        return false;
    }

    /**
     * Clears the SDK login state; later calls to isFacebookLogin and getAccessToken then see no
     * token.
     */
    public void facebookLogout() {
        LoginManager.getInstance().logOut();
    }
    


  //**************************Login Manager Finish**************************//
    







    //********************Start Graghpath Request**************************//



    /**
     * Share a photo from an image url with a caption
     * @param url
     * @param caption
     * @param shareListener
     */
    public void shareImageUrlWithCaptionOnly(final String url,final String caption, final ShareListener shareListener) {
        // Posts through ShareImageAndLink rather than a dialog, so it needs a token that holds
        // publish_actions.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            // Safe to call hasPermission here because the token was just checked for null.
            if (!hasPermission("publish_actions")) {
               // Requests publish_actions and shares only on success; a failed or cancelled login
               // ends the call without reaching shareListener.
               loginWithPublishPermission(new LoginListener() {
                
                @Override
                public void onLoginSuccess() {
                  ShareImageAndLink shareImageAndLink=new ShareImageAndLink(context);
                  shareImageAndLink.shareImageUrlWithCaptionOnly(url, caption, shareListener);
                }
                
                @Override
                public void onLoginException(FacebookException e) {
                    
                }
                
                @Override
                public void onLoginCancel() {
                    
                }
            }, Arrays.asList(new String[]{"publish_actions"}));
          }
          else{
              // The permission is already granted, so the share runs straight away.
              ShareImageAndLink shareImageAndLink=new ShareImageAndLink(context);
              shareImageAndLink.shareImageUrlWithCaptionOnly(url, caption, shareListener);
          }
        }
        else{
            // With no token at all, only a toast is shown and shareListener is not called.
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same token and permission flow as shareImageUrlWithCaptionOnly, but the photo is sent as raw
     * bytes.
     */
    public void shareImageBitmapWithCaptionOnly(final byte[] imageByte,final String caption,final ShareListener shareListener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (!hasPermission("publish_actions")) {
               loginWithPublishPermission(new LoginListener() {
                
                @Override
                public void onLoginSuccess() {
                  ShareImageAndLink shareImageAndLink=new ShareImageAndLink(context);
                  shareImageAndLink.shareImageBytesWithCaptionOnly(imageByte, caption, shareListener);
                }
                
                @Override
                public void onLoginException(FacebookException e) {
                    
                }
                
                @Override
                public void onLoginCancel() {
                    
                }
            }, Arrays.asList(new String[]{"publish_actions"}));
          }
          else{
              ShareImageAndLink shareImageAndLink=new ShareImageAndLink(context);
              shareImageAndLink.shareImageBytesWithCaptionOnly(imageByte, caption, shareListener);
          }
        }
        else{
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }
    }

/**
     * Share a Link with message and image Url
     * @param message
     * @param link
     * @param imageUrl
     * @param shareListener
     */
    public void shareLinkWithMessageAndImageUrl(final String message,
            final String link,final String imageUrl,final ShareListener shareListener){
        // Same token and permission flow as the other posting methods; the helper receives
        // message, link and image URL unchanged.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (!hasPermission("publish_actions")) {
               loginWithPublishPermission(new LoginListener() {
                
                @Override
                public void onLoginSuccess() {
                  ShareImageAndLink shareImageAndLink=new ShareImageAndLink(context);
                  shareImageAndLink.shareLinkWithMessageAndImageUrl(message, link, imageUrl, shareListener);
                }
                
                @Override
                public void onLoginException(FacebookException e) {
                    
                }
                
                @Override
                public void onLoginCancel() {
                    
                }
            }, Arrays.asList(new String[]{"publish_actions"}));
          }
          else{
              ShareImageAndLink shareImageAndLink=new ShareImageAndLink(context);
              shareImageAndLink.shareLinkWithMessageAndImageUrl(message, link, imageUrl, shareListener);
          }
        }
        else{
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Share message and link
     * @param message
     * @param link
     * @param shareListener
     */
    public void shareLinkAndMessageOnly(final String message,final String link,final ShareListener shareListener){
       
        // Same token and permission flow, posting only a message and a link.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (!hasPermission("publish_actions")) {
               loginWithPublishPermission(new LoginListener() {
                
                @Override
                public void onLoginSuccess() {
                  ShareImageAndLink shareImageAndLink=new ShareImageAndLink(context);
                  shareImageAndLink.shareLinkAndMessageOnly(message, link, shareListener);
                }
                
                @Override
                public void onLoginException(FacebookException e) {
                    
                }
                
                @Override
                public void onLoginCancel() {
                    
                }
            }, Arrays.asList(new String[]{"publish_actions"}));
          }
          else{
              ShareImageAndLink shareImageAndLink=new ShareImageAndLink(context);
              shareImageAndLink.shareLinkAndMessageOnly(message, link, shareListener);
          }
        }
        else{
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }
        
    }
    
//****************************Graghpath Request Finish*******************//





    //**************************************LOGIC CALLBACK********************************//
    
    FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        // Shared by every dialog-based share; it calls whichever shareListener was stored last, so
        // the field must be set before the dialog is shown.
        @Override
        public void onSuccess(Sharer.Result result) {
            showLogs("onSuccess result: " + result);
            shareListener.onShareSuccess();
           
        }

        @Override
        public void onCancel() {
            showLogs("onCancel");
            // A cancel both notifies the listener and shows a short toast.
            shareListener.onShareCancel();
            Toast.makeText(context, "Post not posted successfully", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            showLogs("FacebookException " +  error);
            shareListener.onShareException(error);
        }
    };
    
    /**
     * Receives every login result routed through callbackManager and forwards it to the current
     * loginListener, if one is set.
     */
    FacebookCallback<LoginResult> loginCallback= new FacebookCallback<LoginResult>() {
        
        @Override
        public void onSuccess(LoginResult result) {
            // Makes the new token the SDK-wide current token, which isFacebookLogin, hasPermission
            // and getAccessToken read afterwards.
            AccessToken.setCurrentAccessToken(result.getAccessToken());
            showLogs("onSuccess Result" + result.toString());
            if(loginListener!=null){
                loginListener.onLoginSuccess();
            }
            
        }
        
        @Override
        public void onError(FacebookException error) {
            showLogs("FacebookException error"  +  error.toString());
            if(loginListener!=null){
                loginListener.onLoginException(error);
            }
        }
        
        
        @Override
        public void onCancel() {
           showLogs("onCancel");
           if(loginListener!=null){
               loginListener.onLoginCancel();
            }
        }
    };
    
    //*******************LOGIC CALLBACK END*****************************//
    




  //****************************** Friends and user info ***************************//
    
    /**
     * Get the list of user Friend
     * @param fbFriendsListener
     */
    
    public void getUserFriend(FbFriendsListener fbFriendsListener) {
        // A fresh GetUserFriends is built per call; results come only through fbFriendsListener.
        GetUserFriends userFriends = new GetUserFriends(context);
        userFriends.getUserFriendList(fbFriendsListener);
    }

    /**
     * Get all invitable friends
     * @param fbFriendsListener
     */

    public void getAllInvitableFriends(FbFriendsListener fbFriendsListener) {
        // Same as getUserFriend but asks the helper for friends who can still be invited.
        GetUserFriends userFriends = new GetUserFriends(context);
        userFriends.getAllInvitableFriends(fbFriendsListener);

    }
    public void getUserBasicInfo(GetUserInfoListener getBasicInfoListener){
        // Delegates to GetUserBasicInformation; this handler keeps no state for the request.
        GetUserBasicInformation userBasicInformation=new GetUserBasicInformation(context);
        userBasicInformation.getUserBasicInfo(getBasicInfoListener);
    }
    /**
     * Sends an asynchronous delete of the Graph object with the given id; the response is only
     * logged, never passed back.
     */
    public void deleteFromFb(final AccessToken accessToken,String id){
        GraphRequest deleteRequest = GraphRequest.newDeleteObjectRequest(
            accessToken,
            id,
            new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    showLogs("onCompleted response:" + response);
                }
            });
        deleteRequest.executeAsync();
    }
    
    /**
     * Delegates entirely to the ShareVideo helper, so shareCallback and the shareListener field
     * are not involved.
     */
    public void shareVideoThroughUrl(String description,String videoUrl,String title,ShareListener myShareListener){
        ShareVideo shareVideo = new ShareVideo(context);
        shareVideo.shareVideoUrl(description, videoUrl,title,myShareListener);
    }

    /**
     * Shares only a URL through the dialog; title and image are left to the SDK.
     */
    public void shareLinkContent(String contentUrl, ShareListener myShareListener){

        this.shareListener=myShareListener;

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(contentUrl))
            .build(); 
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);
        ShareDialog.show(activity, shareLinkContent);
       

    }

    public void shareVideoThroughdialog(File sharingGifFile,ShareListener myShareListener){
        this.shareListener = myShareListener;
        // With a null file, nothing is shown and the listener is never called, though it has
        // already been stored.
        if (sharingGifFile != null) {
            Uri videoFileUri = Uri.fromFile(sharingGifFile);
            com.facebook.share.model.ShareVideo video = new com.facebook.share.model.ShareVideo.Builder().setLocalUrl(videoFileUri).build();
            ShareVideoContent videoContent = new ShareVideoContent.Builder().setVideo(video).build();
            
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, shareCallback);
            ShareDialog.show(activity, videoContent);       
        }
    }
    
    
    
  //***************************Get access token***************************//
    
    public AccessToken getAccessToken(){
        // Returns the SDK-wide token, which may be null when nobody is logged in.
        return AccessToken.getCurrentAccessToken();
    }

    
  //*****************INVITES ***********************//
    
    /**
     * For App Invites
     * @param appLinkUrl
     * @param previewImageUrl
     * @param appinviteListener
     */
    public void appInvites(String appLinkUrl,String previewImageUrl,
            final AppinviteListener appinviteListener) {
        // When the invite dialog cannot be shown, the method does nothing and appinviteListener
        // gets no call.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
            // The callback is registered before show so the result comes back through
            // callbackManager; every listener call is guarded against a null listener, and the log
            // lines run only when a listener exists.
            appInviteDialog.registerCallback(callbackManager,
                    new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            if (appinviteListener != null) {
                                appinviteListener.onSuccess(result.getData());
                                showLogs("onSuccess result:" + result);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (appinviteListener != null) {
                                appinviteListener.onCancel();
                                showLogs("onCancel:");
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (appinviteListener != null) {
                                appinviteListener.onFail(error);
                                showLogs(" FacebookException:" + error);
                            }
                        }
                    });
            appInviteDialog.show(content);
        }

    }
    /**
     * Send invites using dialog 
     * @param contentDescription
     * @param contentTitle
     * @param objectId
     * @param actionType
     * @param recipients --toPlayerIds
     * @param invitedFriendsIdsListener
     */
    public void showGameRequestDialog(String contentDescription,String contentTitle,
            String objectId,GameRequestContent.ActionType actionType,ArrayList<String> recipients,
            final InvitedFriendsIdsListener invitedFriendsIdsListener) {

        // Without a token only a toast is shown; the listener is not called.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
    	   Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }
        else{
        	GameRequestDialog requestDialog = new GameRequestDialog(activity);
            // Registered before show so that the recipients and request id can reach
            // invitedFriendsIdsListener through onActivityResult.
            requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
    
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    showLogs("onSuccess result:"+result);
                    // The recipients and request id are copied into an InvitedFriendsData and
                    // passed on only when a listener was given.
                    final List<String> toPlayerIds = result.getRequestRecipients();
                    final String requestId= result.getRequestId();
                    if(invitedFriendsIdsListener!=null){
                    	InvitedFriendsIdsListener.InvitedFriendsData invitedFriendsData=new InvitedFriendsIdsListener.InvitedFriendsData();
                    	invitedFriendsData.requesId=requestId;
                    	invitedFriendsData.toPlayerIds=toPlayerIds;
                    	invitedFriendsIdsListener.onSuccess(invitedFriendsData);
                    }
                }
    
                @Override
                public void onCancel() {
                    showLogs("onCancel ");
                    if(invitedFriendsIdsListener!=null){
                        invitedFriendsIdsListener.onCancel();
                    }
                }
    
                @Override
                public void onError(FacebookException error) {
                    showLogs("FacebookException result:"+error);
                    if(invitedFriendsIdsListener!=null){
                        invitedFriendsIdsListener.onFail(error);
                    }
                }
                
            });
    
            // If GameRequestDialog cannot be shown, the callback stays registered but no dialog
            // opens and no listener call follows.
            if (accessToken != null && GameRequestDialog.canShow()) {
                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage(contentDescription)
                        .setTitle(contentTitle)
                        .setObjectId(objectId)
                        .setData("0")
                        .setActionType(actionType)
                        .setRecipients(recipients)
                        .build();
                requestDialog.show(content);
            }
        }
    }
    
    /**
     * For Fetching Request Info
     * @param getRequestInfoListener
     */
    public void isCoinRequest(final GetRequestInfoListener getRequestInfoListener) {

        // Reads a request id from the Intent that launched the Activity and looks it up; it does
        // nothing without a token, an Intent Uri, a request_ids parameter or a numeric id.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
        	// Uses the Activity's current Intent, so this is only meaningful when the Activity was
        	// opened from a request link.
        	Uri target = activity.getIntent().getData();
            Log.e("targert", "Target uri: " + target);
            if (target != null) {
                // getQueryParameter returns the decoded value or null when the parameter is
                // missing.
                String graphRequestIDsForSendingUser = target.getQueryParameter("request_ids");
                System.out.println("graphRequestIDsForSendingUser  "
                        +graphRequestIDsForSendingUser);
                 if(graphRequestIDsForSendingUser!=null){
                    // Only the first id is used: a value of 111,222 yields 111.
                    String requestId = graphRequestIDsForSendingUser.split(",")[0];
                    // Ids that fail the numeric pattern are ignored silently and the listener is
                    // not called.
                    if(isGraphObjectId(requestId)){
                        getRequestInfo(requestId, getRequestInfoListener);
                    }
                 }
                 
            }
        }
    }

    /**
     * Fetches the request object asynchronously, deletes it when it belongs to this app, then
     * hands the sender's "from" object to the listener.
     */
    private void getRequestInfo(final String requestID,final GetRequestInfoListener getRequestInfoListener) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            // A Graph path request for the bare id reads that object with the current token.
            GraphRequest graphRequest = GraphRequest.newGraphPathRequest(
                    accessToken, requestID, new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            System.out
                                    .println("getLifeRequestInfo ========================================================================= ");
                            try {
                            	showLogs("onCompleted response:"+response);
                                // A Graph error goes straight to onFail; the JSON is read only
                                // when there is no error.
                                FacebookRequestError error=response.getError();
                                if(error==null){
                                    
                                    JSONObject graphObject = response.getJSONObject();
                                    JSONObject application = graphObject.optJSONObject("application");
                                    // The delete is issued only when the request's application id
                                    // equals the token's application id, for example both 12345;
                                    // requests from other apps are left in place.
                                    if(application!=null
                                            && accessToken.getApplicationId().equals(application.optString("id"))){
                                        deleteFromFb(accessToken, requestID);
                                    }
                                    // This runs after the delete has been issued. If "from" is
                                    // absent, or the answer has no JSON body, the listener gets
                                    // onFail.
                                    JSONObject fromObject=graphObject.getJSONObject("from");
                                    if(getRequestInfoListener!=null){
                                        getRequestInfoListener.onSuccess(fromObject);
                                    }
                                    
                                }
                                else{
                                    if(getRequestInfoListener!=null){
                                        getRequestInfoListener.onFail(error);
                                    }
                                }
                                
                            } catch (NumberFormatException e) {
                                // This branch only prints the stack trace; the listener receives
                                // neither onSuccess nor onFail.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(getRequestInfoListener!=null){
                                    // Any other exception becomes a FacebookRequestError with code
                                    // -1, the exception's simple class name as the type and its
                                    // message.
                                    getRequestInfoListener.onFail(new FacebookRequestError(-1, e.getClass().getSimpleName(), e.getMessage()));
                                }
                            }

                        }
                    });

            // Runs off the calling thread; the listener is called later from the response
            // callback.
            graphRequest.executeAsync();

        }
    }

    //************************ SUPPORTING FUNCTIONS ****************************//

    private static boolean isGraphObjectId(String id) {
        // Accepts one run of digits, optionally followed by an underscore and a second run: 123
        // and 123_456 match, while abc, 12_ and an empty string do not.
        return id != null && id.matches("[0-9]+(_[0-9]+)?");
    }
    
    /**
     * Checks the granted permissions of the current token; callers here test the token for null
     * first, since this method reads it directly.
     */
    public boolean hasPermission(String permission) {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Only granted permissions count, so a permission that was declined is treated as missing.
        Set<String> approvesPermissions = accessToken.getPermissions();
        return (approvesPermissions.contains(permission));

    }
    
    
  //***********************FACEBOOK STATES***************************//

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting Activity's onActivityResult, or login, share, invite and
        // game request callbacks never arrive.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {

    }

    public void onStart() {

    }

    public void onResume() {
    	if(context!=null){
            // The Activity's application context is cast to Application to activate app-event
            // logging on each resume.
            AppEventsLogger.activateApp((Application) context.getApplicationContext());
    	}
    }

    public void onStop() {

    }

    public void onDestroy() {

    }
    
    
  //*****************************DEBUG LOGS*********************************//
    public static void showLogs(String msg) {
        // Logging is checked per call, so toggling ON_DEBUG_LOG takes effect immediately; the
        // string concatenation turns a null message into the text null.
        if(ON_DEBUG_LOG){
        Log.d(LOG, "" + msg);
        }
    }




}
