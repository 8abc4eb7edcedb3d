/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: the Graph's answer to one request, either
 * its JSON object or, when the answer is {"error":{...}}, a FacebookRequestError.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject body) {
        JSONObject errorJson = body == null ? null : body.optJSONObject("error");
        if (body == null) {
            this.jsonObject = null;
            this.error = new FacebookRequestError(-1, "FacebookException", "No answer from the Graph");
        } else if (errorJson != null) {
            this.jsonObject = null;
            this.error = new FacebookRequestError(errorJson.optInt("code", -1),
                    errorJson.optString("type", null), errorJson.optString("message", null));
        } else {
            this.jsonObject = body;
            this.error = null;
        }
    }

    public final JSONObject getJSONObject() {
        return jsonObject;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
