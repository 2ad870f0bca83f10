/*
 * Turns crash reports that arrive from the watch through Connection into fatal exception hits on
 * the app's Google Analytics trackers. The static init registers the class, not an instance, with
 * Connection. Messages then reach onMessageReceived, and the other protocol callbacks do nothing.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;

/**
 * The phone side of the watch's crash reports: a crash the watch app sends is reported as a
 * fatal exception through the app's Google Analytics trackers.
 */
public class WearCrashReportingPhone implements Connection.Protocol {

    public WearCrashReportingPhone() {
    }

    public static void init(Context context) {
        Connection.add(context, WearCrashReportingPhone.class);
    }

    @Override
    public void init(Context context, Connection connection) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream inputStream) throws Exception {
        // Only the crash-report path is handled; a message on any other path is ignored.
        switch (path) {
            case "/wear_crash_report":
                Throwable crash = (Throwable) inputStream.readObject();
                StackTraceElement[] trace = crash.getStackTrace();
                // For example, an IllegalStateException with message "x" whose top frame is
                // Foo.bar gives "Watch: java.lang.IllegalStateException: x at
                // Foo.bar(Foo.java:10)". An empty stack trace leaves only the part before " at ".
                String description = "Watch: " + crash + (trace.length > 0 ? " at " + trace[0] : "");
                // One hit goes to each tracker that GoogleAnalyticsService returns, so a single
                // watch crash is counted once per tracker.
                for (Tracker tracker : GoogleAnalyticsService.getTracker()) {
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
                }
                break;
        }
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream) throws Exception {
    }
}
