/*
 * Holds two static analytics trackers, both created by init with advertising-id collection on, and
 * hands them out as a list for callers to report to. Until init runs, the list is empty.
 */
package com.jalnetra.wearlibrary.phone.googleservices;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsService {

    private static Tracker appTracker;
    private static Tracker mainTracker;

    public static void init(Context context, String appTrackerId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        appTracker = analytics.newTracker(appTrackerId);
        appTracker.enableAdvertisingIdCollection(true);

        mainTracker = analytics.newTracker("UA-XXXXXXXX-XX");
        mainTracker.enableAdvertisingIdCollection(true);
    }

    public static List<Tracker> getTracker() {
        // Only mainTracker is checked because init sets both trackers together; after init the
        // list holds the main tracker, then the app tracker.
        if (mainTracker == null) {
            return Collections.EMPTY_LIST;
        }
        return Arrays.asList(mainTracker, appTracker);
    }

}
