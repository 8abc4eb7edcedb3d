/*
 * Runs a once-per-day local notification schedule driven by a one-shot alarm. Each firing calls
 * onReceive. When the date differs from the one last stored by changeValueForDailyNotification, it
 * increments a stored day counter, and on days 1–3, 7–9 and 13–15 it sends a reminder,
 * invite-friends or come-back notification, provided notifications are enabled. It then re-arms
 * the alarm for the next occurrence of the stored hour. The counter, the date, the hour, the
 * enabled flag and a few unrelated values all live in the "com.piclex" SharedPreferences.
 */
package com.nortalor.rebus.piclex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_DAILY_NOTIFICATION = "send_daily_notification";
    /**
     * This is the hour used when none is stored; it is read as HOUR_OF_DAY on a 24-hour clock.
     */
    public static final int timeForLocalNotification_defaultValue = 16;
    public static final String notificationStatus = "notificationStatus";
    public static final String timeForLocalNotification = "timeForLocalNotification";
    public static final String hasBecomePlayer = "hasBecomePlayer";
    public static final String fbFriendsList = "fbFriendsList";
    public static final String fbinvitalbeFriendsString = "fbinvitalbeFriendsString";
    /**
     * Holds the context from the most recent broadcast; it stays null until a broadcast arrives in
     * this process.
     */
    static Context mContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("NOTIFICATION", "onReceive");
        mContext = context;
        checkForDailyNotfication(mContext);
    }

    private void checkForDailyNotfication(Context context) {

        int day = getContinounsDayToGame(context);
        // A null date means none has been stored yet. Either null or a different yyyyMMdd string
        // counts as a new day. The date is not written here, so the counter keeps rising on each
        // later firing until changeValueForDailyNotification stores today's date.
        if (getTodayForDailyNotifications(context) == null || (!getTodayForDailyNotifications(context).equalsIgnoreCase(getTodayDateFormat()))) {
            day += 1;
            setContinounsDayToGame(day);
            // For example, after a reset the counter is 0; a firing on a later day makes it 1 and
            // sends a reminder. The seventh such firing makes it 7 and sends invite-friends with
            // SHOW_INVITE_FRIENDS. Days 4–6, 10–12 and from 16 on send nothing.
            if (day == 1 || day == 2 || day == 3) {
                setDailyNotification(context, SendNotifications.REMINDER_NOTIFICATION, null);
            } else if (day == 7 || day == 8 || day == 9) {
                setDailyNotification(context, SendNotifications.INVITE_FRIENDS_NOTIFICATION, MyConstants.SHOW_INVITE_FRIENDS);
            } else if (day == 13 || day == 14 || day == 15) {
                setDailyNotification(context, SendNotifications.COME_BACK_MESSAGE_NOTIFICATION, null);
            }
        }

        Log.d("NOTIFICATION", "checkForDailyNotfication  Day : " + day);

        // The alarm is re-armed on every firing, whether or not a notification went out, because
        // setAlarm schedules only one alarm at a time.
        setAlarm(context, getTimeForDailyNotification(context));
    }

    private void setDailyNotification(Context context, String notificationType, String action) {
        // When notifications are disabled, only the send is skipped; the caller has already
        // advanced and stored the day counter.
        boolean isNotificationOn = getNotificationStatus(context);
        if (isNotificationOn) {
            Map<String, String> data = new HashMap<>();
            data.put("notication_type", notificationType);
            // action is null for the reminder and come-back types; a HashMap accepts null values.
            data.put("actions", action);
            data.put("priority_flag", "1");

            SendNotifications.sendNotification(context, data);
            Log.d("NOTIFICATION", "setDailyNotification  data : " + data);
        } else {
            Log.d("NOTIFICATION", "setDailyNotification false");

        }
    }

    /**
     * Uses the context saved by the last broadcast when there is one, and otherwise the
     * application context from MyApp.
     */
    public static void setAlarmFromCocos(int timeForDailyNotification) {
        if (mContext != null) {
            setAlarm(mContext, timeForDailyNotification);
        } else {
            setAlarm(MyApp.getContext(), timeForDailyNotification);
        }

    }

    public static void setAlarm(Context context, int timeForDailyNotification) {

        Intent intent = new Intent(context, NotificationAlarmReceiver.class);
        intent.setAction(ACTION_DAILY_NOTIFICATION);
        // Each call uses the same component, action and request code 0, so getBroadcast returns
        // the matching PendingIntent and set() replaces any earlier alarm rather than adding a
        // second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, timeForDailyNotification);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // An equal hour counts as already passed. With hour 16, a call at 15:30 fires today at
        // 16:00, while a call at 16:10 or 20:00 fires tomorrow at 16:00.
        if (timeForDailyNotification <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
            cal.add(Calendar.DAY_OF_YEAR, 1);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC rather than RTC_WAKEUP means a sleeping device gets the alarm when it next wakes.
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), sender);
        Log.d("NOTIFICATION", "setAlarm again  time  : " + timeForDailyNotification);

    }


    /**
     * The setters here read MyApp.getContext(), while the getters take a context, so the setters
     * rely on MyApp.onCreate having run.
     */
    public static void setContinounsDayToGame(int day) {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("contDays", day);
        editor.apply();
    }

    public static int getContinounsDayToGame(Context ctx) {
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            // The default of 0 makes the first incremented day 1.
            return preferences.getInt("contDays", 0);
        }

        return 0;
    }


    public static void setTodayForDailyNotifications(String todayDate) {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("todayDateForDailyNotifications", todayDate);
        editor.apply();
    }

    public static String getTodayForDailyNotifications(Context ctx) {
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            return preferences.getString("todayDateForDailyNotifications", null);
        }

        return null;
    }

    /**
     * Uses the device's default time zone, so two calls produce the same string only within the
     * same local calendar day.
     */
    public static String getTodayDateFormat() {
        Date todayDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(todayDate);
    }

    /**
     * Marks today as seen and zeroes the counter, so the next firing on a later day counts as day
     * 1.
     */
    public static void changeValueForDailyNotification() {
        setTodayForDailyNotifications(getTodayDateFormat());
        setContinounsDayToGame(0);
    }

    public static int getTimeForDailyNotification(Context ctx) {

        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);

            // This reads the hour stored by setTimeForDailyNotification, falling back to 16.
            return preferences.getInt(timeForLocalNotification, timeForLocalNotification_defaultValue);

        }

        return timeForLocalNotification_defaultValue;
    }

    /**
     * Stores the alarm hour. The pending alarm keeps its old time until setAlarm runs again.
     */
    public static void setTimeForDailyNotification(int hour) {
        Context ctx = MyApp.getContext();
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(timeForLocalNotification, hour);
            editor.apply();
        }
    }

    public static boolean getNotificationStatus(Context ctx) {
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            // Notifications count as enabled until they are explicitly turned off.
            return preferences.getBoolean(notificationStatus, true);
        }

        return true;
    }

    /**
     * Disabling does not cancel the alarm; firings keep advancing the counter and re-arming, and
     * only the sends are skipped.
     */
    public static void setNotificationStatus(boolean canShow) {
        Context ctx = MyApp.getContext();
        if (ctx != null) {
            Log.d("NOTIFICATION", "setNotificationStatus =  " + canShow);
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(notificationStatus, canShow);
            editor.apply();
        }
    }

    /**
     * This value shares the preferences file, but none of the scheduling logic in this class reads
     * it.
     */
    public static boolean getHasBecomePlayer(Context ctx) {
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            return preferences.getBoolean(hasBecomePlayer, false);
        }

        return false;
    }

    public static void setHasBecomePlayer(boolean isPlayer) {
        Context ctx = MyApp.getContext();
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(hasBecomePlayer, isPlayer);
            editor.apply();
        }
    }

    public static String getFbFriendsList(Context ctx) {
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            // Returns an empty string when nothing is stored or the context is null; the
            // invitable-friends getter below does the same.
            return preferences.getString(fbFriendsList, "");
        }
        return "";
    }

    public static void setFbFriendsList(String fbFriends) {
        Context ctx = MyApp.getContext();
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(fbFriendsList, fbFriends);
            editor.apply();
        }
    }

    public static String getInvitableFriendsList(Context ctx) {
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            return preferences.getString(fbinvitalbeFriendsString, "");
        }
        return "";
    }

    public static void setInvitableFriendsList(String invitalbeFriendsString) {
        Context ctx = MyApp.getContext();
        if (ctx != null) {
            SharedPreferences preferences = ctx.getSharedPreferences("com.piclex", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(fbinvitalbeFriendsString, invitalbeFriendsString);
            editor.apply();
        }
    }


}
