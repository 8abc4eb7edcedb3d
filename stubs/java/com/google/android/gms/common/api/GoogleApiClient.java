/*
 * Stand-in for Google Play services' GoogleApiClient: built with its APIs; connect and disconnect
 * are printed (Play services are taken as present, so no connection fails).
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private final List<Api> apis;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    /**
     * Only logs; Play services connects in the background and reports to callbacks.
     */
    public void connect() {
        Log.d(TAG, "connect " + apis);
    }

    public void disconnect() {
        Log.d(TAG, "disconnect " + apis);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignores the activity's lifecycle and the listener, unlike Play services.
         */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            Log.d(TAG, "enableAutoManage " + activity.getClass().getName());
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            Log.d(TAG, "build " + context.getPackageName() + " " + apis);
            return new GoogleApiClient(new ArrayList<Api>(apis));
        }
    }
}
