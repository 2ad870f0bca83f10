/*
 * Checks that a Throwable serialized by the watch and sent on /wear_crash_report becomes an
 * exception hit on every tracker. Crash reporting and analytics are started before startPhone, in
 * the same order as in PhoneApplication.onCreate.
 */
package com.jalnetra.wearlibrary.phone.util;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WearCrashReportingPhoneTest {

    @Test
    public void watchCrashReachesEveryTracker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As PhoneApplication.onCreate: crash reports and analytics before the wear API.
        WearCrashReportingPhone.init(app);
        GoogleAnalyticsService.init(app, "UA-APP");
        startPhone(app);

        watchSends("/wear_crash_report", out -> out.writeObject(new IllegalStateException("face not found")));

        // Initialising with the single id "UA-APP" is expected to give two trackers, and each must
        // get the hit.
        assertEquals(2, GoogleAnalyticsService.getTracker().size());
        for (Tracker tracker : GoogleAnalyticsService.getTracker()) {
            Map<String, String> hit = tracker.getHits().get(0);
            assertEquals("exception", hit.get("&t"));
            // In Google Analytics hits, &exf set to "1" marks the exception as fatal; &exd must
            // start with "Watch: " followed by the exception's class and message.
            assertEquals("1", hit.get("&exf"));
            assertTrue(hit.get("&exd").startsWith("Watch: java.lang.IllegalStateException: face not found"));
        }
    }
}
