/*
 * Receives a JSON object on success, or a failure that carries no detail.
 */
package norraria.listeners;

import org.json.JSONObject;

public interface GetUserInfoListener {
    void onSuccess(JSONObject jsonObject);
    void onFail();
}
