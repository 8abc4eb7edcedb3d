package norraria.share;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import norraria.facebookdemo.FacebookHandler;
import norraria.listeners.ShareListener;

/**
 * Posts a video to the user's timeline through the Graph, by the video's url.
 */
public class ShareVideo {

    Context context;

    public ShareVideo(Context context) {

        this.context = context;
    }

    /**
     * Posts the video at videoUrl with its description and title (/me/videos).
     */
    public void shareVideoUrl(String description, String videoUrl, String title, final ShareListener shareListener) {
        final AccessToken acessToken = AccessToken.getCurrentAccessToken();

        if (acessToken != null) {
            GraphRequest request = new GraphRequest(acessToken, "/me/videos");
            request.setHttpMethod(HttpMethod.POST);
            Bundle bundle = new Bundle();
            bundle.putString("access_token", acessToken.getToken());
            bundle.putString("file_url", videoUrl);
            bundle.putString("description", description);
            bundle.putString("title", title);
            request.setParameters(bundle);
            request.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                    FacebookHandler.showLogs("onCompleted GraphResponse:"
                            + response);
                    ShareImageAndLink.handleResponse(response, shareListener);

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
}
