package norraria.listeners;

import org.json.JSONObject;

public interface FbFriendsListener {
    /**
     * Gets the whole Graph answer, for example {"data":[{"id":"1","name":"A"}]}.
     */
    void onSucces(JSONObject jsonObject);
    void onFail();
}
