/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager: login and the dialogs register a callback
 * under their own request code; the activity result of their screen, forwarded to onActivityResult,
 * becomes that callback's call. Result convention (see standin.FacebookScreens): an "error" extra in the
 * data -> onError(FacebookException(its text)); RESULT_CANCELED -> onCancel; RESULT_OK -> onSuccess with
 * what the screen returned; any other result code -> onError.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import standin.FacebookScreens;

public class CallbackManager {
    private static final String TAG = "CallbackManager";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** What a login or dialog registers: reads its result out of a successful answer. */
    public abstract static class ScreenCallback<RESULT> {
        private final FacebookCallback<RESULT> callback;

        protected ScreenCallback(FacebookCallback<RESULT> callback) {
            this.callback = callback;
        }

        /** The result a RESULT_OK answer carries; throws FacebookException when it carries none. */
        protected abstract RESULT success(Intent data);

        final void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(FacebookScreens.EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK) {
                RESULT result;
                try {
                    result = success(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            } else {
                callback.onError(new FacebookException("Unexpected result code " + resultCode));
            }
        }
    }

    private final Map<Integer, ScreenCallback<?>> callbacks = new HashMap<Integer, ScreenCallback<?>>();

    /** A later registration under the same request code replaces the earlier one. */
    public void registerCallback(int requestCode, ScreenCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ScreenCallback<?> callback = callbacks.get(requestCode);
        Log.i(TAG, "onActivityResult request " + requestCode + " result " + resultCode + " data "
                + (data == null ? null : data.getExtras()) + (callback == null ? " (no callback)" : ""));
        if (callback == null) {
            return false;
        }
        callback.deliver(resultCode, data);
        return true;
    }
}
