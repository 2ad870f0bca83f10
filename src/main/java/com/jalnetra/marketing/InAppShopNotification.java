/*
 * Schedules, posts and cancels one shop-offer notification. schedule stores the icon, text
 * resources and shop intent as extras of a broadcast to this receiver and sets a wall-clock alarm
 * for it. When the alarm fires, onReceive builds the notification from those extras. clear cancels
 * the pending alarm, if any, and the shown notification, since both use the same id.
 */
package com.jalnetra.marketing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The shop's offer notification: scheduled with the AlarmManager, posted on the "other" channel
 * when the alarm goes off, and cleared (pending or shown) when a licence arrives.
 */
public class InAppShopNotification extends BroadcastReceiver {
    /**
     * Used both as the alarm's request code and as the notification id, which is how clear finds
     * the pending alarm and the shown notification.
     */
    private static final int NOTIFICATION_ID = 4711;

    public static void schedule(Context context, long time, int appIcon, int messageResId, int appName, int textResId,
                                PendingIntent showShopIntent) {
        // Extras hold resource ids, not strings, so the text is resolved against the context at
        // the time the alarm fires.
        Intent intent = new Intent(context, InAppShopNotification.class)
                .putExtra("appIcon", appIcon)
                .putExtra("message", messageResId)
                .putExtra("appName", appName)
                .putExtra("text", textResId)
                .putExtra("showShopIntent", showShopIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier scheduled offer, so only the
        // latest offer fires; RTC does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, time, getAlarmIntent(context, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void clear(Context context) {
        // Pending intents are matched without regard to extras, so an intent with no extras finds
        // the scheduled one; FLAG_NO_CREATE returns null when no alarm is pending.
        PendingIntent alarm = getAlarmIntent(context, new Intent(context, InAppShopNotification.class), PendingIntent.FLAG_NO_CREATE);
        if (alarm != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
            // Cancelling the pending intent too means a later FLAG_NO_CREATE lookup no longer
            // finds it.
            alarm.cancel();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private static PendingIntent getAlarmIntent(Context context, Intent intent, int flags) {
        // Every call passes the same request code, so schedule and clear address the same pending
        // intent.
        return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Posted on the "other" channel; auto-cancel removes it once the user taps through to the
        // shop.
        Notification notification = new Notification.Builder(context, "other")
                .setSmallIcon(intent.getIntExtra("appIcon", 0))
                .setContentTitle(context.getString(intent.getIntExtra("appName", 0)))
                .setContentText(context.getString(intent.getIntExtra("text", 0)))
                .setTicker(context.getString(intent.getIntExtra("message", 0)))
                .setContentIntent((PendingIntent) intent.getParcelableExtra("showShopIntent"))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
