/*
 * Reports whether the app holds its network permissions and whether a connection may be up, and
 * passes connectivity broadcasts to a listener. Each check resolves the application through RT and
 * tests the permission against the current process id and uid.
 */
package com.raldavio.runtime.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.raldavio.runtime.RT;

public class NetworkUtil {

    /**
     * Leans toward true. It returns false only when ACCESS_NETWORK_STATE is granted and the active
     * network is missing or not connected. Without the permission or a ConnectivityManager it
     * cannot tell, so it returns true.
     */
    public static boolean mayHaveInternet() {
        if (hasAccessNetworkStatePermission()) {
            ConnectivityManager cm = (ConnectivityManager)RT.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null || !ni.isConnected()) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasInternetPermission() {
        return checkSelfPermission(RT.getApplication(), "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAccessNetworkStatePermission() {
        return checkSelfPermission(RT.getApplication(), "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    private static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Without ACCESS_NETWORK_STATE nothing is registered and the listener is never called. Each
     * call registers a new receiver on the application context.
     */
    public static void addOnNetworkChangeListener(OnNetworkChangeListener onNetworkChangeListener) {
        if (hasAccessNetworkStatePermission()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            NetworkChangeReceiver receiver = new NetworkChangeReceiver(onNetworkChangeListener);
            RT.getApplication().registerReceiver(receiver, filter);
        }
    }

    public interface OnNetworkChangeListener {
        void onNetworkChange(boolean hasInternet);
    }

    private static class NetworkChangeReceiver extends BroadcastReceiver {

        private OnNetworkChangeListener onNetworkChangeListener;

        public NetworkChangeReceiver(OnNetworkChangeListener onNetworkChangeListener) {
            this.onNetworkChangeListener = onNetworkChangeListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hasInternet;
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A null active network counts as no internet, the same rule mayHaveInternet uses.
            hasInternet = (ni != null && ni.isConnected());
            onNetworkChangeListener.onNetworkChange(hasInternet);
        }
    }
}
