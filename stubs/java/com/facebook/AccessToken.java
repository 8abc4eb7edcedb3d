/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken: the signed-in user's token, its user id,
 * the app it was issued for and the permissions granted, plus the process-wide current token.
 */
package com.facebook;

import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private static final String TAG = "AccessToken";
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(
                new LinkedHashSet<String>(permissions == null ? Collections.<String>emptySet() : permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        synchronized (AccessToken.class) {
            return currentAccessToken;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        synchronized (AccessToken.class) {
            currentAccessToken = accessToken;
        }
        Log.i(TAG, "current token: " + accessToken);
    }

    public String getToken() {
        return token;
    }

    /** The app the token was issued for; a token made before the SDK knew its app id takes it from the SDK. */
    public String getApplicationId() {
        return applicationId != null ? applicationId : FacebookSdk.getApplicationId();
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken user: " + userId + " app: " + getApplicationId() + " permissions: " + permissions + "}";
    }
}
