/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookCallback: how a login or dialog reports the
 * user's answer (see CallbackManager for how an activity result becomes one of these calls).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
