package com.raldavio.runtime.integrations;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.raldavio.api.AppInfo;
import com.raldavio.api.Market;
import com.raldavio.runtime.hooks.HookController;

public class IntentActions {
    public static void on_startActivity(final Context context, final Intent intent, final Bundle options) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri data = intent.getData();
            // Prefix match on the whole URI string, so any query after "details" is accepted.
            if (data != null
                    && (data.toString().startsWith("market://details")
                    || data.toString().startsWith("http://play.google.com/store/apps/details")
                    || data.toString().startsWith("https://play.google.com/store/apps/details"))) {
                String appId = data.getQueryParameter("id");
                // Links without an id parameter report nothing.
                if (appId != null) {
                    Market market = new Market("com.android.vending");
                    AppInfo app = new AppInfo(market, appId, false);
                    HookController.onOtherAppImpression(app);
                }
            }
        }
    }
}
