/*
 * Sends Google Analytics events to every tracker that GoogleAnalyticsService.getTracker returns.
 * Two kinds are sent: phone properties (the watch app's state read from the InstallStatus
 * protocol, plus the Android release) and shop conversions with transaction, product, currency and
 * queue-time fields. Both static entry points build a hit map with HitBuilders.EventBuilder and
 * pass it to send. The Connection.Protocol callbacks are empty.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;

import java.util.Map;

/**
 * Sends the phone's properties and the shop's conversions to every Google Analytics tracker of
 * the app.
 */
public class Analytics implements Connection.Protocol {

    public Analytics() {
    }

    /**
     * Sends two events under the category PhoneProperties: the watch app label, then
     * Build.VERSION.RELEASE. The label stays "unknown" when Connection returns no InstallStatus or
     * when the switch matches none of its three cases.
     */
    public static void logPhoneProperties(Context context) {
        InstallStatus installStatus = Connection.get(context, InstallStatus.class);
        String watchApp = "unknown";
        if (installStatus != null) {
            // Analytics$1 holds this switch's map over the enum.
            switch (Analytics$1.$SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState[
                    installStatus.getAndroidWearAppState().ordinal()]) {
                case 1:
                    watchApp = "installed";
                    break;
                case 2:
                    watchApp = "outdated";
                    break;
                case 3:
                    watchApp = "not installed";
                    break;
            }
        }
        send(new HitBuilders.EventBuilder().setCategory("PhoneProperties").setAction("WatchApp").setLabel(watchApp).build());
        send(new HitBuilders.EventBuilder().setCategory("PhoneProperties").setAction("AndroidVersion")
                .setLabel(Build.VERSION.RELEASE).build());
    }

    /**
     * The event value is the price rounded to the nearest whole unit, so 2.5 gives 3 and 2.49
     * gives 2. The Measurement Protocol fields carry the transaction id, the first product's id,
     * the currency and the queue time.
     */
    public static void logConversion(Context context, String category, String action, String label, String transactionId,
                                     String productId, double price, String currency, String orderPayload, long timeStampInMillis) {
        // Queue time is the number of milliseconds since timeStampInMillis, clamped at 0, so a
        // timestamp in the future sends "0" and one from 5000 ms ago sends "5000".
        send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
                .setValue(Math.round(price))
                .set("&ti", transactionId)
                .set("&pr1id", productId)
                .set("&cu", currency)
                .set("&qt", Long.toString(Math.max(0, System.currentTimeMillis() - timeStampInMillis)))
                .build());
    }

    /**
     * Hands the same hit map to each tracker in turn. When the list of trackers is empty, nothing
     * is sent.
     */
    private static void send(Map<String, String> hit) {
        for (Tracker tracker : GoogleAnalyticsService.getTracker()) {
            tracker.send(hit);
        }
    }

    @Override
    public void init(Context context, Connection connection) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream inputStream) throws Exception {
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream) throws Exception {
    }
}
