/*
 * Tests the local notification path: the activity schedules an RTC_WAKEUP alarm per notification
 * id, firing the alarm posts the notification and logs an impression event, and tapping it goes
 * through NotifClickedReceiver, which logs a click and opens the game. Standard and holiday
 * notifications are both covered, including rescheduling, cancelling single or all alarms, and
 * falling back to a default large icon when the holiday image is missing. Fired alarms deliver
 * their work on the main looper, so the tests idle it before asserting.
 */
package com.valdanex.virtualbestfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private UnityPlayerActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startGame() throws Exception {
        GameHost.forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Fires the earliest scheduled alarm, then idles the main looper so the broadcast work it
     * queued has run before the caller asserts.
     */
    private void fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Decodes the notification's large icon and returns its top-left pixel. The default icon is
     * expected to be the #858ecc colour, and a supplied image should show its own colour.
     */
    private int largeIconColor(Notification notification) {
        Bitmap icon = ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap();
        return icon.getPixel(0, 0);
    }

    @Test
    public void standardNotificationIsPostedWhenItsAlarmFires() {
        long now = System.currentTimeMillis();
        // Rescheduled under the same id, the notification takes the new text.
        activity.NotifikacijaStandardna("Stari", 101, 30, 5);
        activity.NotifikacijaStandardna("Tvoj%20ljubimac", 101, 60, 5);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The third argument is a delay in seconds: 60 gives a trigger about 60000 ms after now,
        // with one second allowed for test runtime.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 1000);

        fireNextAlarm();
        Notification notification = shadowOf(notifications).getNotification(101);
        assertEquals("My Best Friend Anna", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is URL-decoded before display, so %20 becomes a space.
        assertEquals("Tvoj ljubimac", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("anna_default", notification.getChannelId());
        assertEquals(Color.parseColor("#858ecc"), notification.color);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(R.drawable.small_image, notification.getSmallIcon().getResId());
        assertEquals(Color.parseColor("#858ecc"), largeIconColor(notification));
        assertEquals(List.of("notif_hungry1_imp"), GameHost.events());
    }

    @Test
    public void clickLogsTheNotificationAndOpensTheGame() throws Exception {
        activity.NotifikacijaStandardna("Tvoj%20ljubimac", 101, 0, 5);
        fireNextAlarm();
        // Sending the content intent stands in for a tap, and it reaches NotifClickedReceiver.
        shadowOf(notifications).getNotification(101).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("notif_hungry1_imp", "notif_hungry1_click"), GameHost.events());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An id of -1 or a missing id logs no click event, which is why the count stays at two.
        // The game is still opened both times.
        new NotifClickedReceiver().onReceive(app, new Intent().putExtra("pravi_notifikacija_id", -1));
        new NotifClickedReceiver().onReceive(app, new Intent());
        assertEquals(2, GameHost.events().size());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingCancelsTheAlarmAndTheShownNotification() {
        activity.NotifikacijaStandardna("a", 101, 0, 1);
        fireNextAlarm();
        activity.NotifikacijaStandardna("b", 101, 60, 1);
        activity.NotifikacijaStandardna("c", 119, 60, 1);
        activity.NotifikacijaStandardna("d", 120, 60, 1);
        // Deleting id 101 removes both the notification already on screen and its pending alarm,
        // leaving only the alarms for 119 and 120.
        activity.izbrisiNotifikaciju(101);
        assertNull(shadowOf(notifications).getNotification(101));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Clearing everything removes the alarm for 119 but keeps the one for 120, whose pending
        // intent still carries that id in the "id" extra.
        activity.BrisiSveNotifikacije("");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(120, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void holidayNotificationShowsItsImageOrTheDefaultOne() throws Exception {
        File image = new File(app.getExternalFilesDir(null), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A single red pixel is written as a PNG, so a red large icon proves the file at the
            // given path was used.
            Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.HolidayNotification("Srecan Bozic", "bozic", "RS", 0, image.getAbsolutePath(), 1007);
        // The image path does not exist, so notification 1008 must fall back to the default large
        // icon.
        activity.HolidayNotification("Nova godina", "novagodina", "RS", 0, "/nema/slike.png", 1008);
        fireNextAlarm();
        fireNextAlarm();

        Notification holiday = shadowOf(notifications).getNotification(1007);
        assertEquals("Srecan Bozic", holiday.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.RED, largeIconColor(holiday));
        assertEquals(Color.parseColor("#858ecc"), largeIconColor(shadowOf(notifications).getNotification(1008)));
        assertEquals(List.of("Holiday_Notification_imp", "Holiday_Notification_imp"), GameHost.events());

        holiday.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.HolidayNotification("a", "a", "RS", 60, "", 1000);
        activity.HolidayNotification("b", "b", "RS", 60, "", 1099);
        // Cancelling holiday 1000 leaves only 1099, and CancelAllHolidayNotifications removes that
        // alarm too.
        activity.CancelAlarmForHoliday(1000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        activity.CancelAllHolidayNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
