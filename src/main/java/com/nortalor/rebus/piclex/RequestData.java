/*
 * Holds the settings for one Volley JSON request: URL, method, caching, tag and a string payload.
 * makeRequestForJsonObjResponse builds a JsonObjectRequest that takes its headers and body from
 * this object, gzips the payload, disables retries and queues the request through VolleySingleton.
 * The anonymous request reads header and dataInString only when Volley asks for them, so set them
 * before the request is sent.
 */
package com.nortalor.rebus.piclex;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class RequestData {
    public String requestUrl = null;
    public boolean shouldCache = false;
    public int requestType = com.android.volley.Request.Method.GET;
    public Map<String, String> data;
    public String dataInString = "";
    private Map<String, String> header;
    public String tag = "";

    public RequestData(Context context) {
        setContentHeader();
    }

    private void setContentHeader() {
        if (header == null)
            header = new HashMap<>();

        // Every request carries these two headers; the caller's payload is compressed in getBody
        // below.
        header.put("Content-Type", "application/json");
        header.put("Content-Encoding", "gzip");
    }

    public void makeRequestForJsonObjResponse(Context context, String jsonRequestTag,
                                              final Response.Listener<JSONObject> successCallback,
                                              final Response.ErrorListener failCallback) {
        tag = jsonRequestTag;

        // Passing null as the JSON body leaves the payload entirely to the getBody override.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(requestType, requestUrl, null, successCallback, failCallback) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns this object's own map, so both headers set in the constructor go out
                // with every request.
                return header;
            }

            // Sends the string payload gzip-compressed; falls back to the default body otherwise
            @Override
            public byte[] getBody() {
                if (dataInString != null && dataInString.length() > 0) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    GZIPOutputStream gos = null;
                    try {
                        gos = new GZIPOutputStream(os);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The payload is encoded in the platform default charset, which is UTF-8
                        // on Android, before compression.
                        gos.write(dataInString.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Closing the GZIP stream writes the trailer, so it must happen before
                        // toByteArray; otherwise the compressed bytes would be incomplete.
                        gos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    byte[] compressed = os.toByteArray();
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return compressed;
                } else {
                    return super.getBody();
                }
            }

        };

        jsonObjReq.setShouldCache(shouldCache);
        // A 6000 ms timeout with 0 retries means a single attempt; with no retries the backoff
        // multiplier has no effect.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(6000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under jsonRequestTag, the same value stored in the tag field
        // above.
        VolleySingleton.getInstance(context).addRequest(jsonObjReq, jsonRequestTag);
    }
}
