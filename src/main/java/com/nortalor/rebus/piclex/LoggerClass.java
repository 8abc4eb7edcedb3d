/*
 * Sends analytics events to a URL the caller supplies. logEvent builds a JSON body with header,
 * user and data sections. makeRequest serializes that body, pairs the text with its SHA-1 hex
 * digest, and hands the pair to RequestData as a gzip-compressed POST. Responses and errors are
 * only logged. Exceptions are caught and printed, so a call to logEvent does not throw an
 * exception back to its caller.
 */
package com.nortalor.rebus.piclex;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.security.MessageDigest;

import org.json.JSONObject;

public class LoggerClass {

    public static void logEvent(Context context, int uniqueId, String callName, String url, String userType, String eventName, String prop1, String prop2,
                                String prop3, String prop4) {

        // With a null context the event is skipped silently; nothing is built, sent or queued.
        if (context != null) {
            try {

                // The keys are written as literals here, and they match the names held in
                // Request.Header, Request.User and Request.Data, so a key rename has to change
                // both places.
                com.google.gson.JsonObject req = new com.google.gson.JsonObject();

                // header
                com.google.gson.JsonObject header = new com.google.gson.JsonObject();
                header.addProperty("versionName", CommonUtils.getAppVersion());
                header.addProperty("callName", callName);
                // callType is fixed at 0 for every event sent through this method.
                header.addProperty("callType", 0);

                req.add("header", header);

                com.google.gson.JsonObject userData = new com.google.gson.JsonObject();
                userData.addProperty("uniqueId", uniqueId);
                userData.addProperty("type", userType);

                req.add("user", userData);

                JsonObject data = new JsonObject();
                data.addProperty("eId", eventName);
                data.addProperty("appNm", "piclex");
                data.addProperty("property1", prop1);
                data.addProperty("property2", prop2);
                data.addProperty("property3", prop3);
                data.addProperty("property4", prop4);
                data.addProperty("country", CommonUtils.getUserCountryName());
                req.add("data", data);

                Response.Listener<JSONObject> successCallback =
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("TAG", "response: " + response);
                            }
                        };
                Response.ErrorListener failCallback = new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("TAG", "Error: " + error.getMessage());
                    }
                };

                // eventName also serves as the Volley request tag, so all requests for the same
                // event share one tag.
                makeRequest(successCallback, failCallback, context, req, eventName,url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void makeRequest(final com.android.volley.Response.Listener<JSONObject> successCallback,
                                    final com.android.volley.Response.ErrorListener failCallback, final Context context,
                                    JsonObject requestJson, String tag,String url) {

        try {
            // The RequestData constructor presets the JSON and gzip headers; the fields below then
            // set the URL, the payload and the POST method.
            RequestData requestData = new RequestData(context);
            requestData.shouldCache = false;
            requestData.requestUrl = url;
            // The digest is taken over this exact string, which is also the value stored in json,
            // so the two always describe the same text.
            String requestJsonString = new Gson().toJson(requestJson);
            MsdWithRequestObject msdWithRequestObject = new MsdWithRequestObject();
            msdWithRequestObject.setJson(requestJsonString);
            msdWithRequestObject.setMsd(applyCheckSum(requestJsonString));

            // Gson names the envelope's fields after MsdWithRequestObject's fields, giving an
            // object with a json string holding the escaped request text and an msd string holding
            // its hex digest.
            requestData.dataInString = new Gson().toJson(msdWithRequestObject);

            requestData.requestType = com.android.volley.Request.Method.POST;
            requestData.makeRequestForJsonObjResponse(context, tag, successCallback, failCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hex-encodes the SHA-1 digest of the string's bytes; the 20-byte digest becomes 40 lowercase
     * hex characters.
     */
    private static String applyCheckSum(String requestJson) {

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] bytes = requestJson.getBytes();
        md.update(bytes, 0, bytes.length);
        byte[] md_bytes = md.digest();
        StringBuffer sb = new StringBuffer("");


        for (int i = 0; i < md_bytes.length; i++) {

            // Adding 256 forces a three-digit hex value, and substring(1) drops its leading 1,
            // which leaves a zero-padded pair. For example, byte 0x0a gives 10+256=266, which is
            // "10a" in hex and becomes "0a".
            sb.append(Integer.toString((md_bytes[i] & 0xff) + 256, 16).substring(1));
        }


        return sb.toString();
    }
}
