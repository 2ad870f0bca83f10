/*
 * Builds a promo card for the released apps of a bundle chosen by an app prefix, in two forms: a
 * row of icons shown at first, and a list of icon, name and description rows revealed by an expand
 * button. Every entry opens that app's store page, tagged "banner". update can be called again to
 * rebuild the card.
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

public class CompanionAppActivityAppsPromoCard extends LinearLayout {

    private ViewGroup layout;

    public CompanionAppActivityAppsPromoCard(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The layout is inflated without a parent, so its own root layout params are dropped;
        // addView then sets full width and content height.
        layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.activity_app_apps_promo_card, null);
        addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void update(CompanionAppActivityBase activity, String appPrefix) {
        TextView titleView = (TextView) findViewById(R.id.appAppsPromoCardTitle);
        titleView.setText(getResources().getString(R.string.apps_collection, appPrefix));

        LinearLayout summaryList = (LinearLayout) findViewById(R.id.appAppsPromoCardSummaryList);
        // Both lists are emptied first, so calling update again does not add the apps a second
        // time.
        summaryList.removeAllViews();

        LinearLayout detailsList = (LinearLayout) findViewById(R.id.appAppsPromoCardDetails);
        detailsList.removeAllViews();

        for (final JalnetraWearApps.App app : JalnetraWearApps.getFlatBundleApps(getContext(), appPrefix)) {
            // Apps not yet released get neither an icon nor a detail row.
            if (!app.isReleased) {
                continue;
            }
            ImageView appImageView = new ImageView(getContext());
            appImageView.setImageResource(app.icon);
            // Sizes are given in dp, turned into pixels and truncated: at density 1.5 the icon is
            // 75 px square and the right margin is 7.5, so 7 px.
            int iconSize = (int) (50 * getResources().getDisplayMetrics().density);
            LayoutParams imageViewLayoutParams = new LayoutParams(iconSize, iconSize);
            imageViewLayoutParams.rightMargin = (int) (5 * getResources().getDisplayMetrics().density);
            summaryList.addView(appImageView, imageViewLayoutParams);

            appImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayStore.showApp(getContext(), app, "banner");
                }
            });

            View item = LayoutInflater.from(getContext()).inflate(R.layout.app_item, null);
            detailsList.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ImageView) item.findViewById(R.id.appItemIcon)).setImageResource(app.icon);
            ((TextView) item.findViewById(R.id.appItemTitle)).setText(app.name);
            ((TextView) item.findViewById(R.id.appItemSubTitle)).setText(app.description);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayStore.showApp(getContext(), app, "banner");
                }
            });
        }

        // The switch goes one way only: nothing here hides the details or shows the summary again.
        findViewById(R.id.appAppsPromoCardExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.appAppsPromoCardSummary).setVisibility(GONE);
                findViewById(R.id.appAppsPromoCardDetails).setVisibility(VISIBLE);
            }
        });

    }

}
