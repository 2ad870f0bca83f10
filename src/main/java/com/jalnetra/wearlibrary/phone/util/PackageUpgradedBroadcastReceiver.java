/*
 * Runs one app-supplied callback when Android reports that this app's own package was replaced.
 * The callback is held in a static field, which setPackageUpgradedRunnable sets beforehand.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetra.util.ContextRunnable;

/** Runs the registered runnable when this app's package has been replaced by an upgrade. */
public class PackageUpgradedBroadcastReceiver extends BroadcastReceiver {
    private static ContextRunnable packageUpgradedRunnable;

    public static void setPackageUpgradedRunnable(ContextRunnable runnable) {
        packageUpgradedRunnable = runnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action does nothing, and so does a broadcast that arrives before a runnable is
        // set. Nothing is queued to run later.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) && packageUpgradedRunnable != null) {
            packageUpgradedRunnable.run(context);
        }
    }
}
