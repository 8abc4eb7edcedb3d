/*
 * Stand-in for Firebase's FirebaseInstanceId: the messaging token, generated once per install
 * (from the instance id) and kept in SharedPreferences of the running application.
 */
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String TAG = "FirebaseInstanceId";
    private static final String PREFS = "com.google.android.gms.appid";
    private static final String KEY_TOKEN = "fcm_token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(AppGlobals.getInitialApplication());
    }

    /**
     * Always gives a token at once, made locally; Firebase's getToken can give null while the
     * token is still being fetched.
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] bytes = new byte[105];
                new SecureRandom().nextBytes(bytes);
                token = InstanceID.getInstance(context).getId() + ":APA91b"
                        + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            Log.d(TAG, "getToken " + token);
            return token;
        }
    }
}
