/*
 * Reports Google Play in-app billing activity of the host app to HookController: purchases,
 * purchase impressions and product prices. In the main process, application create binds to the
 * Play billing service, and each connection queues a query on a single-thread executor for owned
 * in-app items and subscriptions. The on_* entry points receive the arguments and results of the
 * app's own billing calls. SKU details results fill a price cache, a successful buy intent is
 * remembered so that launching it counts as an impression, and a successful purchase activity
 * result is reported. Purchases are reported only while checkFakeVerifies returns false, and all
 * state sits in static fields shared by these calls.
 */
package com.raldavio.runtime.integrations;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.raldavio.api.InAppProduct;
import com.raldavio.api.Market;
import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.util.RuntimeLog;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {
    /**
     * One worker with an unbounded queue, so purchase queries run one at a time in submission
     * order; stays null outside the main process or if setup threw, which turns
     * startGettingPurchases into a no-op.
     */
    private static ThreadPoolExecutor executor;
    private static ServiceConnection serviceConnection;
    /**
     * Set when the binding connects and cleared when it drops; reads and writes are guarded by
     * inAppBillingServiceLock.
     */
    private static IInAppBillingService inAppBillingService;

    public static void onApplicationCreate() {
        // Other processes of the app never bind, so they never report purchases from a query.
        if (RuntimeHolder.get().isMainProcess()) {
            try {
                // Core and maximum size are both 1 with zero keep-alive.
                executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Cleared under the lock so the null check in getPurchases sees the
                        // disconnect and skips the query.
                        synchronized (inAppBillingServiceLock) {
                            inAppBillingService = null;
                        }
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        synchronized (inAppBillingServiceLock) {
                            try {
                                // asInterface wraps the raw binder in the generated AIDL proxy.
                                inAppBillingService = IInAppBillingService.Stub.asInterface(service);
                            } catch (Throwable e) {
                                RuntimeLog.d("InAppBilling", "Failed to initialize");
                            }
                        }
                        // Queued even if asInterface threw; the field is then still null from
                        // start-up or the last disconnect, so the task does nothing.
                        startGettingPurchases();
                    }
                };
                // An explicit package is set because bindService rejects implicit service intents
                // on Android 5.0 and later.
                Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                // BIND_AUTO_CREATE starts the billing service if it is not running; the connection
                // callbacks then drive the first query.
                RT.getApplication().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable e) {
                RuntimeLog.d("InAppBilling", "Failed to initialize");
            }
        }
    }

    /**
     * Queues a fresh purchase query; before initialization, or in a non-main process, it does
     * nothing.
     */
    public static void reload() {
        startGettingPurchases();
    }

    private static void startGettingPurchases() {
        try {
            if (executor == null) {
                return; // not initialized
            }
            // Each run queries in-app items first, then subscriptions, so products of the two
            // types are reported in that order.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    getPurchases("inapp");
                    getPurchases("subs");
                }

                // Returns quietly while unbound; DeadObjectException means the billing process
                // died and is only logged at debug level, while other failures are reported as
                // wtf.
                private void getPurchases(String type) {
                    try {
                        synchronized (inAppBillingServiceLock) {
                            if (inAppBillingService == null) {
                                return;
                            }
                        }
                        // API version 3; a null continuation token requests the first page of
                        // results.
                        Bundle ownedItems = inAppBillingService.getPurchases(3,
                                RT.getApplication().getPackageName(), type, null);
                        // isSubs is true only for the "subs" query and is used for products with
                        // no fresh cached details.
                        getPurchases(ownedItems, "subs".equals(type));
                    } catch (DeadObjectException e) {
                        RuntimeLog.d("InAppBilling", "Dead object", e);
                    } catch (Exception e) {
                        RuntimeLog.wtf("InAppBilling", e);
                    }
                }

                private void getPurchases(Bundle ownedItems, boolean isSubs) {
                    // Bundle.getInt yields 0 for a missing key, and 0 maps to RESULT_OK.
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // checkFakeVerifies runs only after an OK response, and a true result drops
                    // the whole batch.
                    if (ResponseCode.valueOf(response) == ResponseCode.RESULT_OK
                            && !checkFakeVerifies()) {
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList =
                                ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // Purchase data and signature lists are paired by index.
                        for (int i = 0; i < ownedSkus.size(); ++i) {
                            processPurchase(ownedSkus.get(i), signatureList.get(i), isSubs);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            RuntimeLog.wtf("InAppBilling", e);
        }
    }

    /**
     * Synchronized on the class, so purchases from the executor thread and from onActivityResult
     * are reported one at a time.
     */
    private static synchronized void processPurchase(String data, String signature, boolean isSubs) {
        // Null or unparseable purchase JSON reports nothing.
        Purchase purchase = getPurchase(data);
        if (purchase != null) {
            InAppProduct product = getInAppProduct(purchase.purchaseTime, purchase.productId, isSubs);
            HookController.onInAppProductPurchase(purchase.purchaseTime, product);
        }
    }

    /**
     * Feeds the result of the app's SKU details query into the price cache used by
     * getInAppProduct.
     */
    public static void on_getSkuDetails(Bundle result, Object service, int i, String packageName,
                                        String type, Bundle skusBundle) {
        addSkuDetails(result);
    }

    /**
     * Keeps the sender and product id of the latest successful buy intent; each success overwrites
     * the previous pair.
     */
    public static void on_getBuyIntent(Bundle result, Object service, int apiVersion, String packageName,
                                       String productId, String type, String developerPayload) {
        int response = result.getInt("RESPONSE_CODE");
        if (ResponseCode.valueOf(response) == ResponseCode.RESULT_OK) {
            PendingIntent purchaseIntent = result.getParcelable("BUY_INTENT");
            // The IntentSender is kept so onStartIntentSender can recognize this purchase flow
            // when the app launches it.
            buyIntent = purchaseIntent.getIntentSender();
            buyIntentProductId = productId;
        }
    }

    /**
     * Calls from anything other than an Activity are ignored.
     */
    public static void on_startIntentSenderForResult(Object activity,
                                                     IntentSender intent,
                                                     int requestCode, Intent fillInIntent,
                                                     int flagsMask, int flagsValues,
                                                     int extraFlags) {
        if (activity instanceof Activity) {
            onStartIntentSender((Activity) activity, intent, requestCode);
        }
    }

    private static void onStartIntentSender(Activity activity, IntentSender intent,
                                            int requestCode) {
        // IntentSender.equals is true when both represent the same pending operation, so only
        // launching the remembered buy intent counts; the impression uses the current time and
        // isSubs false, so cached details supply the price if present.
        if (intent != null && intent.equals(buyIntent)) {
            HookController.onInAppProductImpression(getInAppProduct(System.currentTimeMillis(),
                    buyIntentProductId, false));
        }
    }

    /**
     * Written by on_getBuyIntent and read by onStartIntentSender; both stay null until the first
     * successful buy intent.
     */
    private static IntentSender buyIntent;
    private static String buyIntentProductId;


    /**
     * Any activity result with all three billing extras is treated as a purchase flow result,
     * whatever its request or result code.
     */
    public static void onActivityResult(Object object, int requestCode, int resultCode, Intent data) {
        if (object instanceof Activity) {
            if (data != null) {
                if (data.hasExtra("RESPONSE_CODE") &&
                        data.hasExtra("INAPP_PURCHASE_DATA") &&
                        data.hasExtra("INAPP_DATA_SIGNATURE")) {
                    int response = data.getIntExtra("RESPONSE_CODE", 0);
                    RuntimeLog.d("InAppBilling", "onActivityResult " + ResponseCode.valueOf(response));
                    if (ResponseCode.valueOf(response) == ResponseCode.RESULT_OK) {
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        if (!checkFakeVerifies()) {
                            // Reported as a non-subscription; if the product has cached details,
                            // getInAppProduct takes the type from them instead, because the
                            // purchase time is recent.
                            processPurchase(purchaseData, dataSignature, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Declaration order matters: the constant at ordinal i stands for billing response code i, so
     * reordering constants changes the mapping.
     */
    private enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED;

        /**
         * For example 7 gives RESULT_ITEM_ALREADY_OWNED, while -1 or 12 fall outside 0..8 and give
         * RESULT_ERROR.
         */
        private static ResponseCode valueOf(int response) {
            ResponseCode[] values = ResponseCode.values();
            if (response >= 0 && response < values.length) {
                return values[response];
            }
            return ResponseCode.RESULT_ERROR;
        }
    }

    /**
     * Missing required keys throw JSONException and give null, so the purchase is skipped.
     */
    private static Purchase getPurchase(String data) {
        if (data == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(data);
            // The value is not kept, but a missing or non-integer purchaseState makes the purchase
            // unparseable.
            o.getInt("purchaseState");
            String productId = o.getString("productId");
            String packageName = o.getString("packageName");
            long purchaseTime = o.getLong("purchaseTime");
            // orderId becomes an empty string when absent; developerPayload becomes null.
            String orderId = o.optString("orderId");
            String purchaseToken = o.getString("purchaseToken");
            String developerPayload = o.optString("developerPayload", null);
            return new Purchase(orderId, packageName, productId, purchaseTime, developerPayload, purchaseToken);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Uses cached price, currency and type only when details exist and the purchase is less than
     * 24 hours (86,400,000 ms) old. Example: a purchase 25 hours old yields price 0, currency null
     * and the caller's isSubs flag.
     */
    private static InAppProduct getInAppProduct(final long purchaseTime, String productId, boolean isSubs) {
        final SkuDetails details = skuDetails.get(productId);
        if (details == null || purchaseTime <= System.currentTimeMillis() - 24 * 3600 * 1000L) {
            return new InAppProduct(
                    new Market("com.android.vending"),
                    productId, isSubs, 0L, null);
        } else {
            return new InAppProduct(new Market("com.android.vending"), productId,
                    "subs".equals(details.type), details.priceInMicros, details.currencyCode);
        }
    }

    /**
     * Keyed by productId; a later details query replaces the entry for the same SKU, and nothing
     * removes entries.
     */
    private static Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    /**
     * Guards inAppBillingService between the binder callbacks and the executor thread.
     */
    private static Object inAppBillingServiceLock = new Object();

    /**
     * All seven fields are required, and one malformed entry throws and stops the loop; entries
     * cached before it remain.
     */
    private static void addSkuDetails(Bundle bundle) {
        try {
            int response = bundle.getInt("RESPONSE_CODE");
            if (ResponseCode.valueOf(response) == ResponseCode.RESULT_OK) {
                ArrayList<String> arrayList = bundle.getStringArrayList("DETAILS_LIST");
                if (arrayList != null) {
                    for (String responseLine : arrayList) {
                        JSONObject object = new JSONObject(responseLine);
                        String sku = object.getString("productId");
                        String type = object.getString("type");
                        String description = object.getString("description");
                        String title = object.getString("title");
                        String price = object.getString("price");
                        // Despite the variable name, this holds the currency code, stored as
                        // SkuDetails.currencyCode.
                        String currencyDivider = object.getString("price_currency_code");
                        long priceInMicros = object.getLong("price_amount_micros");
                        skuDetails.put(sku, new SkuDetails(type, sku, title, description, price, priceInMicros, currencyDivider));
                    }
                }
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    // True when a bogus signature verifies against the app's own key, i.e. signature checks are faked
    private static boolean checkFakeVerifies() {
        // Any failure, such as missing package info or an unparsable certificate, logs and returns
        // false, so purchases are still reported.
        try {
            // Public key of the app's own signing certificate
            byte[] keyBytes = RT.getApplication().getPackageManager().
                    getPackageInfo(RT.getApplication().getPackageName(),
                            PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            // Only the first signing certificate is used; it is parsed as X.509 to get the public
            // key.
            ByteArrayInputStream is = new ByteArrayInputStream(keyBytes);
            PublicKey instance = ((X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(is))
                    .getPublicKey();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(instance);
            signature.update("xxx".getBytes());
            // An exception from decoding or verification also lands in the catch and gives false.
            return signature.verify(Base64.decode("xxx", Base64.DEFAULT));
        } catch (Throwable e) {
            RuntimeLog.wtf("Verify check error", e);
            return false;
        }
    }

    /**
     * Parsed purchase JSON; processPurchase reads productId and purchaseTime from it.
     */
    private static class Purchase {
        public String orderId;
        public String packageName;
        public String productId;
        public long purchaseTime;
        public String developerPayload;
        public String purchaseToken;

        public Purchase(String orderId, String packageName, String productId, long purchaseTime, String developerPayload, String purchaseToken) {
            this.orderId = orderId;
            this.packageName = packageName;
            this.productId = productId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
            this.purchaseToken = purchaseToken;
        }
    }

    /**
     * Immutable price cache entry built from one DETAILS_LIST line; getInAppProduct reads type,
     * priceInMicros and currencyCode.
     */
    private static class SkuDetails {
        public final String type;
        public final String id;
        public final String title;
        public final String description;
        public final String price;
        public final String currencyCode;
        public final long priceInMicros;

        public SkuDetails(String type, String sku, String title, String description,
                          String price, long priceInMicros, String currencyDivider) {
            this.type = type;
            this.id = sku;
            this.title = title;
            this.description = description;
            this.price = price;
            this.priceInMicros = priceInMicros;
            this.currencyCode = currencyDivider;
        }
    }
}
