package com.jalnetra.marketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the sibling apps that purchases changed, and re-checks this app's purchases when one of
 * them says so.
 */
public class InAppPurchasesChangedReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.jalnetra.marketing.IN_APP_PURCHASES_CHANGED";

    /**
     * Each sibling is addressed by package, so only the apps listed by JalnetraWearApps receive
     * it. This app skips itself, so it never re-checks its own change.
     */
    public static void sendBroadcast(Context context) {
        for (String packageName : JalnetraWearApps.getAllAppIds()) {
            if (!packageName.equals(context.getPackageName())) {
                context.sendBroadcast(new Intent(ACTION).setPackage(packageName));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no shop instance in this process, the broadcast is ignored.
        if (ACTION.equals(intent.getAction()) && InAppShop.getInstance() != null) {
            InAppShop.getInstance().inAppPurchasesChangedInOtherApp();
        }
    }
}
