/*
 * A card that shows the released apps of the flat bundle twice: as a row of 50 dp icons in a
 * summary, and as full items in a details list that the expand control reveals. The constructor
 * inflates the layout once. update rebuilds both lists from scratch on every call and wires the
 * buttons. The buy button opens the activity's shop with the source "bundleButton".
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.activities.CompanionAppActivityBase;
import com.jalnetra.wearlibrary.phone.features.LicenseState;

/**
 * The apps of this app's own collection; its button offers the bundle until the licence has it.
 */
public class CompanionAppActivityAppsCard extends LinearLayout {

    public CompanionAppActivityAppsCard(Context context) {
        super(context);
        // Inflating with a null parent drops the root's layout params, so addView supplies
        // match-parent width and wrap-content height.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.activity_app_apps_card, null);
        addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void update(final CompanionAppActivityBase activity) {
        JalnetraWearApps.App thisApp = JalnetraWearApps.getThisApp(getContext());
        ((TextView) findViewById(R.id.appAppsCardTitle)).setText(getResources().getString(R.string.apps_collection, thisApp.collection));
        LinearLayout summaryList = (LinearLayout) findViewById(R.id.appAppsCardSummaryList);
        // Both lists are cleared first so that repeated update calls do not pile up duplicate
        // entries.
        summaryList.removeAllViews();
        LinearLayout detailsList = (LinearLayout) findViewById(R.id.appAppsCardDetails);
        detailsList.removeAllViews();
        // Converts 50 dp to pixels. At density 2.0 the icons are 100 px square; the cast
        // truncates, so a density of 1.33 gives 66.
        int iconSize = (int) (50 * getResources().getDisplayMetrics().density);
        for (final JalnetraWearApps.App app : JalnetraWearApps.getFlatBundleApps(getContext())) {
            // Unreleased apps appear in neither list.
            if (!app.isReleased) {
                continue;
            }
            ImageView appImageView = new ImageView(getContext());
            appImageView.setImageResource(app.icon);
            summaryList.addView(appImageView, new LayoutParams(iconSize, iconSize));
            View item = LayoutInflater.from(getContext()).inflate(R.layout.app_item, null);
            ((ImageView) item.findViewById(R.id.appItemIcon)).setImageResource(app.icon);
            ((TextView) item.findViewById(R.id.appItemTitle)).setText(app.name);
            ((TextView) item.findViewById(R.id.appItemSubTitle)).setText(app.description);
            detailsList.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Expanding only goes one way; nothing in this class hides the details or shows the
        // summary again.
        findViewById(R.id.appAppsCardExpand).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.appAppsCardSummary).setVisibility(GONE);
                findViewById(R.id.appAppsCardDetails).setVisibility(VISIBLE);
            }
        });
        View button = findViewById(R.id.appAppsCardButton);
        // Visibility is recomputed on every update, so a licence change takes effect on the next
        // call.
        button.setVisibility(LicenseState.isFlatBundle(getContext()) ? GONE : VISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showShop("bundleButton");
            }
        });
    }
}
