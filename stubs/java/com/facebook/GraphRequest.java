/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest: one Graph API call. Instead of the network
 * it is answered by the in-memory Graph (standin.FacebookGraph); the answer reaches the Callback on the
 * main looper, as the real SDK delivers it.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import standin.FacebookGraph;

public class GraphRequest {
    private static final String TAG = "GraphRequest";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
    }

    /** A GET of the object or edge at graphPath. */
    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        GraphRequest request = new GraphRequest(accessToken, graphPath);
        request.setCallback(callback);
        return request;
    }

    /** A DELETE of the object with this id. */
    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        GraphRequest request = new GraphRequest(accessToken, id);
        request.setHttpMethod(HttpMethod.DELETE);
        request.setCallback(callback);
        return request;
    }

    public final void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Sends the request; the Graph's answer reaches the callback later, on the main looper. */
    public void executeAsync() {
        final HttpMethod method = httpMethod;
        final String path = graphPath;
        final Bundle params = new Bundle(parameters);
        // An access_token parameter is sent as given; otherwise the request's AccessToken is used.
        String token = params.getString("access_token");
        if (token == null && accessToken != null) {
            token = accessToken.getToken();
        }
        params.remove("access_token");
        final String tokenString = token;
        final Callback target = callback;
        Log.i(TAG, method + " " + path + " " + params.keySet());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject body = FacebookGraph.answer(method.name(), path, params, tokenString);
                GraphResponse response = new GraphResponse(body);
                Log.i(TAG, method + " " + path + " -> " + body);
                if (target != null) {
                    target.onCompleted(response);
                }
            }
        });
    }
}
