package com.telsalix.structure;

import java.util.HashMap;

/**
 * The shop server's answer, read by Gson: an error code (0 is success) and its extra parameters.
 */
public class ResponseObject {
    private int errorCode;
    private HashMap<String, Object> extra_params;

    public int getErrorCode() {
        return errorCode;
    }

    public HashMap<String, Object> getExtra_params() {
        return extra_params;
    }
}
