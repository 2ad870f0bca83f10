/*
 * Checks that, after the watch reports an older watch app, logging phone properties and then a
 * conversion puts three hits on every tracker, in this order: the watch-app state, the Android
 * version and the shop purchase. GoogleAnalyticsService.init runs before startPhone, so the
 * trackers exist when the install status changes.
 */
package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void phonePropertiesAndConversionsReachTheTrackers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GoogleAnalyticsService.init(app, "UA-APP");
        startPhone(app);
        // As the status card asks, then the watch reports an older watch app.
        Connection.get(app, InstallStatus.class).checkInstallStatus(120000, R.string.app_name, (status, message, label) -> { });
        // 110000 is below the 120000 asked for on the previous line, which makes the watch app
        // outdated, and the first hit's label reports exactly that.
        watchSends("/installstatus_version", out -> out.writeInt(110000));

        Analytics.logPhoneProperties(app);
        Analytics.logConversion(app, "Shop", "Purchase", "notification", "GPA.1", "full_version", 2.99, "EUR", "", System.currentTimeMillis());

        for (Tracker tracker : GoogleAnalyticsService.getTracker()) {
            List<Map<String, String>> hits = tracker.getHits();
            // These keys are Google Analytics hit parameters: &ec is the category, &ea the action
            // and &el the label.
            assertEquals("WatchApp", hits.get(0).get("&ea"));
            assertEquals("outdated", hits.get(0).get("&el"));
            assertEquals("AndroidVersion", hits.get(1).get("&ea"));
            Map<String, String> conversion = hits.get(2);
            assertEquals("Shop/Purchase/notification", conversion.get("&ec") + "/" + conversion.get("&ea") + "/" + conversion.get("&el"));
            // The price 2.99 is passed as a double, but the event value &ev is expected as "3", a
            // whole number; &ti carries the order id, &pr1id the product and &cu the currency.
            assertEquals("GPA.1 full_version EUR 3", conversion.get("&ti") + " " + conversion.get("&pr1id") + " " + conversion.get("&cu") + " " + conversion.get("&ev"));
        }
    }
}
