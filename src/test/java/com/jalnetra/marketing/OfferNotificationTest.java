/*
 * Checks the first-day discount offer end to end. Starting the shop schedules an alarm one hour
 * after the stored first start time, and firing that alarm posts the offer notification. A licence
 * reported through the billing service then removes both the notification and the pending alarm.
 */
package com.jalnetra.marketing;

import static com.jalnetra.marketing.ShopTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalnetra.googleapis.R;
import com.jalnetra.googleapis.inappbilling.GooglePlayInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class OfferNotificationTest {

    @Test
    public void firstDayOfferIsScheduledPostedAndClearedByALicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerBilling(app);
        // Taken before startShop, so the first start time that the shop records must be at or
        // after this value; the default of 0 read below would fail that check.
        long start = System.currentTimeMillis();
        InAppShop shop = startShop(app);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long firstStart = app.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE).getLong("FirstStartTime", 0);
        assertTrue(firstStart >= start);
        // 3600_000 ms is one hour: a first start at 1,000,000 ms expects the alarm at 4,600,000
        // ms.
        assertEquals(firstStart + 3600_000L, alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        idle();
        // The offer is expected to be the first notification posted at this point.
        Notification offer = notifications.getAllNotifications().get(0);
        assertEquals("other", offer.getChannelId());
        assertEquals(app.getString(R.string.fifty_percent_off_notification_text), offer.extras.getString(Notification.EXTRA_TEXT));

        // The billing service reports a licence.
        Field billingField = InAppShop.class.getDeclaredField("googlePlayInAppBillingService");
        billingField.setAccessible(true);
        GooglePlayInAppBillingService billing = (GooglePlayInAppBillingService) billingField.get(shop);
        // The field and the non-public updateLicenseState are looked up by name. Renaming either
        // one, or changing the method's parameter list, fails only at run time, with a reflection
        // exception.
        Method update = billing.getClass().getDeclaredMethod("updateLicenseState", Context.class, boolean.class, boolean.class);
        update.setAccessible(true);
        update.invoke(billing, app, true, true);
        assertEquals(0, notifications.getAllNotifications().size());
        assertEquals(null, alarms.peekNextScheduledAlarm());
    }
}
