/*
 * Stand-in for the Google Mobile Ads AdRequest: a plain request built by its Builder.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code a load reports when there is no network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
