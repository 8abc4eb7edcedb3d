/*
 * Receives push messages and passes the service and data map to SendNotifications.sendNotification
 * for those that carry data pairs; other messages are only logged. Two private builders post
 * notifications that open AppActivity when tapped. One takes a plain title and body. The other
 * takes a JSON string with TITLE, MSG and BMSG keys and an optional ACTION key.
 */
package com.nortalor.rebus.piclex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/*
        Handle the messages received from FCM
 */
public class FCMService extends FirebaseMessagingService {
    /**
     * A fixed id, so each JSON-based notification replaces the previous one that is still shown.
     */
    private static final int notifyID = 9001;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("***", "called From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.

        Log.d("NOTIFICATION DISPLAYED", "onMessageReceived:");
        // The null and size checks skip messages that carry only a notification payload or nothing
        // at all.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            SendNotifications.sendNotification(this,remoteMessage.getData());

        }
    }
    private void sendNotification(String title,String body) {
        Intent intent = new Intent(this, AppActivity.class);
        // Removes activities above an existing AppActivity when it is launched from the
        // notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 means each new plain notification replaces the last one posted with id 0.
        notificationManager.notify(0, notificationBuilder.build());
    }
    private void sendBigNotification(String msg) {
        try {
            JSONObject ob = new JSONObject(msg);

            // getString throws when TITLE, MSG or BMSG is missing, which lands in the catch and
            // posts nothing. Only ACTION is optional.
            String title = ob.getString("TITLE");
            String message = ob.getString("MSG");
            String big_text = ob.getString("BMSG");
            boolean isAction = ob.has("ACTION");
            String action_name = "";
            if (isAction)
                action_name = ob.getString("ACTION");
            boolean isBigNotification = false;


            // A non-empty BMSG switches the notification to the expandable big-text style.
            if (big_text != null && big_text.length() > 0)
                isBigNotification = true;

            // Intent to launch, when notification message is tapped
            Intent resultIntent = new Intent(this, AppActivity.class);

            // SINGLE_TOP reuses AppActivity when it is already on top, and it then receives the
            // extras through onNewIntent. The raw JSON travels as "msg", and ACTION, when present,
            // travels as its own extra.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("msg", msg);
            if (isAction) {
                Bundle bundle = new Bundle();
                bundle.putString("ACTION", action_name);
                resultIntent.putExtras(bundle);
            }


            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(this, 0, resultIntent,
                            PendingIntent.FLAG_ONE_SHOT);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mNotifyBuilder;

            mNotifyBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                     .setSmallIcon(R.mipmap.ic_launcher);


            if (isBigNotification) {
                mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(big_text));
            }

            // Set pending intent
            mNotifyBuilder.setContentIntent(resultPendingIntent);

            // Set Sound and Light
            int defaults = 0;

            // Lights and sound come from the system defaults; vibration is not requested.
            defaults = defaults | Notification.DEFAULT_LIGHTS;

            defaults = defaults | Notification.DEFAULT_SOUND;

            mNotifyBuilder.setDefaults(defaults);
            // Set autocancel
            mNotifyBuilder.setAutoCancel(true);
            // Post a notification
            mNotificationManager.notify(notifyID, mNotifyBuilder.build());

        } catch (JSONException e) {
        } catch (Exception e) {
        }
    }
}
