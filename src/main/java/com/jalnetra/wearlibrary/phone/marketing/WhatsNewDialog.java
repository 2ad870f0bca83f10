/*
 * Builds a scrolling list of every released app, grouped by collection in the order
 * getAppsCollections returns, and wraps it in an AlertDialog titled with the app's label. show
 * displays the dialog directly. showCrossPromoOnce checks and sets a flag in private preferences,
 * and runs the caller's callback either at once or when the dialog is dismissed.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.wearlibrary.R;

import java.util.List;

/**
 * What's new: every released app, collection by collection (this app's first), with the news of
 * the apps in this app's bundle collection. Shown from the menu and the upgrade notification, and
 * once per install as a cross-promotion.
 */
public class WhatsNewDialog {

    public static void show(Activity activity) {
        create(activity).show();
    }

    /** Shows the dialog the first time only; the callback runs when it closes, or at once. */
    public static void showCrossPromoOnce(Activity activity, final Runnable callback) {
        SharedPreferences prefs = activity.getSharedPreferences("WhatsNewDialog", Activity.MODE_PRIVATE);
        if (prefs.getBoolean("crossPromoShown", false)) {
            callback.run();
            return;
        }
        // commit writes the flag synchronously before the dialog opens, so the dialog counts as
        // shown even if the app stops while it is open.
        prefs.edit().putBoolean("crossPromoShown", true).commit();
        AlertDialog dialog = create(activity);
        // Any dismissal, whether by the OK button or back, runs the callback exactly as the
        // already-shown path does.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callback.run();
            }
        });
        dialog.show();
    }

    private static AlertDialog create(Activity activity) {
        LinearLayout items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String collection : JalnetraWearApps.getAppsCollections(activity)) {
            // Only a collection's first released app shows the collection header; a collection
            // with no released apps adds nothing, not even a header.
            boolean first = true;
            for (JalnetraWearApps.App app : JalnetraWearApps.getFlatBundleApps(activity, collection)) {
                if (!app.isReleased) {
                    continue;
                }
                View item = inflater.inflate(R.layout.dialog_whatsnew_item, items, false);
                TextView header = (TextView) item.findViewById(R.id.whatsNewItemCollectionHeader);
                header.setText(collection);
                header.setVisibility(first ? View.VISIBLE : View.GONE);
                first = false;
                ((ImageView) item.findViewById(R.id.whatsNewItemIcon)).setImageResource(app.icon);
                ((TextView) item.findViewById(R.id.whatsNewItemTitle)).setText(app.name);
                ((TextView) item.findViewById(R.id.whatsNewItemSubTitle)).setText(app.description);
                // News lines are fetched only for apps in this app's bundle collection; the other
                // apps get null, which hides the text.
                List<String> news = JalnetraWearApps.isInFlatBundleCollection(activity, app.packageName)
                        ? app.getWhatsNewLines(activity) : null;
                TextView text = (TextView) item.findViewById(R.id.whatsNewItemText);
                text.setText(news == null ? "" : TextUtils.join("\n", news));
                // The text is hidden for null or an empty list; the lines "A" and "B" display as A
                // above B.
                text.setVisibility(news == null || news.isEmpty() ? View.GONE : View.VISIBLE);
                items.addView(item);
            }
        }
        // The ScrollView lets a long list scroll inside the dialog.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(items);
        // The title formats the application label through labelRes, so the label must be a string
        // resource for getString to find it.
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.new_notification_title,
                        activity.getString(activity.getApplicationInfo().labelRes)))
                .setView(scrollView)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
