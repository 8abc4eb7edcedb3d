package norraria.share;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import norraria.facebookdemo.FacebookHandler;
import norraria.listeners.ShareListener;

/**
 * Posts photos and links to the user's timeline through the Graph. Posting needs a token with
 * publish_actions; FacebookHandler asks for it before calling here.
 */
public class ShareImageAndLink {

    Context context;

    public ShareImageAndLink(Context context) {

        this.context = context;
    }

    /**
     * Posts the photo at url with caption (/me/photos).
     */
    public void shareImageUrlWithCaptionOnly(String url, String caption, ShareListener shareListener) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("caption", caption);
        post("/me/photos", bundle, shareListener);
    }

    /**
     * Uploads the picture bytes with caption (/me/photos).
     */
    public void shareImageBytesWithCaptionOnly(byte[] imageBytes, String caption, ShareListener shareListener) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("picture", imageBytes);
        bundle.putString("caption", caption);
        post("/me/photos", bundle, shareListener);
    }

    /**
     * Posts message with link and the picture at imageUrl (/me/feed).
     */
    public void shareLinkWithMessageAndImageUrl(String message, String link, String imageUrl,
            ShareListener shareListener) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("link", link);
        bundle.putString("picture", imageUrl);
        post("/me/feed", bundle, shareListener);
    }

    /**
     * Posts message with link (/me/feed).
     */
    public void shareLinkAndMessageOnly(String message, String link, ShareListener shareListener) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("link", link);
        post("/me/feed", bundle, shareListener);
    }

    /**
     * Shared by ShareVideo: posts bundle to graphPath with the current token, or tells the user
     * and the listener to log in first.
     */
    void post(String graphPath, Bundle bundle, final ShareListener shareListener) {
        final AccessToken acessToken = AccessToken.getCurrentAccessToken();

        if (acessToken != null) {
            GraphRequest request = new GraphRequest(acessToken, graphPath);
            request.setHttpMethod(HttpMethod.POST);
            bundle.putString("access_token", acessToken.getToken());
            request.setParameters(bundle);
            request.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                    FacebookHandler.showLogs("onCompleted GraphResponse:"
                            + response);
                    handleResponse(response, shareListener);

                }

            });
            request.executeAsync();

        } else {
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
            if (shareListener != null) {
                shareListener.onShareException(new FacebookException("Please Login With Facebook"));
            }
        }
    }

    /**
     * Success when the Graph answers the post, otherwise the Graph's error message as a
     * FacebookException.
     */
    private static void handleResponse(GraphResponse response, ShareListener shareListener) {
        if (shareListener == null) {
            return;
        }
        if (response == null) {
            shareListener.onShareException(new FacebookException("No response from Facebook"));
            return;
        }
        FacebookRequestError error = response.getError();
        if (error != null) {
            shareListener.onShareException(new FacebookException(error.getErrorMessage()));
        } else {
            shareListener.onShareSuccess();
        }
    }
}
