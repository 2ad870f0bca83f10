/*
 * Checks that billing calls reported to RT, and purchases the user already owned, become in-app
 * product events. A billing service from ShopTestSupport is bound and given a catalogue and one
 * owned purchase before the runtime starts with an impression event and a purchase event. The test
 * then repeats what instrumented code would do: each billing call is made and its result passed to
 * the matching RT hook. Finally it polls the upload files until both purchases appear.
 */
package com.raldavio.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.jalnetra.marketing.ShopTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTrackingTest {

    /**
     * Two parameter expressions shared by both events: each loads argument 0, the InAppProduct,
     * and calls a getter on it, giving "product" as a string and "micros" as a long.
     */
    private static String productParameters() {
        return "{\"name\": \"product\", \"code\": [{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"invoke\", "
                + "\"memberSpec\": \"com/raldavio/api/InAppProduct getProductId ()Ljava/lang/String;\", \"classHash\": \"0\", \"memberHash\": \"0\"}, {\"opCode\": \"return\"}]},"
                + "{\"name\": \"micros\", \"code\": [{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"invoke\", "
                + "\"memberSpec\": \"com/raldavio/api/InAppProduct getPriceInMicros ()J\", \"classHash\": \"0\", \"memberHash\": \"0\"}, {\"opCode\": \"return\"}]}";
    }

    @Test
    public void billingCallsAndOwnedPurchasesBecomeEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IInAppBillingService billing = IInAppBillingService.Stub.asInterface(ShopTestSupport.registerBilling(app));
        ShopTestSupport.addCatalogue();
        // Added before the runtime starts, so this purchase can only reach the events through the
        // replay of owned purchases.
        StandInBillingService.addOwnedPurchase(app.getPackageName(), "app_bundle_flat");
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": ["
                + RuntimeTestSupport.event("shop_impression", "on_in_app_product_impression", "", productParameters(), "")
                + "," + RuntimeTestSupport.event("shop_purchase", "on_in_app_product_purchase", "", productParameters(), "")
                + "]}");
        // Lets the work queued by startup and the service binding run before the billing calls
        // below.
        ShopTestSupport.idle();

        // As instrumented billing code reports each call to the runtime.
        String packageName = app.getPackageName();
        Bundle skus = new Bundle();
        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList("full_unlock_key")));
        // Each RT hook receives the billing call's result first, then the receiver and the same
        // arguments the call got.
        RT.on_getSkuDetails(billing.getSkuDetails(3, packageName, "inapp", skus), billing, 3, packageName, "inapp", skus);
        Bundle buy = billing.getBuyIntent(3, packageName, "full_unlock_key", "inapp", "title");
        RT.on_getBuyIntent(buy, billing, 3, packageName, "full_unlock_key", "inapp", "title");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 2343 is reused in onActivityResult below so the result can be matched to
        // this purchase flow.
        RT.on_startIntentSenderForResult(activity, ((PendingIntent) buy.getParcelable("BUY_INTENT")).getIntentSender(),
                2343, new Intent(), 0, 0, 0);
        StandInBillingService.payNextPurchase();
        RT.onActivityResult(activity, 2343, Activity.RESULT_OK, StandInBillingService.finishPurchase());

        List<JSONObject> lines;
        List<String> purchases = new ArrayList<>();
        // The replay runs on the runtime's billing thread: wait for both purchases.
        for (int i = 0; i < 5 && purchases.size() < 2; i++) {
            lines = RuntimeTestSupport.flushedLines(app);
            purchases.clear();
            for (JSONObject line : lines) {
                if (line.getString("eventName").equals("shop_purchase") && line.has("params")) {
                    purchases.add(params(line));
                }
            }
        }
        lines = RuntimeTestSupport.flushedLines(app);
        // The impression carries the catalogue price in micros, so 2990000 is 2.99 in whole units.
        assertEquals("full_unlock_key 2990000", params(RuntimeTestSupport.find(lines, "shop_impression", "params")));
        // The owned bundle, replayed when the billing service connected, and the new purchase.
        Collections.sort(purchases);
        assertEquals(Arrays.asList("app_bundle_flat 0", "full_unlock_key 2990000"), purchases);
    }

    /**
     * Joins the product id and micros as "id micros". A missing product gives "null", and missing
     * micros gives -1. Any key other than "product" is read as longValue, so the owned bundle
     * shows up as "app_bundle_flat 0".
     */
    private static String params(JSONObject line) throws Exception {
        assertNotNull(line);
        String product = null;
        long micros = -1;
        for (int i = 0; i < line.getJSONArray("params").length(); i++) {
            JSONObject param = line.getJSONArray("params").getJSONObject(i);
            if (param.getString("key").equals("product")) {
                product = param.getJSONObject("value").getString("stringValue");
            } else {
                micros = param.getJSONObject("value").getLong("longValue");
            }
        }
        return product + " " + micros;
    }
}
