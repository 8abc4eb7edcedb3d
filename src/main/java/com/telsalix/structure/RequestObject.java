package com.telsalix.structure;

import java.util.HashMap;

/**
 * A request to the shop server, written by Gson as the request body.
 */
public class RequestObject {
    private String callName;
    private String appName;
    private HashMap<String, Object> extra_params;

    public RequestObject(String callName, String appName) {
        this.callName = callName;
        this.appName = appName;
    }

    public void setExtraParams(HashMap<String, Object> extraParams) {
        this.extra_params = extraParams;
    }
}
