/*
 * Schedules a single local notification two days ahead through AlarmManager, shows it when the
 * alarm broadcast reaches this receiver, and can cancel the pending alarm. SetNotification and
 * CancelNotification both read the shared MainActivity.activity, so it must be set before either
 * is called. Both build a broadcast PendingIntent for this class with request code noti_id, which
 * lets the cancel match the scheduled alarm. The text travels as the "message" extra, and
 * onReceive posts it under the same noti_id.
 */
package com.jalvirex.adarkdragonfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

public class UnityNotificationManager extends BroadcastReceiver {
    /**
     * Serves as both the PendingIntent request code and the notification id. A new schedule
     * replaces the pending alarm, and a new notification replaces the shown one.
     */
    static int noti_id = 348;

    public static void SetNotification(String message) {
        // Two days (48 hours).
        long triggerTime = AlarmManager.INTERVAL_DAY*2;
        // Fixed at 2, so on API 23 and later setExactAndAllowWhileIdle is used. A value of 1 would
        // pick setExact, and any other value would pick inexact set.
        int androidNotificationExactScheduling = 2;

        Activity activity = MainActivity.activity;

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(activity, UnityNotificationManager.class);
        // A null message throws NullPointerException here, before any alarm is set.
        notificationIntent.putExtra("message", message.toString());

        // setExactAndAllowWhileIdle exists only from API 23, so older devices get the inexact set
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(androidNotificationExactScheduling == 2)
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + triggerTime,
                        PendingIntent.getBroadcast(activity, noti_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                );
            else if(androidNotificationExactScheduling == 1)
                am.setExact(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + triggerTime,
                        PendingIntent.getBroadcast(activity, noti_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                );
            else
                am.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + triggerTime,
                        PendingIntent.getBroadcast(activity, noti_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                );
        }
        else {
            am.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + triggerTime,
                    PendingIntent.getBroadcast(activity, noti_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            );
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle bundle = intent.getExtras();

        // An intent without extras posts nothing.
        if(bundle != null) {
            Object message = bundle.get("message");

            Resources res = context.getResources();

            Intent notificationIntent = new Intent(context, MainActivity.class);

            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);

            builder.setContentIntent(contentIntent);

            builder.setSmallIcon(R.drawable.icon_white);
            builder.setTicker(res.getString(R.string.app_name));
            builder.setContentTitle(res.getString(R.string.app_name));
            // The cast throws ClassCastException if the extra is not a String. A missing extra
            // leaves the text null.
            builder.setContentText((String)message);

            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            // The notification is removed when tapped, and the tap opens MainActivity through
            // contentIntent.
            builder.setAutoCancel(true);
            notificationManager.notify(noti_id, builder.build());
        }
    }

    public static void CancelNotification() {
        Activity activity = MainActivity.activity;

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(activity, UnityNotificationManager.class);
        // Extras are ignored when intents are matched, so this intent and noti_id return the same
        // PendingIntent that SetNotification scheduled.
        PendingIntent contentIntent = PendingIntent.getBroadcast(
                activity,
                noti_id,
                notificationIntent,
                0);

        alarmManager.cancel(contentIntent);
    }
}
