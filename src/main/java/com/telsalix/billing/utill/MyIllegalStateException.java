package com.telsalix.billing.utill;

/**
 * Thrown by IabHelper when it is used out of order: before setup has finished, or while another
 * asynchronous billing operation is still running. Checked, so callers must handle it.
 */
public class MyIllegalStateException extends Exception {
    public MyIllegalStateException(String message) {
        super(message);
    }
}
