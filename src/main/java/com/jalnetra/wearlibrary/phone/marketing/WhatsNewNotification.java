package com.jalnetra.wearlibrary.phone.marketing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.util.ContextRunnable;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.util.PackageUpgradedBroadcastReceiver;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.RT;

/**
 * Shows a notification after the app has been upgraded, as long as the "what's new" text
 * differs from the text that was last shown.
 * <p>
 * Call init() to register the runnable with PackageUpgradedBroadcastReceiver.
 */
@ClassMetadata(clazz=3035098263762535320L,container=3035098263762535320L,user=true)
public class WhatsNewNotification {
    static {
        RT.onClassInit(WhatsNewNotification.class);
    }

    @MethodMetadata(method=-102857488267627929L)
    public WhatsNewNotification() {
    }
    
    /**
     * Registers a ContextRunnable that is run by PackageUpgradedBroadcastReceiver when the package
     * has been upgraded. It posts the notification built from the given resources.
     * 
     * @param context the Context to use.
     * @param notificationId the notification id to use.
     * @param smallIconResid the resource id of the small icon of the notification.
     * @param appNameResid the resource id of the app name, used in the notification title.
     * @param pendingIntent the intent launched when the notification is pressed.
     */
    @MethodMetadata(method=-3424015638507444435L)
    public static void init(Context context, int notificationId, int smallIconResid, int appNameResid, final PendingIntent pendingIntent)
    {
        // Final copies let the anonymous runnable capture the parameters; pendingIntent is already
        // final.
        final int finalAppNameResid=appNameResid;
        final int finalSmallIconResid=smallIconResid;
        final int finalNotificationId=notificationId;
        // Only one runnable is passed in, and a later init call would hand over a new one in its
        // place.
        PackageUpgradedBroadcastReceiver.setPackageUpgradedRunnable(new ContextRunnable(){
            @Override
            @MethodMetadata(method=2305789090311849021L)
            public void run(Context context) {
                long now=System.currentTimeMillis();
                // Mode 0 is MODE_PRIVATE. The "WhatsNewNotification" file keeps lastShown and
                // lastText across upgrades.
                final SharedPreferences prefs = context.getSharedPreferences("WhatsNewNotification", 0);
                // The default is "", so the first run after install notifies unless the what's new
                // text is also "".
                String lastText=prefs.getString("lastText", "");
                String whatsNewText = JalnetraWearApps.getWhatsNewText(context);
                // Only notify when the text differs from the one shown last time
                if (!lastText.equals(whatsNewText)) 
                {
                    // The text is stored before the notification is built, so if posting fails the
                    // same text is not shown again. commit() writes synchronously, so the value is
                    // saved even if the receiver's process ends soon after.
                    prefs.edit().putLong("lastShown", now).putString("lastText", whatsNewText).commit();
                    // Build the notification
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "other");
                    // The "other" channel id must already exist on Android 8 and later, or the
                    // notification is dropped. The title format takes the app name as its
                    // argument.
                    builder.setContentTitle(context.getResources().getString(R.string.new_notification_title, 
                            context.getResources().getString(finalAppNameResid)));
                    builder.setContentText(context.getResources().getString(R.string.new_notification_message));
                    // Set the icon
                    builder.setSmallIcon(finalSmallIconResid);
                    // Set the intent to launch when the notification is pressed
                    builder.setContentIntent(pendingIntent);
                    // Cancel the notification once it's pressed
                    builder.setAutoCancel(true);
                    // Use default notification sounds, vibration, lights, etc.
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    // Show it!
                    ((NotificationManager) context.getSystemService
                            (Context.NOTIFICATION_SERVICE)).notify(finalNotificationId, builder.build());
                }
            }
        });
    }
}
