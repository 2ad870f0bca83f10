/*
 * Checks a purchase recheck, run once directly and once through the purchases-changed broadcast.
 * Each run must query StandInBillingService for every app id of the family, and the app must stay
 * on the free version when the store holds no purchases.
 */
package com.jalnetra.marketing;

import static com.jalnetra.marketing.ShopTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.jalnetra.wearlibrary.phone.features.LicenseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRecheckTest {

    @Test
    public void recheckOnACleanStoreAndOnASiblingsBroadcastChangesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerBilling(app);
        InAppShop shop = startShop(app);

        shop.checkAlreadyPurchasedAsync(true, true);
        // This app's purchases, then those of every app of the family.
        idleUntil(() -> StandInBillingService.purchaseQueries().size() == JalnetraWearApps.getAllAppIds().size());
        assertTrue(StandInBillingService.purchaseQueries().get(0).equals(app.getPackageName()));
        assertFalse(LicenseState.isFullVersion(app));

        // setPackage limits the broadcast to this app; receiving it is enough to start a second
        // full round of queries.
        app.sendBroadcast(new Intent(InAppPurchasesChangedReceiver.ACTION).setPackage(app.getPackageName()));
        // Each round adds one query per app id, so two rounds give twice getAllAppIds().size().
        idleUntil(() -> StandInBillingService.purchaseQueries().size() == 2 * JalnetraWearApps.getAllAppIds().size());
        assertFalse(LicenseState.isFullVersion(app));
    }
}
