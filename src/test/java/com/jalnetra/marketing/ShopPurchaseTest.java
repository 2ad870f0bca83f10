/*
 * Checks the shop popup with a full catalogue, then two purchases that must not unlock anything.
 * The first is a purchase flow that the user cancels. The second is a paid purchase whose
 * signature does not verify. After each one, the full version must stay locked.
 */
package com.jalnetra.marketing;

import static com.jalnetra.marketing.ShopTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.features.LicenseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopPurchaseTest {

    @Test
    public void popupShowsPricesAndNeitherUnpaidNorUnverifiedPurchaseUnlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerBilling(app);
        addCatalogue();
        InAppShop shop = startShop(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        shop.showShop(activity, "title");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup entries = (ViewGroup) dialog.findViewById(R.id.shopPopupEntries);
        // The two entries, full version and bundle, appear only once the prices have loaded, so
        // the test waits for them.
        idleUntil(() -> entries.getChildCount() == 2);
        // First hour: the full version at its price, the bundle on its first-day sale.
        assertEquals("€2.99", text(entries.getChildAt(0), R.id.shopPopupEntryPrice));
        // €6.69 is the price of app_bundle_flat_special_33_percent_off from addCatalogue, not the
        // regular €9.99. The full version shows its regular €2.99, not the €1.49 of its 50-percent
        // product.
        assertEquals("€6.69", text(entries.getChildAt(1), R.id.shopPopupEntryPrice));
        // The bundle lists this app first, then the rest of its collection.
        assertEquals("Launcher", text(entries.getChildAt(1), R.id.shopPopupAppItemTitle));

        ShadowActivity shadowActivity = Shadows.shadowOf(activity);
        // Clicking the first entry's buy button starts the billing flow through an intent sender
        // on the activity.
        entries.getChildAt(0).findViewById(R.id.shopPopupEntryButton).performClick();
        idleUntil(() -> shadowActivity.getLastIntentSenderRequest() != null);
        // 2343 is the request code the shop uses, and it is passed back unchanged into
        // onShopActivityResult below.
        assertEquals(2343, shadowActivity.getLastIntentSenderRequest().requestCode);
        // A cancelled result must leave the licence off, even though it carries the finished
        // purchase data.
        shop.onShopActivityResult(2343, Activity.RESULT_CANCELED, StandInBillingService.finishPurchase());
        idle();
        assertFalse(LicenseState.isFullVersion(app));

        // A paid purchase whose signature does not verify against the app's key grants nothing.
        StandInBillingService.payNextPurchase();
        // Opens the Google Play purchase of full_unlock_key directly, without going through the
        // popup's entries.
        shop.showGooglePlayShop(activity, "title", "full_unlock_key");
        idleUntil(() -> shadowActivity.getLastIntentSenderRequest().intentSender != null);
        shop.onShopActivityResult(2343, Activity.RESULT_OK, StandInBillingService.finishPurchase());
        idle();
        assertFalse(LicenseState.isFullVersion(app));
        assertFalse(LicenseState.isFlatBundle(app));
    }

    /**
     * Finds the view by id inside one popup entry; that view must be a TextView, or the cast
     * throws.
     */
    private static String text(View entry, int id) {
        return ((TextView) entry.findViewById(id)).getText().toString();
    }
}
