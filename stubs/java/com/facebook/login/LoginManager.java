/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager: sign-in starts the Facebook login
 * screen for result (request code FacebookScreens.LOGIN_REQUEST_CODE) asking for the permissions; the
 * screen's answer (user id, token, granted permissions) becomes the current AccessToken and a LoginResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.FacebookScreens;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(FacebookScreens.LOGIN_REQUEST_CODE,
                new CallbackManager.ScreenCallback<LoginResult>(callback) {
                    @Override
                    protected LoginResult success(Intent data) {
                        return loginResultFrom(data);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        for (String permission : permissions) {
            if (isPublishPermission(permission)) {
                throw new FacebookException("Cannot pass a publish permission (" + permission
                        + ") to a request for read authorization");
            }
        }
        logIn(activity, "read", permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        for (String permission : permissions) {
            if (!isPublishPermission(permission)) {
                throw new FacebookException("Cannot pass a read permission (" + permission
                        + ") to a request for publish authorization");
            }
        }
        logIn(activity, "publish", permissions);
    }

    /**
     * Only the current token is cleared here, whereas the SDK's logOut also clears the current
     * Profile.
     */
    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, String loginType, Collection<String> permissions) {
        Log.i(TAG, "logIn " + loginType + " " + permissions);
        Bundle asked = new Bundle();
        asked.putString(FacebookScreens.EXTRA_LOGIN_TYPE, loginType);
        asked.putStringArrayList(FacebookScreens.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        FacebookScreens.open(activity, FacebookScreens.LOGIN_REQUEST_CODE, FacebookScreens.FEATURE_LOGIN, asked);
    }

    private static LoginResult loginResultFrom(Intent data) {
        String token = data == null ? null : data.getStringExtra(FacebookScreens.EXTRA_ACCESS_TOKEN);
        if (token == null) {
            throw new FacebookException("The login screen returned no access token");
        }
        String userId = data.getStringExtra(FacebookScreens.EXTRA_USER_ID);
        List<String> granted = data.getStringArrayListExtra(FacebookScreens.EXTRA_GRANTED_PERMISSIONS);
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId, granted);
        // Declined permissions are only logged here, whereas the SDK's LoginResult also carries
        // the recently granted and declined permission sets.
        Intent asked = FacebookScreens.lastAsked(FacebookScreens.LOGIN_REQUEST_CODE);
        if (asked != null) {
            List<String> declined = new ArrayList<String>(asked.getStringArrayListExtra(FacebookScreens.EXTRA_PERMISSIONS));
            declined.removeAll(accessToken.getPermissions());
            if (!declined.isEmpty()) {
                Log.i(TAG, "declined: " + declined);
            }
        }
        AccessToken.setCurrentAccessToken(accessToken);
        return new LoginResult(accessToken);
    }

    private static boolean isPublishPermission(String permission) {
        // Only the publish and manage prefixes count here, whereas the SDK also treats a few named
        // permissions, such as ads_management, as publish ones.
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
    }
}
