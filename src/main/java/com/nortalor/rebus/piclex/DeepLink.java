package com.nortalor.rebus.piclex;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds shareable dynamic links and reads incoming ones. The static entry points use _deepLink,
 * so an instance must be constructed first.
 */
public class DeepLink {

    /**
     * To keep the reference of DeepLink object.
     */
    private static DeepLink _deepLink;

    static String shortLinkUrl = "https://firebasedynamiclinks.googleapis.com/v1/shortLinks?key=YOUR_API_KEY";

    public static void changeShortLinkUrl(String url) {
        shortLinkUrl = url;
    }

    /**
     * Registers this instance for shareDynamicLink. A later construction replaces it.
     */
    DeepLink(){

        _deepLink = this;
    }


    /**
     * Builds a long dynamic link for the game and requests its short form
     *
     * @param gameId             encoded into the link's query, may be empty
     * @param title              title shown in the link preview
     * @param contentDescription description shown in the link preview
     * @param imageUrl           URL of the image shown in the link preview
     * @param callbackForShortLink receives the short link
     */

    public  void buildDeepLink(String gameId, String title, String contentDescription, String imageUrl, final CallbackForShortLink callbackForShortLink) {

        String packageName = AppActivity.activity.getPackageName();

        String queryParamters = "";
        // gameId must not be null. When it is empty, no query is added and the link ends in "?".
        if(!gameId.isEmpty()) {
            try {
                // Encoding turns '=' and '&' into %3D and %26, and the result becomes the whole
                // query with no key. getInvitation decodes the full link before splitting, so a
                // gameId of "id=5&stage=2" comes back as {id=5, stage=2}.
                queryParamters = generateQueryParameters(gameId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String WebsiteUrl ="http://www.studio.example/app";
        String deepLink = WebsiteUrl+"?";
        if (!TextUtils.isEmpty(queryParamters)) {
            deepLink += queryParamters;
        }
        Log.e("deepLink", ""+deepLink);
        Uri.Builder builder = new Uri.Builder();
        // The host comes from the dynamic_link_id resource. st/sd/si carry the preview title,
        // description and image, and apn carries the Android package.
        builder.scheme("https")
                .authority(AppActivity.activity.getString(R.string.dynamic_link_id)+".app.goo.gl")
                .path("/")
                .appendQueryParameter("link", deepLink)
                .appendQueryParameter("st", title)
                .appendQueryParameter("sd", contentDescription)
                .appendQueryParameter("si", imageUrl)
                .appendQueryParameter("apn", packageName)
                .appendQueryParameter("utm_source", "social")
                .appendQueryParameter("utm_medium", "share")
                .appendQueryParameter("ibi", "com.nortalor.rebus.piclex") // iOS bundle id
                .appendQueryParameter("isi", "YOUR_APP_STORE_ID"); // App Store id
        System.out.println("called long Dynamic link =  "+builder.build().toString());
        // The request body is {"longDynamicLink": ...}. The reply is expected to carry
        // "shortLink".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("longDynamicLink",builder.build().toString());
        ServerInteraction.getServiceInteractionObject(MyApp.getContext()).sendRequestToServer(jsonObject.toString(), "",
                shortLinkUrl, new Callback() {

                    @Override
                    public void responseRecieved(JSONObject jObject) {
                        try {
                            // When "shortLink" is missing, the exception is printed and the share
                            // callback is never called.
                            String shortLink = jObject.getString("shortLink");
                            System.out.println("called short Dynamic link =  "+shortLink);
                            callbackForShortLink.responseRecieved(shortLink);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                        Log.e("Error ", error.toString());
                        // On error the loader is removed here. On success the share callback
                        // removes it.
                        MyFacebookHandler.mHandler.callNativeFunction("RemoveLoader", "");
                    }
                });
    }

    /**
     * UTF-8 is always supported by Java, so this exception does not occur in practice.
     */
    private String generateQueryParameters(String gameId) throws UnsupportedEncodingException {
        return URLEncoder.encode(gameId, "UTF-8");
    }


    /**
     * This retrieves the game id from deeplink generated on the basis of qurery parameters
     *
     * @param intent Intent that will have data regarding deep link
     */

    public static void getInvitation(Intent intent) {

        // Reports to native "deep_linking" exactly once. It sends a JSON object of the link's
        // query parameters, or "" when there is no link, when the lookup fails, or when parsing
        // throws.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)

                .addOnSuccessListener(AppActivity.activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        Uri deepLink = null;

                        if (data != null) {
                            deepLink = data.getLink();
                        }

                        Log.d("SAMPLE", "getInvitation: deep link found."+deepLink);

                        try {
                            if (deepLink != null) {

                                // Decoding the whole URL first restores the '=' and '&' encoded by
                                // buildDeepLink, so the query splits into pairs.
                                String url = URLDecoder.decode(deepLink.toString(), "UTF-8");
                                System.out
                                        .println("deep link URL " +url);
                                HashMap<String, String> queryParams = getQueryParameters(url);
                                // Gson writes the map as a JSON object string, e.g. {"id":"5"}. An
                                // empty map gives "{}".
                                String queryParamsJson = new Gson().toJson(queryParams);
                                System.out
                                        .println("deep link URL " +queryParamsJson);
                                AppActivity.activity.callNativeFunction("deep_linking",queryParamsJson);

                            }else{
                                System.out
                                        .println("deep link URL else deepLink != null");
                                AppActivity.activity.callNativeFunction("deep_linking","");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppActivity.activity.callNativeFunction("deep_linking","");
                            System.out
                                    .println("deep link URL catch");
                        }
                    }
                })
                .addOnFailureListener(AppActivity.activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        AppActivity.activity.callNativeFunction("deep_linking","");
                        System.out
                                .println("deep link URL onFailure");

                    }
                });
    }

    /**
     * calls a method to retrieve a invitation from deep linking
     */
    public static void getInvitationFromDeepLinking() {
        // Reads the link from the intent that started the activity.
        getInvitation(AppActivity.activity.getIntent());
    }

    /**
     * retrieves the query parameters from a deep link
     *
     * @param deepLink deep link that will generated by shared
     * @return map of query parameter names to values
     */

    private static HashMap<String,String> getQueryParameters(String deepLink) {
        // Pairs without '=' or with an empty value are dropped. Only the text up to a second '='
        // is kept, so "a=b=c" maps a to "b". A repeated key keeps its last value. Values are
        // trimmed, keys are not. A malformed URL yields an empty map.
        HashMap<String,String> queryParams = new HashMap<String, String>();
        try {

            URL url = new URL(deepLink);
            String query = url.getQuery();

            if (query != null) {
                for (String keyValueQuery : query.split("&")) {
                    String[] keyValue = keyValueQuery.split("=");
                    if (keyValue.length > 1) {
                        queryParams.put(keyValue[0],keyValue[1].trim());
                    }
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return queryParams;
    }
    /**
     * Returns the value of the last "id" parameter, or "" when there is none or the URL is
     * malformed.
     */
    private static String getCurrentGameId(String deepLink) {

        String retVal = "";

        try {

            URL url = new URL(deepLink);
            String query = url.getQuery();

            if (query != null) {
                for (String keyValueQuery : query.split("&")) {
                    String[] keyValue = keyValueQuery.split("=");
                    if (keyValue.length > 1) {
                        if (keyValue[0].equals("id")) {
                            retVal = keyValue[1];
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return retVal;
    }


    /**
     * This shares the game on Facebook, whatsApp, Twitter and Via Generic Sharing
     * which is where player can choose which app to share in order to share the game
     *
     * @param shareOn where you want to share 
     * @param title  title shown in the link preview
     * @param contentDescription description shown in the link preview
     * @param message message that to be displayed when you share on whatsapp or twitter        
     * @param imageUrl  URL of the image shown in the link preview
     * @param gameId game id put into the link
     * @param askForFbPublishPermission passed on when sharing on Facebook
     */

    public static void shareDynamicLink(String shareOn,final String title, final String contentDescription,final String message,final String imageUrl,String gameId,
			boolean askForFbPublishPermission)
    {
        // Builds the short link first, then shares according to shareOn. An unrecognised shareOn
        // still builds the link and removes the loader, but shares nothing.
        Log.e("called", "shareOn = "+shareOn+"  ,  title = "+title+"  ,  contentDescription = "+contentDescription+"  , message = "+message+"  ,  imageUrl = "+imageUrl+"  , gameId = "+gameId+"  , percentToAskFbPublishPermission = "+askForFbPublishPermission);

        final CallbackForShortLink callbackForShortLink =
                new CallbackForShortLink() {
		
			
			@Override
			public void responseRecieved(String link) {
				MyFacebookHandler.mHandler.callNativeFunction("RemoveLoader", "");
		
				switch (shareOn) {
				case "shareLinkOnFb":
					MyFacebookHandler.shareDynamicLinkOnFacebook(link,message, imageUrl, askForFbPublishPermission);
					break;
				case "shareLinkOnWhatsApp":
					SharingHelper.shareDynamicLinkOnWhatsApp(link, message);
					break;
				case "shareLinkOnTwitter":
					SharingHelper.shareDynamicLinkOnTwitter(link, message);	
					break;
				case "shareLinkOnGeneric":
					// Generic sharing uses message as the text when it is non-empty, otherwise the
					// description.
					if(message.isEmpty())
					SharingHelper.shareDynamicLinkOnGeneric(link, title, contentDescription);
					else
					SharingHelper.shareDynamicLinkOnGeneric(link, title, message);
					break;
				default:
					break;
				}
		
			}
		};

        // Fails with a NullPointerException unless a DeepLink has been constructed.
        _deepLink.buildDeepLink(gameId,title, contentDescription, imageUrl, callbackForShortLink);
    }
}
