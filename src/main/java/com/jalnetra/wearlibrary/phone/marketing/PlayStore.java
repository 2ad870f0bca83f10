package com.jalnetra.wearlibrary.phone.marketing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnetra.marketing.JalnetraWearApps;

/** Opens an app's page in the Play Store, with the source as the referrer. */
public class PlayStore {

    public static void showApp(Context context, JalnetraWearApps.App app, String source) {
        // The equals sign after utm_source is written as %3D so the whole referrer stays one query
        // value; a source of "menu" gives referrer=utm_source%3Dmenu.
        Uri details = Uri.parse("market://details?id=" + app.packageName + "&referrer=utm_source%3D" + Uri.encode(source));
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the page.
        Intent intent = new Intent(Intent.ACTION_VIEW, details).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This second startActivity has no catch, so if nothing handles the https link either,
            // ActivityNotFoundException reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
