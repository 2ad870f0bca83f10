/*
 * Checks two one-time behaviours on one application. The first PhoneActivity start shows a dialog
 * that a later start doesn't show again. The first package-replaced broadcast posts the what's-new
 * notification and a second one posts nothing. The notification's content intent is then given to
 * a new activity, which must show a dialog with the what's-new title. The state that decides
 * "once" outlives the activity instances, because every step shares the same application.
 */
package com.jalnetra.wearlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInPhoneApplication.class)
public class WhatsNewTest {

    @Test
    public void crossPromoOnceAndUpgradeNotificationOnNewNewsOnly() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PhoneActivity> first = Robolectric.buildActivity(PhoneActivity.class).setup();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(promo.isShowing());
        promo.dismiss();
        // The first activity is torn down and the shadow's dialog record is cleared, so a null
        // latest dialog after the second setup means no dialog was shown, not a leftover.
        first.pause().stop().destroy();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(PhoneActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(manager);
        // setPackage makes the broadcast explicit for this app; its receiver runs only when the
        // main looper is idled on the next line.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up by the id 29453; if it was posted under another id,
        // getNotification returns null and the next line throws.
        Notification upgrade = notifications.getNotification(29453);
        assertEquals("What's new in Wear Launcher", upgrade.extras.getString(Notification.EXTRA_TITLE));
        // cancelAll empties the manager, so a count of zero after the second identical broadcast
        // shows that nothing new was posted for news already announced.
        manager.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // Its click brings PhoneActivity back with the what's-new dialog.
        Intent clicked = Shadows.shadowOf(upgrade.contentIntent).getSavedIntent();
        // A fresh activity gets the saved click intent through newIntent, and the title is read
        // from the dialog's shadow.
        ActivityController<PhoneActivity> current = Robolectric.buildActivity(PhoneActivity.class).setup();
        current.newIntent(clicked);
        assertEquals("What's new in Wear Launcher",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
