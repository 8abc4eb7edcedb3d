/*
 * Sends shop requests to a single configurable service URL and hands the raw JSON reply back
 * through a Callback. Each public method builds a RequestObject from a call name and the app name,
 * serializes it with Gson, and passes it to makeRequest. makeRequest posts the JSON and routes a
 * reply to responseRecieved and any failure to error.
 */
package com.telsalix.servicehandler;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortalor.rebus.piclex.RequestData;
import com.telsalix.constants.ShopConstants;
import com.telsalix.structure.Callback;
import com.telsalix.structure.RequestObject;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class BswShopServerInteraction {
    /**
     * Static, so it is shared by every instance. A changeUrl call redirects all later requests,
     * including those from instances created earlier.
     */
    static String serviceUrl = "http://203.0.113.10:8080/BswShopSdkService/BswShopServlet";

    Context context = null;

    public BswShopServerInteraction(Context context) {

        this.context = context;
    }

    public static void changeUrl(String url) {
        serviceUrl = url;
    }

    public void getShopDataFromServer(Callback callback, String appName, int configId) {
        ShopConstants.showLogs("appName :" + appName + "configId: " + configId);
        RequestObject request_ob = new RequestObject(ShopConstants.CALLNAME_GET_SHOP_DETAIL, appName);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The numeric config id travels in the extra params under the key configId.
        params.put("configId", configId);
        request_ob.setExtraParams(params);
        makeRequest(callback, context, new Gson().toJson(request_ob));
    }

    public void getShopIds(Callback callback, String appName) {

        RequestObject request_ob = new RequestObject(ShopConstants.CALLNAME_GET_SHOP_IDS, appName);
        makeRequest(callback, context, new Gson().toJson(request_ob));

    }

    private void makeRequest(final Callback callback, final Context context, String requestJson) {
        RequestData requestData = new RequestData(context);
        // Caching is requested for these POST calls; the request's own URL and JSON body are set
        // on the lines that follow.
        requestData.shouldCache = true;
        requestData.requestUrl = serviceUrl;
        requestData.dataInString = requestJson;
        requestData.requestType = Request.Method.POST;

        ShopConstants.showLogs("dataInString :" + requestData.dataInString);
        ShopConstants.showLogs("requestData.requestUrl :" + requestData.requestUrl);

        /*
            * Sending request of shop details and call back interface for
            * result
            */

        Response.Listener<JSONObject> reponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An exception thrown inside the callback's own handler is wrapped in a
                    // VolleyError and passed to error. The same callback can therefore see error
                    // after it has already begun handling a response.
                    callback.responseRecieved(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error(new VolleyError(e));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "" + error);
                callback.error(error);
            }
        };

        requestData.makeRequestForJsonObjResponse(context,
                "json_obj_request", reponseListener, errorListener);

    }

}
