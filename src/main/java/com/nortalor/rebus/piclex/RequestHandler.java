/*
 * Relays a JSON request to the server and routes the outcome back to native code. A reply arrives
 * through a callback: a non-null JSON object goes to the response path, while a null object or a
 * Volley error goes to the failure path. Both paths post their native call onto the GL thread
 * through the app activity.
 */
package com.nortalor.rebus.piclex;

import android.util.Log;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class RequestHandler {

    public static void sendRequestToServer(String requestJson, String requestCallName, String url ){
        Log.e("called", "called RequestHandler   "+requestJson+"    "+requestCallName+"   "+url);
        // requestCallName passes through unchanged to every outcome, so native code can tell which
        // request a reply or failure belongs to.
        ServerInteraction.getServiceInteractionObject(MyApp.getContext()).sendRequestToServer(requestJson,requestCallName,url, new Callback() {
            @Override
            public void responseRecieved(JSONObject jsonObject) {
                // A null object is handled the same way as a network error.
                if (jsonObject != null){
                    getResponseFromServer(jsonObject.toString(),requestCallName);
                } else {
                    System.out.println("volley getResponseFromServer jsonObject = null");
                    serverIsNotResponseOnCurrentTime(requestCallName);
                }
            }

            @Override
            public void onError(VolleyError error) {
                System.out.println("volley serverIsNotResponseOnCurrentTime error = "+ error.toString());
                serverIsNotResponseOnCurrentTime(requestCallName);
            }
        });
    }

    // Hands the response to the native side on the GL thread.
    public static void getResponseFromServer(final String responseStr, final String requestCallName){
        // AppActivity.activity must already be set when a reply arrives.
        AppActivity.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("volley get response from server =" + responseStr);
                getServerResponseString(responseStr,requestCallName);
            }
        });

    }
    /**
     * Shared by the null-response and error cases, so only the call name reaches native code.
     */
    public static void serverIsNotResponseOnCurrentTime(final String requestCallName){

        System.out.println("call to not response serverIsNotResponseOnCurrentTime requestCallName = " + requestCallName);
        AppActivity.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                serverIsNotResponseOnLimitedTime(requestCallName);
            }
        });
    }


    // Implemented in native code.
    public static native void getServerResponseString(String responseStr, String requestCallName);

    public static native void serverIsNotResponseOnLimitedTime(String requestCallName);

}
