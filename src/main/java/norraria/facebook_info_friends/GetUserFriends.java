/*
 * Fetches the logged-in user's friends from the Graph API asynchronously and hands the raw JSON
 * answer to an FbFriendsListener. It calls onFail instead when there is no access token or the
 * request fails. Both public methods share one request routine that differs only in the graph
 * path. The callback reads the listener from a field, so a second call made before the first
 * answer arrives sends that answer to the second listener.
 */
package norraria.facebook_info_friends;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import norraria.facebookdemo.FacebookHandler;
import norraria.listeners.FbFriendsListener;

import org.json.JSONObject;

public class GetUserFriends {

    /**
     * Used only for the login Toast shown when there is no token.
     */
    Context context;

    public GetUserFriends(Context context) {

        this.context = context;
    }

    FbFriendsListener fbFriendsListener;

    /**
     * The user's friends who also play the game (/me/friends).
     */
    public void getUserFriendList(FbFriendsListener fbFriendsListener) {
        getFriends("/me/friends", fbFriendsListener);
    }

    /**
     * The user's friends who can be invited to the game (/me/invitable_friends).
     */
    public void getAllInvitableFriends(FbFriendsListener fbFriendsListener) {
        getFriends("/me/invitable_friends", fbFriendsListener);
    }

    private void getFriends(String graphPath, FbFriendsListener fbFriendsListener) {

        this.fbFriendsListener = fbFriendsListener;
        // Read on every call. Without a token, no request is made.
        final AccessToken acessToken = AccessToken.getCurrentAccessToken();

        if (acessToken != null) {
            GraphRequest request = new GraphRequest(acessToken, graphPath);
            request.setHttpMethod(HttpMethod.GET);
            Bundle bundle = new Bundle();
            bundle.putString("access_token", acessToken.getToken());
            // Limits each friend entry to id, name and picture.
            bundle.putString("fields", "id,name,picture");
            request.setParameters(bundle);
            request.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                    FacebookHandler.showLogs("onCompleted GraphResponse:"
                            + response);
                    handleResponse(response);

                }

            });
            // Returns at once. handleResponse runs from the callback when the answer arrives.
            request.executeAsync();

        } else {
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
            if (this.fbFriendsListener != null) {
                // Uses the parameter, which at this point is the same object just stored in the
                // field.
                fbFriendsListener.onFail();
            }
        }
    }

    private void handleResponse(GraphResponse response) {
        // An error answer carries no JSON object, so it also ends in onFail.
        JSONObject jObject = response != null && response.getError() == null
                ? response.getJSONObject() : null;
        // The whole response object is passed on unparsed, so the listener must read the friend
        // list from it.
        if (jObject != null) {
            if (this.fbFriendsListener != null) {
                fbFriendsListener.onSucces(jObject);
            }
        } else {
            if (this.fbFriendsListener != null) {
                fbFriendsListener.onFail();
            }
        }
    }
}
