package com.telsalix.structure;

import com.android.volley.VolleyError;

/**
 * Receives the shop server's answer: the response body as text, or the Volley error.
 */
public interface Callback {
    public void responseRecieved(String response) throws Exception;

    public void error(VolleyError error);
}
