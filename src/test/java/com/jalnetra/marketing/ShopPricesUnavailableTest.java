/*
 * Checks the shop popup when the billing service has no products, since addCatalogue is not called
 * here: the popup's error message must become visible.
 */
package com.jalnetra.marketing;

import static com.jalnetra.marketing.ShopTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;

import com.jalnetra.wearlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopPricesUnavailableTest {

    @Test
    public void popupSaysSoWhenNoPriceCanBeLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerBilling(app);
        InAppShop shop = startShop(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        shop.showShop(activity, "title");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Polled rather than checked once, because the price lookup finishes off the main thread.
        // idleUntil fails the test if the message is still hidden after about 5 s of retries.
        idleUntil(() -> dialog.findViewById(R.id.shopPopupErrorMessage).getVisibility() == View.VISIBLE);
    }
}
