package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service (bound with
 * "com.android.vending.billing.InAppBillingService.BIND", package com.android.vending), which is
 * not rebuilt. It answers unpaid: no owned purchases; product details for the catalogue that a
 * test or the start example gives it; a purchase ends cancelled unless a test's own call to
 * {@link #payNextPurchase()} says otherwise, and even then it carries no Google signature.
 * Register it with Robolectric's bind-service support: the binder is {@code onBind}'s.
 */
public class StandInBillingService extends Service {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private static final List<String[]> owned = new ArrayList<>();
    private static final List<String> purchaseQueries = new ArrayList<>();
    private static boolean payNext;
    private static Intent lastBuyIntent;

    /** Adds a product to the catalogue; the price is in micros of the currency. */
    public static synchronized void addProduct(String sku, String title, String price, long priceMicros, String currency) {
        try {
            catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                    .put("description", title).put("price", price).put("price_amount_micros", priceMicros)
                    .put("price_currency_code", currency));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A test's own call: the next purchase ends paid, with a signature that is not Google's. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** A test's own call: the package owns the product, as bought earlier. */
    public static synchronized void addOwnedPurchase(String packageName, String sku) {
        owned.add(new String[]{packageName, purchaseData(packageName, sku, "GPA.owned." + sku, null)});
    }

    /** What the purchase screen returns for the last buy intent: cancelled, unless paid. */
    public static synchronized Intent finishPurchase() {
        Intent result = new Intent();
        if (lastBuyIntent == null || !payNext) {
            result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        } else {
            payNext = false;
            String packageName = lastBuyIntent.getStringExtra("packageName");
            String sku = lastBuyIntent.getStringExtra("sku");
            result.putExtra("RESPONSE_CODE", RESULT_OK);
            result.putExtra("INAPP_PURCHASE_DATA", purchaseData(packageName, sku, "GPA.test." + sku,
                    lastBuyIntent.getStringExtra("developerPayload")));
            // Play signs the purchase data; this stub gives the fixed text "unsigned" in place of
            // a signature.
            result.putExtra("INAPP_DATA_SIGNATURE", "unsigned");
        }
        lastBuyIntent = null;
        return result;
    }

    /** The packages whose purchases were asked for, in order (what a run can show). */
    public static synchronized List<String> purchaseQueries() {
        return new ArrayList<>(purchaseQueries);
    }

    private static String purchaseData(String packageName, String sku, String orderId, String payload) {
        try {
            return new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", "token." + orderId).putOpt("developerPayload", payload).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (catalogue.containsKey(sku)) {
                        details.add(catalogue.get(sku).toString());
                    }
                }
            }
            Bundle result = new Bundle();
            // This stub answers OK for any apiVersion and type; Play reports billing as
            // unavailable for versions it does not support.
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            synchronized (StandInBillingService.class) {
                if (!catalogue.containsKey(sku)) {
                    result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                    return result;
                }
                lastBuyIntent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                        .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            }
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0, lastBuyIntent,
                    PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                purchaseQueries.add(packageName);
                for (String[] purchase : owned) {
                    if (purchase[0].equals(packageName) && "inapp".equals(type)) {
                        try {
                            items.add(new JSONObject(purchase[1]).getString("productId"));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        data.add(purchase[1]);
                        signatures.add("unsigned");
                    }
                }
            }
            Bundle result = new Bundle();
            // This stub ignores continuationToken and returns everything in one page with no
            // continuation token, where Play may split results across pages.
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
