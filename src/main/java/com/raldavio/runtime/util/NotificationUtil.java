/*
 * Shows a developer notification, run on the thread of a Handler created by init(). Its title is
 * the app name, plus the process name outside the main process. Android O and later use a
 * "raldavio" notification channel. Older versions use NotificationCompat and fall back to a toast
 * when that library is missing. Any failure is logged through RuntimeLog.wtf rather than thrown.
 */
package com.raldavio.runtime.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;

public class NotificationUtil {

    /**
     * Null until init() runs, so showNotification must not be called earlier.
     */
    private static Handler handler;

    public static void init() {
        // The no-argument Handler binds to the looper of the calling thread, so init() has to run
        // on a thread that has one, and each posted notification runs there.
        handler = new Handler();
    }

    public static void showNotification(final int id, final int icon, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String title = RuntimeHolder.get().getAppName();
                    if (!RuntimeHolder.get().isMainProcess()) {
                        title += ":" + RuntimeHolder.get().getProcessName();
                    }

                    // Adding the title's hash gives each process its own id for the same message,
                    // so the main process and "App:remote" do not replace each other's
                    // notification. If the int addition wraps, the result is still a valid id.
                    int notificationId = id + title.hashCode();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ID = "raldavio";
                        NotificationManager notificationManager = (NotificationManager) RT.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "raldavio developer notifications", NotificationManager.IMPORTANCE_DEFAULT);
                        // Creating a channel whose id already exists does not add a second one, so
                        // every call shares one "raldavio" channel.
                        notificationManager.createNotificationChannel(notificationChannel);

                        // BigTextStyle lets a long message expand beyond the single collapsed
                        // line.
                        @SuppressWarnings("deprecation")
                        Notification notification = new Notification.Builder(RT.getApplication(), CHANNEL_ID)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(icon)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setStyle(new Notification.BigTextStyle().bigText(message))
                                .build();

                        notificationManager.notify(notificationId, notification);
                    } else {
                        try {
                            NotificationManager notificationManager = (NotificationManager)RT.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                            // Below Android O, where this branch runs, the channel id is ignored.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(RT.getApplication(), "raldavio");
                            builder.setWhen(System.currentTimeMillis());
                            builder.setSmallIcon(icon);
                            builder.setContentTitle(title);
                            builder.setContentText(message);
                            notificationManager.notify(notificationId, builder.build());
                        } catch (NoClassDefFoundError e) {
                            //support v4 compat not available, fall back to toast.
                            Toast.makeText(RT.getApplication(), title + ": " + message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Throwable t) {
                    RuntimeLog.wtf("Probe notification", t);
                }
            }
        });
    }

}
