/*
 * Builds and posts the app's custom notifications from a map of string fields, such as a push
 * payload. The public entry point first applies a once-per-day gate kept in shared preferences. It
 * then dispatches on a new thread, by the type field, to one of two builders. Both builders start
 * from a common builder whose tap intent carries every field as an extra. They fill small and
 * expanded RemoteViews with images and text from the map, fall back to built-in defaults for
 * anything missing or blank, and post the result under an id equal to the numeric type.
 */
package com.nortalor.rebus.piclex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SendNotifications {

    /**
     * Type codes are matched case-insensitively against the NOTIFY_TYPE field. Each must parse as
     * an int because it is also the notification id, so a new notification of a type replaces the
     * one already showing for that type.
     */
    public static final String REMINDER_NOTIFICATION = "1";
    public static final String COME_BACK_MESSAGE_NOTIFICATION = "3";
    public static final String INVITE_FRIENDS_NOTIFICATION = "2";
    public static final String FRIEND_HAS_JOINED_NOTIFICATION = "4";
    public static final String GENERIC_NOTIFICATION = "5";
    /**
     * Keys read from the incoming data map; the same keys reach the tap intent as extras because
     * getPendingIntent copies the whole map.
     */
    public final static String NOTIFY_TYPE = "notication_type";
    final public static String SMALL_IMAGE_URL = "image_url";
    final public static String BIG_IMAGE_URL = "big_image_url";
    final public static String TEXT = "text";
    final public static String BIG_TEXT = "big_text";
    final public static String BIG_BUTTON_TEXT = "big_button_text";
    final public static String BUTTON_TEXT = "button_text";
    final public static String ACTION = "actions";
    /**
     * Values of the ACTION field that getDataForIntent recognises; each one pulls a different set
     * of extra keys into its reduced map.
     */
    final public static String OPEN_URL = "OPEN_URL";
    final public static String URL = "url";
    final public static String OPEN_POPUP = "OPEN_POPUP";
    final public static String POPUP_TITLE = "popupTitle";
    final public static String POPUP_MSG = "popupMessage";
    final public static String POPUP_POSITIVE_BUTTON = "positiveButtonText";
    final public static String POPUP_ACTION = "popupAction";
    /**
     * Optional field holding an integer priority, 1 or 0, that selects which daily gate
     * isAlreadyShowAnyNotification applies.
     */
    public final static String priority_flag = "priority_flag";
    /**
     * Default texts, one entry per variant. The four arrays of a type are read with the same
     * variant index, and that index is drawn from the small-text array's length, so all four must
     * keep the same length (three here).
     */
    public static String[] defaultSmallTextForReminder = new String[]{"Playing PicLex helps you lose some " + "calories!", "Suffering from Cherophobia? If not, play PicLex!", "Do you know A shrimp's heart is in it's head!"};
    public static String[] defaultBigTextForReminder = new String[]{"Banging your head against a wall burns 150 calories/hour.", "Cherophobia is the fear of fun. I am sure you'd have fun!", "What's in your head! Play PicLex to check!"};
    public static String[] defaultSmallButtonTextForReminder = new String[]{"PLAY", "PLAY", "PLAY"};
    public static String[] defaultBigButtonTextForReminder = new String[]{"PLAY NOW", "PLAY NOW", "PLAY NOW"};
    public static String[] defaultSmallTextForComeBack = new String[]{"Isn't it boring without me?", "Miss you like idiots miss the point!", "Don't give up on me?"};
    public static String[] defaultBigTextForComeBack = new String[]{"Isn't it boring without me? Admit it, You missed me too! ", "Miss you like idiots miss the point! Come back, lets get to play!", "Don't give up on me? Come back, I miss you!"};
    public static String[] defaultSmallButtonTextForComeBack = new String[]{"PLAY", "PLAY", "PLAY"};
    public static String[] defaultBigButtonTextForComeBack = new String[]{"PLAY NOW", "PLAY NOW", "PLAY NOW"};
    /**
     * inviteFriendsNotification always reads entry 0 of these arrays. Friend-joined notifications
     * draw an index from the small-text array's length, but their own defaults are fixed strings.
     */
    public static String[] defaultSmallTextForInviteFriends = new String[]{"Invite friends and get 100 coins!", "Get 100 coins for each of your friend!"};
    public static String[] defaultBigTextForInviteFriends = new String[]{"PicLex is more fun with friends. Play with them!", "Have many friends? Super-awesome!"};
    public static String[] defaultSmallButtonTextForInviteFriends = new String[]{"INVITE", "INVITE"};
    public static String[] defaultBigButtonTextForInviteFriends = new String[]{"INVITE FRIENDS", "INVITE FRIENDS"};
    /**
     * Shared-preferences file holding the last day each priority was shown.
     */
    public static final String prefName = "com.piclex";


    /**
     * Entry point. When a priority field is present, it must parse as an int (parseInt throws
     * NumberFormatException otherwise), and both a null context and a failed daily gate stop here.
     * Building runs on a new thread because the builders load bitmaps from URIs and post
     * synchronously, so this method returns before anything is posted.
     */
    public static void sendNotification(final Context context, final Map<String, String> data) {
        if (data != null && data.containsKey(NOTIFY_TYPE)) {
            Log.d("NOTIFICATION DISPLAYED", "data:" + data);
        }
        if (data.containsKey(priority_flag)) {
            int priorityFlag = Integer.parseInt(data.get(priority_flag));
            // When the gate passes, it records today's date as a side effect. The day's slot is
            // then used even if the thread later posts nothing, for example for an unknown type or
            // a failed player check.
            if (context == null || isAlreadyShowAnyNotification(context, priorityFlag)) {
                Log.d("NOTIFICATION ", "priorityFlag:" + priorityFlag);
                return;
            }
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Friend-joined and invite-friends notifications also need
                // NotificationAlarmReceiver.getHasBecomePlayer to be true. A missing or
                // unrecognised type matches no branch and nothing is posted.
                String notifyType = data.get(NOTIFY_TYPE);
                Log.d("NOTIFICATION ", "notifyType:" + notifyType);
                if (notifyType != null && notifyType.equalsIgnoreCase(REMINDER_NOTIFICATION)) {
                    sendNotification(context, data, REMINDER_NOTIFICATION);
                } else if (notifyType != null && notifyType.equalsIgnoreCase(COME_BACK_MESSAGE_NOTIFICATION)) {
                    sendNotification(context, data, COME_BACK_MESSAGE_NOTIFICATION);
                } else if (notifyType != null && notifyType.equalsIgnoreCase(FRIEND_HAS_JOINED_NOTIFICATION) && NotificationAlarmReceiver.getHasBecomePlayer(context)) {
                    sendNotification(context, data, FRIEND_HAS_JOINED_NOTIFICATION);
                } else if (notifyType != null && notifyType.equalsIgnoreCase(INVITE_FRIENDS_NOTIFICATION) && NotificationAlarmReceiver.getHasBecomePlayer(context)) {
                    inviteFriendsNotification(context, data, INVITE_FRIENDS_NOTIFICATION);
                } else if (notifyType != null && notifyType.equalsIgnoreCase(GENERIC_NOTIFICATION)) {
                    sendNotification(context, data, GENERIC_NOTIFICATION);
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Returns false (allowed) at most once per day per priority, and records the day when it does.
     * Priority 1 passes if no priority-1 day is stored for today. Priority 0 passes only if
     * neither a priority-0 nor a priority-1 day is stored for today. So a priority-1 shown first
     * blocks all priority-0 requests that day, while a priority-0 shown first still lets one
     * priority-1 through. Any other priority value always returns true.
     */
    public static boolean isAlreadyShowAnyNotification(Context context, int priority) {
        boolean isAlreadyShownNotification;
        Date todayDate = new Date();
        // The day key is the yyyyMMdd string in the device's default time zone, so the gate resets
        // at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String todayFormattedDate = sdf.format(todayDate);
        if (priority == 1 && !todayFormattedDate.equals(getTodayDateForProrityOneNotifications(context))) {
            setTodayDateForProrityOneNotifications(todayFormattedDate, context);
            isAlreadyShownNotification = false;
        } else if (priority == 0 && !(todayFormattedDate.equals(getTodayDateForProrityZeroNotifications(context))) && !(todayFormattedDate.equals(getTodayDateForProrityOneNotifications(context)))) {
            setTodayDateForProrityZeroNotifications(todayFormattedDate, context);
            isAlreadyShownNotification = false;
        } else {
            isAlreadyShownNotification = true;
        }
        return isAlreadyShownNotification;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following read in this process already sees the new day.
     */
    public static void setTodayDateForProrityOneNotifications(String todayDate, Context context) {
        SharedPreferences preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("priorityOneNotificationShow", todayDate);
        editor.apply();
    }

    /**
     * Returns the stored priority-one day, or the default when none has been saved yet.
     */
    public static String getTodayDateForProrityOneNotifications(Context context) {
        SharedPreferences preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preference.getString("priorityOneNotificationShow", "");
    }


    /**
     * Same as the priority-one setter, under its own key, so the two priorities are tracked
     * separately.
     */
    public static void setTodayDateForProrityZeroNotifications(String todayDate, Context context) {
        SharedPreferences preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("priorityZeroNotificationShow", todayDate);
        editor.apply();
    }

    public static String getTodayDateForProrityZeroNotifications(Context context) {
        SharedPreferences preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preference.getString("priorityZeroNotificationShow", "");
    }


    /**
     * A SMALL_IMAGE_URL in the data wins, and then no friend pictures are loaded at all, so the
     * expanded view keeps the layout's own images. Otherwise it collects comma-separated picture
     * URIs. It takes the invitable-friends list first and the Facebook friends list if that is
     * empty. When the invitable list holds fewer than four, Facebook entries are appended until it
     * reaches four.
     */
    private static void inviteFriendsNotification(Context context, Map<String, String> data, String notifyType) {
        Bitmap smallIcon = null;
        ArrayList<String> invitableFriendsUrlList = null;


        if (getImageUrl(data) != null) {
            smallIcon = Helper.loadBitmapFromUri(getImageUrl(data));
        } else {
                String invitableFriendsList = NotificationAlarmReceiver.getInvitableFriendsList(context);
            if (!invitableFriendsList.isEmpty()) {
                invitableFriendsUrlList = new ArrayList<>(Arrays.asList(invitableFriendsList.split(",")));

            }

            if (invitableFriendsUrlList == null) {
                    invitableFriendsList = NotificationAlarmReceiver.getFbFriendsList(context);
                if (!invitableFriendsList.isEmpty()) {
                    invitableFriendsUrlList = new ArrayList<>(Arrays.asList(invitableFriendsList.split(",")));
                }

            } else if ((invitableFriendsUrlList != null) && invitableFriendsUrlList.size() < 4) {
                // Top up the list with Facebook friends until there are four pictures
                String[] fbFriendsUrls = NotificationAlarmReceiver.getFbFriendsList(context).split(",");
                // Example: 2 invitable URIs and 5 Facebook URIs give a list of 4 with the first
                // two Facebook entries appended. With no invitable URIs and 3 Facebook URIs, the
                // fallback branch above takes all 3 and this loop does not run.
                for (int i = 0; i < fbFriendsUrls.length; i++) {
                    if (invitableFriendsUrlList.size() < 4) {
                        invitableFriendsUrlList.add(fbFriendsUrls[i]);
                    } else break;
                }
            }
        }

        if (invitableFriendsUrlList != null) {
            // Shuffling varies which friends appear. The first entry becomes the small image and
            // the first four fill the expanded slots. A list taken whole from Facebook friends can
            // be longer than four; its extra entries are never loaded.
            Collections.shuffle(invitableFriendsUrlList);
        }

        NotificationCompat.Builder b = buildBasicNotif(context, data);
        RemoteViews smallContentView = new RemoteViews(context.getPackageName(), R.layout.small_generic_notification);

        if (smallIcon != null) {
            smallContentView.setImageViewBitmap(R.id.smallImage_notification, smallIcon);
        } else {
            if (invitableFriendsUrlList != null && invitableFriendsUrlList.size() > 0) {
                smallIcon = Helper.loadBitmapFromUri(invitableFriendsUrlList.get(0));
                smallContentView.setImageViewBitmap(R.id.smallImage_notification, smallIcon);
            }
        }
        // getText has already written any TEXT field into the view; the default replaces it only
        // when it is missing or blank. Invite notifications always use variant 0, so their wording
        // never rotates.
        if (getText(data, smallContentView) == null) {
            smallContentView.setTextViewText(R.id.smallText_notification, getDefaultSmallText(notifyType, 0));
        }
        if (getButtonText(data, smallContentView) == null) {
            smallContentView.setTextViewText(R.id.smallButton_notification, getDefaultSmallButtonText(notifyType, 0));
        }
        b.setCustomContentView(smallContentView);

        RemoteViews bigContentView = null;
        // The custom expanded view is only set on API 16 (JELLY_BEAN) and above; older devices get
        // just the small view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {



            bigContentView = new RemoteViews(context.getPackageName(), R.layout.big_generic_notification_for_invite_friends);
            Bitmap profileImage1 = null;
            Bitmap profileImage2 = null;
            Bitmap profileImage3 = null;
            Bitmap profileImage4 = null;
            // Each slot is filled only if its index exists and its bitmap loaded. For example, a
            // list of 2 fills friend_1 and friend_2, and friend_3 and friend_4 keep the layout's
            // images.
            if (invitableFriendsUrlList != null) {
                if (invitableFriendsUrlList.size() > 0) {
                    profileImage1 = Helper.loadBitmapFromUri(invitableFriendsUrlList.get(0));
                }
                if (invitableFriendsUrlList.size() > 1) {
                    profileImage2 = Helper.loadBitmapFromUri(invitableFriendsUrlList.get(1));
                }
                if (invitableFriendsUrlList.size() > 2) {
                    profileImage3 = Helper.loadBitmapFromUri(invitableFriendsUrlList.get(2));
                }
                if (invitableFriendsUrlList.size() > 3) {
                    profileImage4 = Helper.loadBitmapFromUri(invitableFriendsUrlList.get(3));
                }
            }
            if (profileImage1 != null) {
                bigContentView.setImageViewBitmap(R.id.friend_1, profileImage1);
            }
            if (profileImage2 != null) {
                bigContentView.setImageViewBitmap(R.id.friend_2, profileImage2);
            }
            if (profileImage3 != null) {
                bigContentView.setImageViewBitmap(R.id.friend_3, profileImage3);
            }
            if (profileImage4 != null) {
                bigContentView.setImageViewBitmap(R.id.friend_4, profileImage4);
            }
            if (getBigText(data, bigContentView) == null) {
                bigContentView.setTextViewText(R.id.bigText_notification, getDefaultBigText(notifyType, 0));
            }
            if (getBigButtonText(data, bigContentView) == null) {
                bigContentView.setTextViewText(R.id.bigButton_notification, getDefaultBigButtonText(notifyType, 0));
            }
            b.setCustomBigContentView(bigContentView);
        }
        Notification n = b.build();

        // The id is the parsed type, 2 here, so a newer invite notification replaces an earlier
        // one.
        buildAndNotify(context, Integer.parseInt(notifyType), n);
    }

    /**
     * Builds reminder, come-back, friend-joined and generic notifications with the same two
     * layouts. One random variant index is chosen up front and shared by all four default strings,
     * so the small and expanded texts belong to the same variant. For example, with three reminder
     * variants getRandomNo(3) may return 2, and both views use entry 2. Generic notifications keep
     * index 0 and, having no case in the default helpers, get an empty text and the initial button
     * labels.
     */
    private static void sendNotification(final Context context, final Map<String, String> data, String notifyType) {
        int indexOfVariant=0;
        if(notifyType.equalsIgnoreCase(REMINDER_NOTIFICATION)){
            indexOfVariant=getRandomNo(defaultSmallTextForReminder.length);
        }else if(notifyType.equalsIgnoreCase(COME_BACK_MESSAGE_NOTIFICATION)){
            indexOfVariant=getRandomNo(defaultSmallTextForComeBack.length);
        }else if(notifyType.equalsIgnoreCase(FRIEND_HAS_JOINED_NOTIFICATION)){
            // Friend-joined draws from the invite-friends array length, two, giving 0 or 1,
            // although its default strings ignore the index.
            indexOfVariant=getRandomNo(defaultSmallTextForInviteFriends.length);
        }

        Bitmap smallIcon = null;
        if (getImageUrl(data) != null) {
            smallIcon = Helper.loadBitmapFromUri(getImageUrl(data));
        }

        NotificationCompat.Builder b = buildBasicNotif(context, data);
        RemoteViews smallContentView = new RemoteViews(context.getPackageName(), R.layout.small_generic_notification);

        // Friend-joined pictures are cut to a circle. Without a URL, the type's built-in drawable
        // is used; generic notifications have none and keep the layout's image.
        if (smallIcon != null) {
            if(notifyType.equalsIgnoreCase(FRIEND_HAS_JOINED_NOTIFICATION)){
                smallContentView.setImageViewBitmap(R.id.smallImage_notification, getCroppedBitmap(smallIcon));
            }else{
                smallContentView.setImageViewBitmap(R.id.smallImage_notification, smallIcon);
            }
        } else {
            setDefaultSmallImage(smallContentView,notifyType);
        }
        if (getText(data, smallContentView) == null) {
            smallContentView.setTextViewText(R.id.smallText_notification, getDefaultSmallText(notifyType, indexOfVariant));
        }
        if (getButtonText(data, smallContentView) == null) {
            smallContentView.setTextViewText(R.id.smallButton_notification, getDefaultSmallButtonText(notifyType, indexOfVariant));
        }
        b.setCustomContentView(smallContentView);

        RemoteViews bigContentView = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Bitmap bigIcon = null;
            // The expanded image comes from its own BIG_IMAGE_URL field, independent of the small
            // one, and gets the same circle crop and default rules.
            if (getBigImageUrl(data) != null) {
                bigIcon = Helper.loadBitmapFromUri(getBigImageUrl(data));
            }
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.big_generic_notification);
            if (bigIcon != null) {
                if(notifyType.equalsIgnoreCase(FRIEND_HAS_JOINED_NOTIFICATION)){
                    bigContentView.setImageViewBitmap(R.id.bigImage_notification, getCroppedBitmap(bigIcon));
                }else{
                    bigContentView.setImageViewBitmap(R.id.bigImage_notification, bigIcon);
                }
            } else {
                setDefaultBigImage(bigContentView,notifyType);
            }
            if (getBigText(data, bigContentView) == null) {
                bigContentView.setTextViewText(R.id.bigText_notification, getDefaultBigText(notifyType,indexOfVariant));
            }
            if (getBigButtonText(data, bigContentView) == null) {
                bigContentView.setTextViewText(R.id.bigButton_notification, getDefaultBigButtonText(notifyType,indexOfVariant));
            }
            b.setCustomBigContentView(bigContentView);
        }
        Notification n = b.build();

        // The parsed type is the id, so reminders, come-back, friend-joined and generic posts use
        // ids 1, 3, 4 and 5, and each replaces the previous one of its type.
        buildAndNotify(context, Integer.parseInt(notifyType), n);
    }

    /**
     * Common builder: app name as title, auto-cancel so a tap dismisses it, and a tap intent
     * carrying the given map. Callers then replace the visible content with custom RemoteViews.
     */
    public static NotificationCompat.Builder buildBasicNotif(Context context, Map<String, String> intentData) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(getPendingIntent(context, intentData));
    }

    /**
     * Copies every key of the map, unfiltered, into an AppActivity intent as string extras. A null
     * map yields an intent with no extras.
     */
    public static PendingIntent getPendingIntent(final Context context, final Map<String, String> intentData) {
        // The request code is the current time truncated to an int. Each call therefore gets a
        // distinct PendingIntent rather than matching an earlier one that holds stale extras.
        Intent intent = new Intent(context, AppActivity.class);

        if (intentData != null) {
            Set<String> keys = intentData.keySet();
            for (String k : keys) {
                intent.putExtra(k, intentData.get(k));
            }
        }
        /**
         * FLAG_ONE_SHOT lets each pending intent be used only once.
         */
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Posts under notifId; a later call with the same id replaces the notification already shown.
     */
    public static void buildAndNotify(Context context, int notifId, Notification n) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, n);
    }


    /**
     * Builds a reduced map for a tap intent: the type and action always, the URL for OPEN_URL, and
     * for OPEN_POPUP whichever popup title, message, button, action and URL keys are present.
     * Returns null when the data or its ACTION key is missing. Actions are compared
     * case-insensitively, but the stored action keeps its original case.
     */
    private static Map<String, String> getDataForIntent(Map<String, String> data) {
        String action;
        Map<String, String> intentData = null;

        if (data != null && data.containsKey(ACTION)) {
            intentData = new HashMap<>();
            action = data.get(ACTION);

            intentData.put(NOTIFY_TYPE, data.get(NOTIFY_TYPE));

            intentData.put(ACTION, action);

            if (action != null && action.equalsIgnoreCase(OPEN_URL)) {
                intentData.put(URL, data.get(URL));
            }
            if (action != null && action.equalsIgnoreCase(OPEN_POPUP)) {
                if (data.containsKey(POPUP_TITLE)) {
                    intentData.put(POPUP_TITLE, data.get(POPUP_TITLE));
                }
                if (data.containsKey(POPUP_MSG)) {
                    intentData.put(POPUP_MSG, data.get(POPUP_MSG));
                }
                if (data.containsKey(POPUP_POSITIVE_BUTTON)) {
                    intentData.put(POPUP_POSITIVE_BUTTON, data.get(POPUP_POSITIVE_BUTTON));
                }
                if (data.containsKey(POPUP_ACTION)) {
                    intentData.put(POPUP_ACTION, data.get(POPUP_ACTION));
                }
                if (data.containsKey(URL)) {
                    intentData.put(URL, data.get(URL));
                }
            }
        }

        return intentData;
    }

    /**
     * Returns null when the map or the key is missing, and also when the key maps to null.
     */
    private static String getImageUrl(Map<String, String> data) {
        String url = null;

        if (data != null && data.containsKey(SMALL_IMAGE_URL)) {
            url = data.get(SMALL_IMAGE_URL);
        }

        return url;
    }

    /**
     * Same lookup for the expanded image URL.
     */
    private static String getBigImageUrl(Map<String, String> data) {
        String url = null;

        if (data != null && data.containsKey(BIG_IMAGE_URL)) {
            url = data.get(BIG_IMAGE_URL);
        }

        return url;
    }

    /**
     * Writes the TEXT field into the small text view whenever the key exists, even if blank. It
     * returns the value only when it has non-whitespace content. Callers treat null as a cue to
     * use the default, so three spaces are first set, then null is returned, and the default
     * overwrites them.
     */
    private static String getText(Map<String, String> data, RemoteViews contentView) {
        String text = null;

        if (data != null && data.containsKey(TEXT)) {
            contentView.setTextViewText(R.id.smallText_notification, data.get(TEXT));
            if (data.get(TEXT) != null && data.get(TEXT).trim().length() > 0) {
                text = data.get(TEXT);
            }
        }

        return text;
    }

    /**
     * Same contract for BIG_TEXT and the expanded text view.
     */
    private static String getBigText(Map<String, String> data, RemoteViews contentView) {
        String text = null;

        if (data != null && data.containsKey(BIG_TEXT)) {
            contentView.setTextViewText(R.id.bigText_notification, data.get(BIG_TEXT));
            if (data.get(BIG_TEXT) != null && data.get(BIG_TEXT).trim().length() > 0) {
                text = data.get(BIG_TEXT);
            }
        }

        return text;
    }

    /**
     * Same contract for BUTTON_TEXT and the small button.
     */
    private static String getButtonText(Map<String, String> data, RemoteViews contentView) {
        String buttonText = null;

        if (data != null && data.containsKey(BUTTON_TEXT)) {
            contentView.setTextViewText(R.id.smallButton_notification, data.get(BUTTON_TEXT));
            if (data.get(BUTTON_TEXT) != null && data.get(BUTTON_TEXT).trim().length() > 0) {
                buttonText = data.get(BUTTON_TEXT);
            }
        }

        return buttonText;
    }

    /**
     * Same contract for BIG_BUTTON_TEXT and the expanded button.
     */
    private static String getBigButtonText(Map<String, String> data, RemoteViews contentView) {
        String bigButtonText = null;

        if (data != null && data.containsKey(BIG_BUTTON_TEXT)) {
            contentView.setTextViewText(R.id.bigButton_notification, data.get(BIG_BUTTON_TEXT));
            if (data.get(BIG_BUTTON_TEXT) != null && data.get(BIG_BUTTON_TEXT).trim().length() > 0) {
                bigButtonText = data.get(BIG_BUTTON_TEXT);
            }
        }

        return bigButtonText;
    }


    /**
     * Reminders get one drawable, and invite, come-back and friend-joined share another. Any other
     * type, including generic, leaves the view unchanged.
     */
    private static void setDefaultSmallImage(RemoteViews smallContentView,String notifyType){
        if (notifyType != null && notifyType.equalsIgnoreCase(REMINDER_NOTIFICATION)) {
            smallContentView.setImageViewResource(R.id.smallImage_notification, R.drawable.brain_evil);
        } else if (notifyType != null && notifyType.equalsIgnoreCase(INVITE_FRIENDS_NOTIFICATION)) {
            smallContentView.setImageViewResource(R.id.smallImage_notification, R.drawable.brain_laugh);
        } else if (notifyType != null && notifyType.equalsIgnoreCase(COME_BACK_MESSAGE_NOTIFICATION)) {
            smallContentView.setImageViewResource(R.id.smallImage_notification, R.drawable.brain_laugh);
        } else if (notifyType != null && notifyType.equalsIgnoreCase(FRIEND_HAS_JOINED_NOTIFICATION)) {
            smallContentView.setImageViewResource(R.id.smallImage_notification, R.drawable.brain_laugh);
        }
    }
    /**
     * Same type-to-drawable mapping for the expanded image view.
     */
    private static void setDefaultBigImage(RemoteViews bigContentView,String notifyType){
        if (notifyType != null && notifyType.equalsIgnoreCase(REMINDER_NOTIFICATION)) {
            bigContentView.setImageViewResource(R.id.bigImage_notification, R.drawable.brain_evil);
        } else if (notifyType != null && notifyType.equalsIgnoreCase(INVITE_FRIENDS_NOTIFICATION)) {
            bigContentView.setImageViewResource(R.id.bigImage_notification, R.drawable.brain_laugh);
        } else if (notifyType != null && notifyType.equalsIgnoreCase(COME_BACK_MESSAGE_NOTIFICATION)) {
            bigContentView.setImageViewResource(R.id.bigImage_notification, R.drawable.brain_laugh);
        } else if (notifyType != null && notifyType.equalsIgnoreCase(FRIEND_HAS_JOINED_NOTIFICATION)) {
            bigContentView.setImageViewResource(R.id.bigImage_notification, R.drawable.brain_laugh);
        }
    }
    /**
     * notifyType must not be null, since a switch on a null String throws NullPointerException.
     * randomIndex must lie within the type's array. Friend-joined ignores the index, and unmatched
     * types return the initial empty value.
     */
    private static String getDefaultSmallText(String notifyType, int randomIndex) {
        String s = "";
        switch (notifyType) {
            case REMINDER_NOTIFICATION:
                s = defaultSmallTextForReminder[randomIndex];
                break;
            case COME_BACK_MESSAGE_NOTIFICATION:
                s = defaultSmallTextForComeBack[randomIndex];
                break;
            case INVITE_FRIENDS_NOTIFICATION:
                s = defaultSmallTextForInviteFriends[randomIndex];
                break;
            case FRIEND_HAS_JOINED_NOTIFICATION:
                s = "I have started playing Piclex Evilylogical.";
                break;
        }
        return s;
    }

    /**
     * Same lookup for the small button label; unmatched types keep the initial label.
     */
    private static String getDefaultSmallButtonText(String notifyType, int randomIndex) {
        String s = "PLAY";
        switch (notifyType) {
            case REMINDER_NOTIFICATION:
                s = defaultSmallButtonTextForReminder[randomIndex];
                break;
            case COME_BACK_MESSAGE_NOTIFICATION:
                s = defaultSmallButtonTextForComeBack[randomIndex];
                break;
            case INVITE_FRIENDS_NOTIFICATION:
                s = defaultSmallButtonTextForInviteFriends[randomIndex];
                break;
            case FRIEND_HAS_JOINED_NOTIFICATION:
                s = "PLAY";
                break;
        }
        return s;
    }

    /**
     * Same lookup for the expanded text; unmatched types return the initial empty value.
     */
    private static String getDefaultBigText(String notifyType, int randomIndex) {
        String s = "";
        switch (notifyType) {
            case REMINDER_NOTIFICATION:
                s = defaultBigTextForReminder[randomIndex];
                break;
            case COME_BACK_MESSAGE_NOTIFICATION:
                s = defaultBigTextForComeBack[randomIndex];
                break;
            case INVITE_FRIENDS_NOTIFICATION:
                s = defaultBigTextForInviteFriends[randomIndex];
                break;
            case FRIEND_HAS_JOINED_NOTIFICATION:
                s = "Thanks for inviting me to Piclex Evilylogical. Let’s play!";
                break;
        }
        return s;
    }

    /**
     * Same lookup for the expanded button label; unmatched types keep the initial label.
     */
    private static String getDefaultBigButtonText(String notifyType, int randomIndex) {
        String s = "PLAY NOW";
        switch (notifyType) {
            case REMINDER_NOTIFICATION:
                s = defaultBigButtonTextForReminder[randomIndex];
                break;
            case COME_BACK_MESSAGE_NOTIFICATION:
                s = defaultBigButtonTextForComeBack[randomIndex];
                break;
            case INVITE_FRIENDS_NOTIFICATION:
                s = defaultBigButtonTextForInviteFriends[randomIndex];
                break;
            case FRIEND_HAS_JOINED_NOTIFICATION:
                s = "PLAY NOW";
                break;
        }
        return s;
    }


    /**
     * Returns a uniform value from 0 to size - 1; size must be positive or Random.nextInt throws
     * IllegalArgumentException. Example: size 3 returns 0, 1 or 2.
     */
    public static int getRandomNo(int size) {
        Random random = new Random();
        return random.nextInt(size);
    }

    /**
     * Lower-cases the name and removes all whitespace before lookup, so "Brain Laugh" becomes
     * "brainlaugh". getIdentifier returns 0 when no such drawable exists. -1 comes back only when
     * an exception was caught, such as for a null name.
     */
    public static int getDrawableByName(Context context, final String drawableName) {
        int id = -1;
        try {
            String new_name = drawableName.toLowerCase().replaceAll("\\s+", "");
            id = context.getResources().getIdentifier(new_name, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns a circular copy. It clears a new ARGB_8888 canvas to transparent and paints an
     * opaque circle as a mask. It then draws the source with SRC_IN, so only pixels inside the
     * circle survive and the grey mask colour never shows. The radius comes from the width, so a
     * taller image loses its top and bottom beyond the circle.
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#D3D3D3"));
        // Integer division happens before the float offsets are added. A 100 by 100 bitmap gets
        // centre (50.7, 50.7) and radius 50.1, and a width of 101 still gives centre x 50.7.
        canvas.drawCircle(bmp.getWidth() / 2 + 0.7f,
                bmp.getHeight() / 2 + 0.7f, bmp.getWidth() / 2 + 0.1f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }

}
