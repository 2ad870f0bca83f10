/*
 * Gathers the active network type, the telephony network type, the Wi-Fi and mobile signal levels
 * and the Wi-Fi state, and sends them to the connected device as one "/connectivity_update"
 * message. init registers a signal-strength listener on the main looper, and that listener caches
 * the latest mobile level. A "/connectivity_query" message or a call to onConnectivityChange runs
 * updateConnectivityStatus, which reads the current values and sends them. onConnectivityChange
 * also compares the Wi-Fi state with a persisted copy and notifies the listener only when the two
 * differ.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.util.ConnectivityReceiver;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class ConnectivityStatus implements Connection.Protocol {
    private Context context;
    private OnConnectivityChangeListener listener;
    private PhoneStateListener phoneStateListener;
    private int telNetworkType;
    private int conNetworkType;
    private int wifiSignalStrength;
    private int mobileSignalStrength;
    /**
     * Mobile level on the 0..4 scale; it stays 4 until the first signal-strength callback replaces
     * it.
     */
    private int mobileSignalLevel = 4;
    private boolean isWifiConnected;
    private Handler handler;

    public ConnectivityStatus() {}

    /**
     * Stores the Wi-Fi flag in the "Connection" preferences and returns true only when it differs
     * from the stored value. The stored default is false, so a first call with false reports no
     * change. commit writes synchronously.
     */
    private static boolean isWifiConnectionChange(Context context, boolean currentIsWifi) {
        SharedPreferences prefs = context.getSharedPreferences("Connection", 0);
        if (prefs.getBoolean("IsWifiConnected", false) != currentIsWifi) {
            prefs.edit().putBoolean("IsWifiConnected", currentIsWifi).commit();
            return true;
        }
        return false;
    }

    /**
     * The status is refreshed and sent first, so isWifiConnected is current before the comparison;
     * the listener, if set, hears only transitions.
     */
    public void onConnectivityChange() {
        updateConnectivityStatus();
        if (isWifiConnectionChange(this.context, this.isWifiConnected)) {
            if (this.listener != null) {
                this.listener.onWifiConnectivityChanged(this.isWifiConnected);
            }
        }
    }

    @Override
    public void init(final Context context, Connection connection) {
        ConnectivityReceiver.init(context);
        this.context = context;
        // The PhoneStateListener is built inside a runnable posted to this main-looper handler, so
        // its callbacks are tied to the main thread; query refreshes are posted to the same
        // handler.
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                TelephonyManager manager = (TelephonyManager) context.getSystemService
                    ("phone");
                ConnectivityStatus.this.phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        // getLevel is looked up reflectively; on failure the last level is kept
                        try {
                            Method m = signalStrength.getClass().getDeclaredMethod("getLevel");
                            m.setAccessible(true);
                            ConnectivityStatus.this.mobileSignalLevel =
                                ((Integer) m.invoke(signalStrength));
                        } catch (Exception e) {}
                    }
                };
                // Only signal-strength changes are requested. The cached level is read by the next
                // updateConnectivityStatus call and does not itself trigger a send.
                manager.listen(ConnectivityStatus.this.phoneStateListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }

    @Override
    public void onConnected() {}

    @Override
    public void onMessageReceived(String nodeId, String path, Connection
        .MessageInputStream inputStream) throws Exception {
        switch (path) {
            case "/connectivity_query":
                // The refresh runs on the main-thread handler rather than on the caller's thread;
                // handler is null until init has run.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ConnectivityStatus.this.updateConnectivityStatus();
                    }
                });
                break;
        }
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection
        .ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream)
            throws Exception {}

    private void updateConnectivityStatus() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            this.isWifiConnected = info != null && info.getType()
                == ConnectivityManager.TYPE_WIFI;

            // Set to -1 when there is no active network, otherwise to the ConnectivityManager type
            // constant.
            this.conNetworkType = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo()
                .getType() : -1;
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService
                (Context.TELEPHONY_SERVICE);
            this.telNetworkType = tm.getNetworkType();


            WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context
                .WIFI_SERVICE);
            // Reset to 0, so a disabled Wi-Fi, a missing scan match or an exception sends 0 rather
            // than a stale level.
            this.wifiSignalStrength = 0;
            if (wifiManager.getConnectionInfo() != null && wifiManager.getWifiState() ==
                WifiManager.WIFI_STATE_ENABLED) {
                try {
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    // Signal strength of the connected access point, scaled to 0..4
                    for (ScanResult sr : scanResults) {
                        if (sr.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
                            // Five levels, 0..4, as for the mobile signal.
                            int level = WifiManager.calculateSignalLevel(wifiManager
                                .getConnectionInfo().getRssi(), 5);
                            // calculateSignalLevel with 5 levels yields 0..4; the clamp holds that
                            // range whatever is returned.
                            this.wifiSignalStrength = Math.max(0, Math.min(4, level));
                        }
                    }
                } catch (Exception e) {}
            }

            // Clamps the cached reflected level, so for example 5 would be sent as 4 and -1 as 0.
            this.mobileSignalStrength = Math.max(0, Math.min(4, mobileSignalLevel));

            // The payload is four ints followed by a boolean, and the receiver must read them in
            // this order.
            Connection.send(this.context, "/connectivity_update", new Connection
                .MessageDataProvider() {
                @Override
                public void fillData(Connection.MessageOutputStream outputStream) throws
                    IOException {
                    outputStream.writeInt(conNetworkType);
                    outputStream.writeInt(telNetworkType);
                    outputStream.writeInt(wifiSignalStrength);
                    outputStream.writeInt(mobileSignalStrength);
                    outputStream.writeBoolean(isWifiConnected);
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Called by onConnectivityChange on a Wi-Fi state transition, with isWifi giving the new
     * state.
     */
    public interface OnConnectivityChangeListener {
        void onWifiConnectivityChanged(boolean isWifi);
    }
}
