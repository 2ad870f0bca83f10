/*
 * Registers the app's notification channels with the system NotificationManager; init creates a
 * single default-importance channel with id "other" through createChannel.
 */
package com.jalnetra.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;

@ClassMetadata(clazz = -167671744630968693L, container = -167671744630968693L, user = true)
public class NotificationChannels {
    @MethodMetadata(method = 1977924617889019800L)
    public NotificationChannels() {
        super();
    }

    @MethodMetadata(method = 7181300767282689855L)
    public static void init(final Context context) {
        createChannel(context, "other", "Other notifications","All other notifications",NotificationManager.IMPORTANCE_DEFAULT);
    }

    @MethodMetadata(method = 282192110073615897L)
    protected static void createChannel(final Context context, final String id, final String name,
                                     final String description, final int importance) {
        // Channels exist only from Android 8.0 (API 26); on older versions this does nothing,
        // since notifications there need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel nc = new NotificationChannel(id, name,
                    importance);
            nc.setDescription(description);
            // For an id that already exists, the system only updates name and description and
            // keeps the importance the user chose, so init may run on every start.
            nm.createNotificationChannel(nc);
        }
    }
}
