/*
 * Shows the shop dialog at once and fills it when Google Play's prices arrive. getSkuDetails is
 * asked for the full version and flat bundle product ids. Each id present in the returned price
 * map becomes an entry with a title, description and price, and the bundle entry also shows its
 * apps. A missing or empty map shows the error text instead. An entry's button closes the dialog
 * and starts the Google Play purchase for that product, passing the source along.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetra.googleapis.inappbilling.GooglePlayInAppBillingService;
import com.jalnetra.marketing.InAppShop;
import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.wearlibrary.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The shop dialog: the full version and the flat bundle of this app's collection, with their
 * prices from Google Play and the bundle's apps; buying goes through Google Play.
 */
public class PhoneShopPopup {

    public static void show(final Activity activity, final String source) {
        final InAppShop shop = InAppShop.getInstance();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_shop_popup, null);
        final ViewGroup entries = (ViewGroup) view.findViewById(R.id.shopPopupEntries);
        final TextView errorMessage = (TextView) view.findViewById(R.id.shopPopupErrorMessage);
        // The cancel button has no listener, so it just closes the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.shop_choose)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The dialog is shown before prices load; the callback adds entries to the dialog that is
        // already on screen.
        dialog.show();

        final String fullVersionId = shop.getFullVersionProductId();
        final String flatBundleId = shop.getFlatBundleProductId();
        shop.getSkuDetails(Arrays.asList(fullVersionId, flatBundleId), new GooglePlayInAppBillingService.GetSkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded(Map<String, String> prices) {
                // Both null and an empty map count as failure, and the entry list stays empty.
                if (prices == null || prices.isEmpty()) {
                    errorMessage.setVisibility(View.VISIBLE);
                    return;
                }
                String collection = shop.getFlatBundleCollection(activity);
                // There is no full-version entry when isSingleFullVersion is true or when Google
                // Play returned no price for that id.
                if (!shop.isSingleFullVersion() && prices.containsKey(fullVersionId)) {
                    addEntry(activity, dialog, entries, source, fullVersionId, prices.get(fullVersionId),
                            activity.getString(R.string.shop_full_version),
                            activity.getString(shop.isFullVersionSale() ? R.string.shop_full_version_description_50
                                    : R.string.shop_full_version_description), null);
                }
                if (prices.containsKey(flatBundleId)) {
                    // Takes the first case that holds: single full version gives the upgrade text,
                    // then the xmas sale text, then the sale text, otherwise the plain bundle
                    // text. For example, a shop that is not single-version with both sale flags on
                    // gets the xmas text.
                    int description = shop.isSingleFullVersion() ? R.string.shop_app_upgrade_to_flat_description
                            : shop.isFlatBundleXmasSale() ? R.string.shop_app_flat_description_33_xmas
                            : shop.isFlatBundleSale() ? R.string.shop_app_flat_description_33
                            : R.string.shop_app_flat_description;
                    // The collection name fills both the bundle's title and its description.
                    addEntry(activity, dialog, entries, source, flatBundleId, prices.get(flatBundleId),
                            activity.getString(R.string.shop_flat, collection), activity.getString(description, collection),
                            shop.getFlatBundleApps(activity));
                }
            }
        });
    }

    /**
     * Inflates one entry against entries without attaching it, so its layout params come from that
     * parent, then appends it. Entries appear in call order, full version before bundle.
     */
    private static void addEntry(final Activity activity, final AlertDialog dialog, ViewGroup entries, final String source,
                                 final String productId, String price, String title, String description,
                                 List<JalnetraWearApps.App> apps) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View entry = inflater.inflate(R.layout.dialog_shop_popup_entry, entries, false);
        ((TextView) entry.findViewById(R.id.shopPopupEntryText)).setText(title);
        ((TextView) entry.findViewById(R.id.shopPopupEntryDescription)).setText(description);
        ((TextView) entry.findViewById(R.id.shopPopupEntryPrice)).setText(price);
        // Only the bundle entry passes a list of apps; the full version passes null and shows no
        // icons.
        if (apps != null) {
            ViewGroup images = (ViewGroup) entry.findViewById(R.id.shopPopupEntryImages);
            for (JalnetraWearApps.App app : apps) {
                View item = inflater.inflate(R.layout.dialog_shop_popup_app_item, images, false);
                ((ImageView) item.findViewById(R.id.shopPopupAppItemIcon)).setImageResource(app.icon);
                ((TextView) item.findViewById(R.id.shopPopupAppItemTitle)).setText(app.name);
                images.addView(item);
            }
        }
        entry.findViewById(R.id.shopPopupEntryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the purchase flow starts for this entry's product
                // id.
                dialog.dismiss();
                InAppShop.getInstance().showGooglePlayShop(activity, source, productId);
            }
        });
        entries.addView(entry);
    }
}
