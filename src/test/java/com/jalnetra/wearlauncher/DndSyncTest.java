/*
 * Checks the two-way sync of ringer mode and Do Not Disturb between phone and watch. It runs under
 * a plain Application with startPhone from WearTestSupport, so only the phone features that
 * startPhone sets up take part.
 */
package com.jalnetra.wearlauncher;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DndSyncTest {

    @Test
    public void ringerAndDndSyncBothWaysWithoutEcho() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification policy access is granted up front, so that the interruption filter can be
        // changed from either side.
        Shadows.shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        startPhone(app);

        // Phone changes go to the watch; a non-silent mode is remembered as the normal one.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The test sends the ringer-mode broadcast itself after changing the mode, and idle then
        // lets the receiver send its message to the watch.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, watchReceives("ringer_mode_sync").readInt());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, Settings.getNormalRingerMode(app));
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        idle();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, watchReceives("dnd_sync").readInt());

        // Watch messages set the phone's modes; the ringer broadcast that follows is not echoed.
        watchSends("ringer_mode_sync", out -> out.writeInt(AudioManager.RINGER_MODE_SILENT));
        // No idle is needed here: the watch's message is already applied when watchSends returns.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        // The ringer broadcast caused by the watch's own change must produce no message back to
        // the watch.
        assertFalse(watchGetsAny("ringer_mode_sync"));
        watchSends("ringer_mode_sync", out -> out.writeInt(AudioManager.RINGER_MODE_NORMAL));
        // When the watch asks for NORMAL, the phone gets the remembered normal mode instead:
        // VIBRATE, stored by the phone change above, not RINGER_MODE_NORMAL.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        watchSends("dnd_sync", out -> out.writeInt(NotificationManager.INTERRUPTION_FILTER_ALL));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }
}
