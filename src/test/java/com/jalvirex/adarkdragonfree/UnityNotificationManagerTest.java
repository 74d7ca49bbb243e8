/*
 * Robolectric tests of how UnityNotificationManager schedules, delivers and cancels a reminder
 * notification. Each test creates MainActivity first, drives the static SetNotification and
 * CancelNotification calls, and checks the results through shadow alarm and notification managers.
 * A fired alarm needs the main looper idled before its notification appears.
 */
package com.jalvirex.adarkdragonfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationManagerTest {
    MainActivity activity;
    ShadowAlarmManager alarms;
    NotificationManager notifications;

    /**
     * setup() runs onCreate, so MainActivity.activity holds this instance before any test calls
     * the static API.
     */
    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void schedulesOneAlarmFortyEightHoursAheadAndReplacesIt() {
        // Captured before scheduling, so it gives a lower bound for the expected trigger time.
        long before = System.currentTimeMillis();
        UnityNotificationManager.SetNotification("first");
        UnityNotificationManager.SetNotification("Feed me");
        // The second SetNotification must replace the first alarm, not add a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        // 48 * 3600000 is 172,800,000 ms, which still fits in an int, and the one-minute tolerance
        // covers time spent between before and scheduling.
        assertEquals(48 * 3600000, alarm.getTriggerAtMs() - before, 60000);
        // The later message wins, which shows the replacing alarm carries the newer extra.
        assertEquals("Feed me", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void firedAlarmPostsNotificationThatOpensTheGame() {
        UnityNotificationManager.SetNotification("Feed me");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Lets the broadcast queued by fireAlarm reach its receiver; without this, no notification
        // would exist yet.
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(notifications).getNotification(348);
        assertEquals("Dragon", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Feed me", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void broadcastWithoutExtrasPostsNothing() {
        // Calls the receiver directly with an intent that has no message extra, bypassing the
        // alarm.
        new UnityNotificationManager().onReceive(activity, new Intent(activity, UnityNotificationManager.class));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelLeavesNoAlarm() {
        UnityNotificationManager.SetNotification("Feed me");
        UnityNotificationManager.CancelNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
