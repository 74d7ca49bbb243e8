// Plays the Unity scripts' part, with Robolectric as the Android host (see README).
package com.jalvirex.adarkdragonfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {
    /**
     * Runs the whole cycle once and prints each outcome instead of asserting it, as a runnable
     * demonstration.
     */
    @Test
    public void run() {
        // setup() runs onCreate, which sets MainActivity.activity before the static calls below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        // The message comes from the system property named message, or from the default text when
        // it is unset.
        UnityNotificationManager.SetNotification(System.getProperty("message", "Your dragon misses you"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Rounds the remaining milliseconds to whole hours, so a trigger 172,800,000 ms ahead
        // would print 48.
        System.out.println("Alarm set " + Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 3600000.0) + " hours ahead");

        alarms.fireAlarm(alarm);
        // Delivers the fired broadcast so that notification 348 exists when it is read below.
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(348);
        System.out.println("Notification: " + shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getString(Notification.EXTRA_TEXT));

        // Schedules again just before cancelling, so the printed count shows whether cancel
        // removed a pending alarm; the tests expect 0.
        UnityNotificationManager.SetNotification("again");
        UnityNotificationManager.CancelNotification();
        System.out.println("Alarms pending after cancelling: " + alarms.getScheduledAlarms().size());
    }
}
