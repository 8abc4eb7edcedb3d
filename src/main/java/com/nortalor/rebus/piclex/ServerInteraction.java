/*
 * Keeps one process-wide instance that sends JSON request bodies to a server as POST requests and
 * hands each response or error to a caller-supplied callback.
 */
package com.nortalor.rebus.piclex;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ServerInteraction
{
	  /**
	   * Both fields are static. The constructor assigns the context, and
	   * getServiceInteractionObject runs it only while no instance exists, so contexts passed on
	   * later calls are not used.
	   */
	  static ServerInteraction serverInteraction = null;
	  static Context context = null;
	 
	 ServerInteraction(Context appcontext)
	 {
		 context = appcontext;
	 }
	 
	 public static ServerInteraction getServiceInteractionObject(Context context)
	 {
		if(serverInteraction == null)
		{
			serverInteraction = new ServerInteraction(context);
		}
		
		return serverInteraction;
	 }
	 /**
	  * Sends the JSON string as a POST request to the given url and passes the response or error to the callback.
	  */
	 
	public void sendRequestToServer(String requestJson, final String requestCallName, String url, final Callback callback)
	 {
		    // shouldCache is false, so each call reaches the server rather than a cached reply. An
		    // exception thrown while setting up the request is only printed, and then neither
		    // callback method runs.
		    try 
		    {
		    	Log.d("called", "called sendRequestToServer   " + requestJson + "    "+   requestCallName + "   " + url);
		    	
				RequestData requestData = new RequestData(context);
				requestData.shouldCache  = false;
				requestData.requestUrl = url;
				requestData.dataInString = requestJson;
				requestData.requestType = Request.Method.POST;
				
				requestData.makeRequestForJsonObjResponse(context, requestCallName, new Response.Listener<JSONObject>()
                {
            		@Override
					public void onResponse(JSONObject response)
					{
            			callback.responseRecieved(response);
					}
				},
				new Response.ErrorListener() 
				{
                    @Override
                    public void onErrorResponse(VolleyError error) 
                    {
                    	callback.onError(error);
                    }
                });
				
			}
		    catch (Exception e)
			{
				e.printStackTrace();
			}
		 
		 
	 }
	
	
}
