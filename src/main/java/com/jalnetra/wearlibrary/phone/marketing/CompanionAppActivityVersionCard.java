/*
 * Fills a card with the app icon, the version string, an upgrade button and a full-version feature
 * summary, and asks the activity to show the card only when the license is not a flat bundle. The
 * button is hidden for the full version and otherwise opens the shop with "upgrade"; an expand
 * button swaps the short summary for the full feature list.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.content.Context;
import android.text.Html;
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

public class CompanionAppActivityVersionCard extends LinearLayout {

    private ViewGroup layout;

    public CompanionAppActivityVersionCard(Context context) {
        super(context);
        init();
    }

    private void init() {
        layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.activity_app_version_card, null);
        addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void update(final CompanionAppActivityBase activity) {
        boolean isFull = LicenseState.isFullVersion(getContext());
        activity.showCard(this, !LicenseState.isFlatBundle(getContext()));

        ((ImageView) findViewById(R.id.appVersionCardIcon)).setImageResource(JalnetraWearApps.getAppIcon(getContext()));
        ((TextView) findViewById(R.id.appVersionCardTitle)).setText(activity.getVersionString());

        View cta = findViewById(R.id.appVersionCardButton);
        cta.setVisibility(isFull ? View.GONE : View.VISIBLE);
        cta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.showShop("upgrade");
            }

        });

        final TextView summaryView = (TextView) findViewById(R.id.appVersionCardSummary);
        summaryView.setText(getResources().getString(R.string.full_version_includes));
        // Each update resets the summary to the heading and shows the expand button again, even if
        // the card was expanded before.
        final View expandButton = findViewById(R.id.appVersionCardExpand);
        expandButton.setVisibility(View.VISIBLE);
        expandButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button hides itself, since the full text leaves nothing more to expand.
                expandButton.setVisibility(View.GONE);
                // The heading is bolded and followed by the features text; newlines become <br/>
                // because HTML rendering would otherwise fold them into spaces, so "A\nB" shows as
                // two lines.
                String fullVersionFeatures = "<b>" +
                        getResources().getString(R.string.full_version_includes) + "</b>" + "\n" +
                        JalnetraWearApps.getFeaturesText(getContext());
                summaryView.setText(Html.fromHtml(fullVersionFeatures.replace("\n", "<br/>")));
            }

        });
    }

}
