/*
 * Robolectric tests drive the app's notification paths end to end. Each test delivers an FCM data
 * message through push, or fires the scheduled alarm through fireAlarm. It then waits for the
 * posting threads to end and reads the active notifications back from the NotificationManager.
 * RemoteViews are inflated with show so that text and picture can compare labels, and centre
 * pixels against the served images or drawable resources. passDay shifts every yyyyMMdd date kept
 * in the "com.piclex" preferences back a day, so daily gates and day counts can be exercised
 * without moving the clock.
 */
package com.nortalor.rebus.piclex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.GameHost;
import standin.GameServers;

/** Jobs 33-36: push messages, the token refresh, the daily notifications and the invite-friends one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    /**
     * Both services are fetched once per test in setUp; their Robolectric shadows expose what was
     * posted and what was scheduled.
     */
    private NotificationManager nm;
    private AlarmManager am;

    @Before
    public void setUp() {
        GameHost.prepare();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void pushMessageShowsItsPayloadAndTappingOpensTheGameWithIt() throws Exception {
        // The type 5 message carries every field; the returned map is compared key by key with the
        // extras of the activity the tap starts.
        Map<String, String> payload = push("notication_type", "5", "text", "Small", "big_text", "Big",
                "button_text", "GO", "big_button_text", "GO NOW", "url", "https://example.org/x",
                "image_url", GameServers.imageUrl("small5"), "big_image_url", GameServers.imageUrl("big5"));
        // The notification id equals the notication_type value, so a type 5 message is posted
        // under id 5.
        assertEquals(Arrays.asList(5), ids());

        Notification n = nm.getActiveNotifications()[0].getNotification();
        // The title is the app_name string, not a payload field.
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        View small = show(n.contentView);
        View big = show(n.bigContentView);
        assertEquals("Small", text(small, R.id.smallText_notification));
        assertEquals("GO", text(small, R.id.smallButton_notification));
        assertEquals("Big", text(big, R.id.bigText_notification));
        assertEquals("GO NOW", text(big, R.id.bigButton_notification));
        // Pictures match when the centre pixel of the shown bitmap equals the centre pixel of the
        // same URL's image fetched directly.
        assertEquals(colour("small5"), centre(picture(small, R.id.smallImage_notification)));
        assertEquals(colour("big5"), centre(picture(big, R.id.bigImage_notification)));

        // Sending the content intent must start AppActivity with each payload entry copied as a
        // string extra.
        n.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        for (Map.Entry<String, String> e : payload.entrySet()) {
            assertEquals(e.getValue(), started.getStringExtra(e.getKey()));
        }

        // Without pictures in the message, the layout's placeholders show.
        nm.cancelAll();
        // cancelAll first, so id 5 is read from this minimal message and not from the earlier one.
        push("notication_type", "5", "text", "Small");
        n = notification(5);
        assertEquals(drawable(R.drawable.notification_small_placeholder),
                centre(picture(show(n.contentView), R.id.smallImage_notification)));
        assertEquals(drawable(R.drawable.notification_big_placeholder),
                centre(picture(show(n.bigContentView), R.id.bigImage_notification)));
    }

    @Test
    public void typesFallBackToTheirDefaultsAndFriendTypesWaitForAPlayer() throws Exception {
        // Types 4 and 2 post nothing here, because setHasBecomePlayer has not yet been set true;
        // type 3 with blank text still posts.
        push("notication_type", "4", "text", "joined");
        push("notication_type", "2", "text", "invite");
        push("notication_type", "1");
        push("notication_type", "3", "text", " ", "button_text", "");
        assertEquals(Arrays.asList(1, 3), ids());

        View small = show(notification(1).contentView);
        View big = show(notification(1).bigContentView);
        // The small text is one of the reminder variants, and its index picks the big text, so
        // both views must use the same variant.
        int variant = Arrays.asList(SendNotifications.defaultSmallTextForReminder).indexOf(text(small, R.id.smallText_notification));
        assertTrue(variant >= 0);
        assertEquals(SendNotifications.defaultBigTextForReminder[variant], text(big, R.id.bigText_notification));
        // Absent texts fall back to PLAY and PLAY NOW, and absent pictures fall back to brain_evil
        // for type 1.
        assertEquals("PLAY", text(small, R.id.smallButton_notification));
        assertEquals("PLAY NOW", text(big, R.id.bigButton_notification));
        assertEquals(drawable(R.drawable.brain_evil), centre(picture(small, R.id.smallImage_notification)));
        assertEquals(drawable(R.drawable.brain_evil), centre(picture(big, R.id.bigImage_notification)));

        small = show(notification(3).contentView);
        big = show(notification(3).bigContentView);
        variant = Arrays.asList(SendNotifications.defaultSmallTextForComeBack).indexOf(text(small, R.id.smallText_notification));
        assertTrue(variant >= 0);
        assertEquals(SendNotifications.defaultBigTextForComeBack[variant], text(big, R.id.bigText_notification));
        assertEquals("PLAY", text(small, R.id.smallButton_notification));
        // Type 3 falls back to brain_laugh, even though its message gave an empty button_text.
        assertEquals(drawable(R.drawable.brain_laugh), centre(picture(big, R.id.bigImage_notification)));

        // Once a player, type 4 posts, and notifications 1 and 3 stay active beside it.
        NotificationAlarmReceiver.setHasBecomePlayer(true);
        push("notication_type", "4", "image_url", GameServers.imageUrl("friend"), "big_image_url", GameServers.imageUrl("friendBig"));
        assertEquals(Arrays.asList(1, 3, 4), ids());
        small = show(notification(4).contentView);
        big = show(notification(4).bigContentView);
        // Type 4 uses these fixed texts when the message gives none.
        assertEquals("I have started playing Piclex Evilylogical.", text(small, R.id.smallText_notification));
        assertEquals("Thanks for inviting me to Piclex Evilylogical. Let’s play!", text(big, R.id.bigText_notification));
        // Cropped round: the served pictures are opaque squares, the shown ones have clear corners.
        // (Robolectric's graphics here do not paint canvas drawing, so the inside is not compared.)
        for (Bitmap round : new Bitmap[]{picture(small, R.id.smallImage_notification), picture(big, R.id.bigImage_notification)}) {
            assertEquals(64, round.getWidth());
            // Shifting the ARGB int right by 24 leaves the alpha byte, and zero means the corner
            // pixel is fully transparent.
            assertEquals(0, round.getPixel(0, 0) >>> 24);
        }
    }

    @Test
    public void priorityMessagesAreGatedPerDay() throws Exception {
        NotificationAlarmReceiver.setHasBecomePlayer(true);
        // Traced: on the first day priority type 1 posts, and both later messages are held back.
        push("notication_type", "1", "priority_flag", "1");
        push("notication_type", "3", "priority_flag", "1");
        push("notication_type", "5", "priority_flag", "0");
        assertEquals(Arrays.asList(1), ids());

        // passDay makes every stored date yesterday, which reopens the daily gates; cancelAll
        // clears the ids left over from day one.
        passDay();
        nm.cancelAll();
        push("notication_type", "5", "priority_flag", "0");
        push("notication_type", "3", "priority_flag", "0");
        push("notication_type", "1", "priority_flag", "1");
        push("notication_type", "3", "priority_flag", "1");
        push("notication_type", "4");
        // The next day type 5 posts, the second non-priority message (type 3) does not, priority
        // type 1 posts, the second priority one does not, and unflagged type 4 posts.
        assertEquals(Arrays.asList(1, 4, 5), ids());
    }

    @Test
    public void tokenRefreshHandsTheTokenToNative() {
        // The game is launched so that GameHost records calls into native code.
        GameHost.launch();
        Robolectric.buildService(FCMInstanceIDService.class).create().get().onTokenRefresh();

        List<String[]> calls = GameHost.nativeCalls("FCMInstanceIDService.setFcmToken");
        assertEquals(1, calls.size());
        // Exactly one setFcmToken call is made, and its first argument is the current Firebase
        // token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), calls.get(0)[0]);
    }

    @Test
    public void dailyAlarmCountsTheDaysSinceTheStartAndRearms() throws Exception {
        GameHost.launch();
        NotificationAlarmReceiver.setHasBecomePlayer(true);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Using hour+1 mod 24 keeps the value in 0..23, so at 23:xx the alarm is set for 0.
        NotificationAlarmReceiver.setAlarmFromCocos((hour + 1) % 24);
        assertAlarmAtNext((hour + 1) % 24);
        // The current hour's start has already passed, so the alarm lands on the same hour
        // tomorrow; only one alarm remains, so the second call replaced the first.
        NotificationAlarmReceiver.setAlarmFromCocos(hour);
        assertAlarmAtNext(hour);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        int kept = (hour + 5) % 24;
        // The stored hour is only asserted after the next fire re-arms with it.
        NotificationAlarmReceiver.setTimeForDailyNotification(kept);

        fireAlarm();
        // Firing on the starting day posts nothing.
        assertEquals(Collections.emptyList(), ids());
        assertAlarmAtNext(kept);

        // expected[day-1] is the id posted on that day, with 0 meaning none. For example, day 7
        // posts the invite-friends notification 2, and days 13 to 15 post 3.
        int[] expected = {1, 1, 1, 0, 0, 0, 2, 0, 2, 0, 0, 0, 3, 3, 3, 0};
        for (int day = 1; day <= expected.length; day++) {
            passDay();
            nm.cancelAll();
            // On day 8 notifications are switched off, and its expected value is 0; the alarm is
            // still re-armed.
            NotificationAlarmReceiver.setNotificationStatus(day != 8);
            fireAlarm();
            List<Integer> want = expected[day - 1] == 0 ? Collections.emptyList() : Arrays.asList(expected[day - 1]);
            assertEquals("day " + day, want, ids());
            assertAlarmAtNext(kept);
            if (day == 7) {
                // The tap's saved intent carries the invite action in its "actions" extra.
                Intent tap = shadowOf(notification(2).contentIntent).getSavedIntent();
                assertEquals(MyConstants.SHOW_INVITE_FRIENDS, tap.getStringExtra("actions"));
            }
        }
    }

    @Test
    public void inviteFriendsShowsFriendsPicturesAndTappingAsksTheGameToInvite() throws Exception {
        NotificationAlarmReceiver.setHasBecomePlayer(true);
        // Two invitable friends and three Facebook friends are given, as comma-separated picture
        // URLs.
        NotificationAlarmReceiver.setInvitableFriendsList(GameServers.imageUrl("inv1") + "," + GameServers.imageUrl("inv2"));
        NotificationAlarmReceiver.setFbFriendsList(GameServers.imageUrl("fb1") + "," + GameServers.imageUrl("fb2") + "," + GameServers.imageUrl("fb3"));
        push("notication_type", "2", "actions", MyConstants.SHOW_INVITE_FRIENDS);
        assertEquals(Arrays.asList(2), ids());

        Notification n = notification(2);
        View small = show(n.contentView);
        View big = show(n.bigContentView);
        // The four slots hold both invitable friends, then the first two Facebook friends; fb3 is
        // left out. Sets are compared, so slot order is not checked.
        assertEquals(colours("inv1", "inv2", "fb1", "fb2"), friends(big));
        // The small picture repeats the first friend slot.
        assertEquals(centre(picture(big, R.id.friend_1)), centre(picture(small, R.id.smallImage_notification)));
        assertEquals(SendNotifications.defaultSmallTextForInviteFriends[0], text(small, R.id.smallText_notification));
        assertEquals("INVITE", text(small, R.id.smallButton_notification));
        assertEquals(SendNotifications.defaultBigTextForInviteFriends[0], text(big, R.id.bigText_notification));
        assertEquals("INVITE FRIENDS", text(big, R.id.bigButton_notification));

        n.contentIntent.send();
        // Launching the game with the tapped intent makes AppActivity report the invite action as
        // its notification type.
        GameHost.launch(shadowOf(app).getNextStartedActivity());
        assertEquals(MyConstants.SHOW_INVITE_FRIENDS, AppActivity.getNotificationType());

        nm.cancelAll();
        // With no invitable friends, the three Facebook friends fill three slots and friend_4
        // shows friend_placeholder.
        NotificationAlarmReceiver.setInvitableFriendsList("");
        push("notication_type", "2");
        assertEquals(Arrays.asList(2), ids());
        big = show(notification(2).bigContentView);
        int placeholder = drawable(R.drawable.friend_placeholder);
        assertEquals(placeholder, centre(picture(big, R.id.friend_4)));
        Set<Integer> shown = colours("fb1", "fb2", "fb3");
        shown.add(placeholder);
        assertEquals(shown, friends(big));

        nm.cancelAll();
        // When the message gives image_url, the small picture is that image, and every filled
        // friend slot shows only the placeholder, even though the Facebook list is still set.
        push("notication_type", "2", "image_url", GameServers.imageUrl("given"));
        assertEquals(Arrays.asList(2), ids());
        assertEquals(colour("given"), centre(picture(show(notification(2).contentView), R.id.smallImage_notification)));
        assertEquals(Collections.singleton(placeholder), friends(show(notification(2).bigContentView)));
    }

    /** FCM delivers a data message: the app's FCMService is started and handed the message. */
    private Map<String, String> push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments alternate key, value; an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        RemoteMessage message = builder.build();
        // Threads are snapshotted before delivery so that only threads started by the service are
        // awaited.
        Set<Thread> before = threads();
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(message);
        awaitThreadsStartedSince(before);
        // The TreeMap holds the same entries, ordered by key.
        return new TreeMap<>(message.getData());
    }

    /**
     * The alarm goes off: the system hands its broadcast to a new instance of the manifest's receiver
     * (done here, as Robolectric is given no manifest to register receivers from).
     */
    private void fireAlarm() {
        // getNextScheduledAlarm removes the alarm from the shadow's list, so a later
        // assertAlarmAtNext only passes if the receiver re-armed.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        Set<Thread> before = threads();
        // The receiver gets the intent saved in the alarm's PendingIntent.
        new NotificationAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        awaitThreadsStartedSince(before);
    }

    private static Set<Thread> threads() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /**
     * SendNotifications builds and posts on a thread of its own: wait until the threads started
     * since then end (not the stand-in server's daemon workers, which idle on).
     */
    private static void awaitThreadsStartedSince(Set<Thread> before) {
        Set<Thread> started = threads();
        started.removeAll(before);
        // Pre-existing and daemon threads are dropped, so only the new non-daemon threads are
        // waited on.
        started.removeIf(Thread::isDaemon);
        // The assertion fails if runUntil reports that the threads did not all end.
        assertTrue(GameHost.runUntil(() -> started.stream().noneMatch(Thread::isAlive)));
    }

    /** A day passes: every date the app kept (yyyyMMdd) moves a day into the past. */
    private void passDay() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        SharedPreferences prefs = app.getSharedPreferences("com.piclex", 0);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // Only string values of exactly eight digits are treated as dates; other preferences
            // are left untouched.
            if (e.getValue() instanceof String && ((String) e.getValue()).matches("\\d{8}")) {
                Calendar day = Calendar.getInstance();
                day.setTime(format.parse((String) e.getValue()));
                // Calendar rolls across month and year, so a first-of-month value becomes the last
                // day of the month before.
                day.add(Calendar.DAY_OF_YEAR, -1);
                editor.putString(e.getKey(), format.format(day.getTime()));
            }
        }
        // commit writes synchronously, so the next push or alarm reads the shifted dates.
        editor.commit();
    }

    private void assertAlarmAtNext(int hour) {
        // peek leaves the alarm scheduled for fireAlarm.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        Calendar at = Calendar.getInstance();
        long now = at.getTimeInMillis();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        // All three fields are non-negative, so a zero sum means the trigger falls exactly on the
        // hour.
        assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.SECOND) + at.get(Calendar.MILLISECOND));
        // The trigger lies within the next 24 hours, so it is the next occurrence of that hour.
        // For example, asking for 14 at 15:30 gives 14:00 tomorrow.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 24 * 3600 * 1000L);
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            ids.add(n.getId());
        }
        // Sorting makes comparisons independent of posting order.
        Collections.sort(ids);
        return ids;
    }

    private Notification notification(int id) {
        return shadowOf(nm).getNotification(id);
    }

    private View show(RemoteViews views) {
        // apply inflates the RemoteViews against a FrameLayout parent so that their views can be
        // looked up by id.
        return views.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Bitmap picture(View root, int id) {
        Object d = ((ImageView) root.findViewById(id)).getDrawable();
        // An ImageView without a drawable gives null; otherwise its drawable is read as a
        // BitmapDrawable.
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    private static int centre(Bitmap bitmap) {
        // For a 64-pixel square this reads pixel (32, 32).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private Set<Integer> friends(View big) {
        Set<Integer> found = new HashSet<>();
        for (int id : new int[]{R.id.friend_1, R.id.friend_2, R.id.friend_3, R.id.friend_4}) {
            // Empty slots are skipped, so the set only holds the colours of pictures actually
            // shown.
            if (picture(big, id) != null) {
                found.add(centre(picture(big, id)));
            }
        }
        return found;
    }

    private int drawable(int id) {
        // A resource is decoded to a bitmap so that it compares by centre pixel like the shown
        // pictures.
        return centre(BitmapFactory.decodeResource(app.getResources(), id));
    }

    /** The colour of an image as the stand-in server serves it. */
    private static int colour(String name) throws Exception {
        // The image is fetched straight from its URL and the stream is closed by
        // try-with-resources.
        try (InputStream in = new URL(GameServers.imageUrl(name)).openStream()) {
            return centre(BitmapFactory.decodeStream(in));
        }
    }

    private static Set<Integer> colours(String... names) throws Exception {
        Set<Integer> set = new HashSet<>();
        for (String name : names) {
            set.add(colour(name));
        }
        return set;
    }
}
