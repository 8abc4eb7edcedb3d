/*
 * Receives the outcome of a server request: a parsed JSON reply or a Volley error.
 */
package com.nortalor.rebus.piclex;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface Callback {
	public void responseRecieved(JSONObject jObject);
	public void onError(VolleyError err);
}
