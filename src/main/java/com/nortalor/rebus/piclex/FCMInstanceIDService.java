/*
 * When the messaging token is refreshed, fetches the current token, logs it and passes it to the
 * native setFcmToken implementation.
 */
package com.nortalor.rebus.piclex;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/*
    Handle the registration for FCM
*/

public class FCMInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM_TOCKEN", "called Refreshed token: " + refreshedToken);

        setFcmToken(refreshedToken);
    }

    private static native void setFcmToken(String token);
}
