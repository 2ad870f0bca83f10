/*
 * Checks that posting a notification and later delivering its content intent each produce exactly
 * one event. The runtime starts with two event definitions whose bytecode loads argument 0 and
 * returns it. The test then builds the PendingIntent through the runtime's wrapper and posts the
 * notification. It reports the post through RT.on_notify. Finally it hands the intent saved inside
 * that same PendingIntent to a running activity through RT.onNewIntent, as a tap would.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.raldavio.runtime.RT;
import com.raldavio.runtime.RuntimeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void shownNotificationAndItsDeliveredIntentAreEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": ["
                + RuntimeTestSupport.event("shown", "on_notification_shown", "", "", "{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"return\"}")
                + "," + RuntimeTestSupport.event("clicked", "on_notification_action", "", "", "{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"return\"}")
                + "]}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder below names channel "other", and a channel-based builder needs that channel
        // to exist before its notification is posted.
        manager.createNotificationChannel(new NotificationChannel("other", "Other", NotificationManager.IMPORTANCE_DEFAULT));

        // As instrumented code makes its PendingIntent and posts the notification.
        PendingIntent open = RT.do_getActivity(app, 0, new Intent(app, Activity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, "other").setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Offer").setContentText("Half price today").setContentIntent(open).build();
        manager.notify(7, notification);
        // The platform call alone posts the notification. RT.on_notify reports the same id and
        // notification to the runtime, mirroring the call instrumented code makes after notify.
        RT.on_notify(manager, 7, notification);

        // The user taps it: the activity gets the intent (a running one through onNewIntent).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getSavedIntent returns the Intent wrapped by the PendingIntent from RT.do_getActivity,
        // so the activity receives exactly what tapping the notification would deliver.
        RT.onNewIntent(activity, Shadows.shadowOf(open).getSavedIntent());

        assertEquals(1, RuntimeTestSupport.summaries(app, "shown").size());
        assertEquals(1, RuntimeTestSupport.summaries(app, "clicked").size());
    }
}
