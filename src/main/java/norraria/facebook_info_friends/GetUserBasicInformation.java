/*
 * Fetches the logged-in Facebook user's profile fields from the Graph API and reports them to a
 * GetUserInfoListener. getUserBasicInfo stores the listener in a field, then issues an
 * asynchronous GET. The completion callback hands the response to handleResponse, which calls
 * onSuccess with the JSON body, or onFail when the response or its body is null.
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
import norraria.listeners.GetUserInfoListener;

import org.json.JSONObject;

public class GetUserBasicInformation {

    Context context;

    public GetUserBasicInformation(Context context) {

        this.context = context;
    }

    /**
     * Holds only the latest listener. A second call before the first request completes replaces
     * it, so both results reach the newer listener.
     */
    GetUserInfoListener getBasicInfoListener;

    public void getUserBasicInfo(GetUserInfoListener getBasicInfoListener) {

        this.getBasicInfoListener = getBasicInfoListener;
        final AccessToken acessToken = AccessToken.getCurrentAccessToken();

        // Without a current token only a toast is shown, and the listener is never called.
        if (acessToken != null) {
            GraphRequest request = new GraphRequest(acessToken, "/" + acessToken.getUserId());
            request.setHttpMethod(HttpMethod.GET);
            Bundle bundle = new Bundle();
            bundle.putString("access_token", acessToken.getToken());

            bundle.putString("fields",
                    "id,email,name,picture,gender,friends,first_name,last_name");
            request.setParameters(bundle);
            request.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                    FacebookHandler.showLogs("onCompleted GraphResponse:"
                            + response);
                    handleResponse(response);

                }

            });
            // Returns at once; the result arrives later through onCompleted.
            request.executeAsync();

        } else {
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no listener set, the result is dropped without notice.
     */
    private void handleResponse(GraphResponse response) {
        if (response != null) {
            JSONObject jObject = response.getJSONObject();
            if (jObject != null) {
                if (this.getBasicInfoListener != null) {
                    getBasicInfoListener.onSuccess(jObject);
                }
            } else {
                if (this.getBasicInfoListener != null) {
                    getBasicInfoListener.onFail();
                }
            }

        } else {
            if (this.getBasicInfoListener != null) {
                getBasicInfoListener.onFail();
            }
        }

    }
}
