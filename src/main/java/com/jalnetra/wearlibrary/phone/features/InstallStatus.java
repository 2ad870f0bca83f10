package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.connection.Connection;

/**
 * Learns the state of the watch app from the watch: on connecting it asks for the watch app's
 * version; a watch without the app gives no answer, and after a while the app counts as not
 * installed.
 */
public class InstallStatus implements Connection.Protocol {
    /**
     * Status codes passed to Callback.onStatusChanged; report picks exactly one per call.
     */
    public static final int STATUS_CONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_NOT_INSTALLED = 2;
    public static final int STATUS_OUTDATED = 3;
    public static final int STATUS_NO_CONNECTION = 4;

    /** How long a connected watch has to answer before its app counts as not installed. */
    static final long ANSWER_TIMEOUT_MILLIS = 10000;

    public enum AndroidWearAppState { OK, OUTDATED, NOT_INSTALLED }

    public interface Callback {
        void onStatusChanged(int status, String message, String manualInstallLabel);
    }

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean androidWearOnlyApp;
    private boolean connected;
    private boolean answerTimedOut;
    /** The version the watch app reported, or -1 while it has not answered. */
    private int watchAppInstalledVersion = -1;
    private int requiredWatchAppVersion;
    private int watchAppName;
    private Callback callback;

    public InstallStatus() {
    }

    public void setAndroidWearOnlyApp(boolean androidWearOnlyApp) {
        this.androidWearOnlyApp = androidWearOnlyApp;
    }

    /** Reports the status now and again whenever the watch tells something new. */
    public void checkInstallStatus(int watchAppVersion, int watchAppName, Callback callback) {
        this.requiredWatchAppVersion = watchAppVersion;
        this.watchAppName = watchAppName;
        this.callback = callback;
        // Reports at once, then again whenever the connection, the answer or the timeout changes.
        report();
    }

    public AndroidWearAppState getAndroidWearAppState() {
        // No answer yet, or one cleared by a disconnect, counts as not installed even before the
        // timeout.
        if (watchAppInstalledVersion < 0) {
            return AndroidWearAppState.NOT_INSTALLED;
        }
        return watchAppInstalledVersion < requiredWatchAppVersion ? AndroidWearAppState.OUTDATED : AndroidWearAppState.OK;
    }

    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
    }

    @Override
    public void onConnected() {
        // Each new node restarts the wait: the query goes out again and a new timeout starts.
        connected = true;
        answerTimedOut = false;
        // The watch answers on /installstatus_version; a watch without the app sends nothing back.
        Connection.send(context, "/installstatus_query");
        // Runs on the main thread, like the answer handler below, so these fields change there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                answerTimedOut = true;
                report();
            }
        }, ANSWER_TIMEOUT_MILLIS);
        report();
    }

    /** The last watch went away: the status is again what it was before any watch connected. */
    public void onDisconnected() {
        // Drops a pending timeout so it cannot report not-installed after the disconnect.
        handler.removeCallbacksAndMessages(null);
        connected = false;
        watchAppInstalledVersion = -1;
        report();
    }

    @Override
    public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream inputStream) throws Exception {
        switch (path) {
            case "/installstatus_version":
                // Read on the dispatching thread; the fields are set on the main thread along with
                // the other updates.
                final int version = inputStream.readInt();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An answer counts as connected even if onConnected has not run.
                        connected = true;
                        watchAppInstalledVersion = version;
                        report();
                    }
                });
                break;
        }
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream) throws Exception {
    }

    private void report() {
        // Nothing is reported until checkInstallStatus sets a callback.
        if (callback == null) {
            return;
        }
        // A name id of 0 means no name, and the messages get an empty string.
        String name = watchAppName == 0 ? "" : context.getString(watchAppName);
        // Checked in order: no connection, up to date, outdated, timed out, still waiting. E.g.
        // with 5 required, an answer of 5 or more is connected and 0 to 4 is outdated. With no
        // answer (-1), it is connecting before the timeout and not installed after it.
        if (!connected) {
            callback.onStatusChanged(STATUS_NO_CONNECTION, context.getString(
                    androidWearOnlyApp ? R.string.status_no_android_wear : R.string.status_no_connection), null);
        } else if (watchAppInstalledVersion >= requiredWatchAppVersion) {
            callback.onStatusChanged(STATUS_CONNECTED, context.getString(R.string.status_connected_text, name), null);
        } else if (watchAppInstalledVersion >= 0) {
            callback.onStatusChanged(STATUS_OUTDATED, context.getString(R.string.status_android_wear_outdated, name), null);
        } else if (answerTimedOut) {
            // Only the not-installed status carries the app name as the manual-install label.
            callback.onStatusChanged(STATUS_NOT_INSTALLED, context.getString(R.string.status_install_aw2, name), name);
        } else {
            callback.onStatusChanged(STATUS_CONNECTING, context.getString(R.string.status_connecting_text), null);
        }
    }
}
