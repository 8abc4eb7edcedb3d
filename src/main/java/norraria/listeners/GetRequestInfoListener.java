package norraria.listeners;

import com.facebook.FacebookRequestError;

import org.json.JSONObject;

public interface GetRequestInfoListener {
    /**
     * Gets the request's sender, the "from" object of the request.
     */
    void onSuccess(JSONObject jsonObject);
    void onFail(FacebookRequestError error);
}
