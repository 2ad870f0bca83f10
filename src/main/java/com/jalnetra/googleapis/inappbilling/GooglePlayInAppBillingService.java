/*
 * Talks to the Play billing service through one background thread: the constructor binds the
 * service, and every request first waits on a latch for that binding. getSkuDetails caches each
 * product's details so that onInAppPurchaseResult can later log the price paid. Both the purchase
 * check and the purchase result pass each purchase through grantsLicence. reportLicence stores the
 * first grant in preferences and tells the subclass on the main thread. Subclasses supply the
 * packages to check, the licence update, conversion logging and the change notification.
 */
package com.jalnetra.googleapis.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.jalnetra.marketing.JalnetraWearApps;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Google Play in-app billing (v3) for the shop: binds the billing service, loads prices, starts
 * purchases and reads the purchases of this app and of the packages that expose theirs. Only a
 * purchase whose signature verifies against the app's public key grants a licence.
 */
public abstract class GooglePlayInAppBillingService {
    private static final String TAG = "InAppBilling";
    private static final int API_VERSION = 3;
    private static final int RESULT_OK = 0;

    /**
     * Called on the main thread once per getSkuDetails call, whether the load succeeded, failed or
     * found no service.
     */
    public interface GetSkuDetailsCallback {
        /** The prices by product id, or null when they cannot be loaded. */
        void onSkuDetailsLoaded(Map<String, String> prices);
    }

    private final Context context;
    /**
     * One thread, so price loads, purchase checks and purchase starts run one at a time in the
     * order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counted down once, on the first connection; after a disconnect it stays open, so later waits
     * return the null service at once.
     */
    private final CountDownLatch connected = new CountDownLatch(1);
    /**
     * True while a purchase check is queued or running, so repeated unforced calls do not pile up
     * checks.
     */
    private final AtomicBoolean checking = new AtomicBoolean();
    /**
     * Product details by product id, filled by getSkuDetails and read when a purchase result is
     * logged; guarded by its own lock because it is written on the executor thread.
     */
    private final Map<String, JSONObject> skuDetails = new HashMap<>();
    /**
     * Volatile because the connection callbacks write it on the main thread and the executor
     * thread reads it.
     */
    private volatile IInAppBillingService service;
    /**
     * The source of the last started purchase, used as the label of the conversion logged when its
     * result arrives.
     */
    private String purchaseSource;

    /**
     * Binding starts at once, so requests made right after construction wait in awaitService
     * rather than failing.
     */
    public GooglePlayInAppBillingService(Context context) {
        this.context = context;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package makes only that app's billing service
        // match the bind action.
        intent.setPackage("com.android.vending");
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Read on the executor thread at each purchase check; the app's own package is added even when
     * this set leaves it out.
     */
    protected abstract Set<String> getInAppPurchaseExposingPackageNames();

    /**
     * Always called on the main thread: licenseChanged is true only when this report first turns
     * the stored licence on.
     */
    protected abstract void updateLicenseState(Context context, boolean licenseChanged, boolean newLicenseState);

    /**
     * Called on the thread that delivered the purchase result, with price 0 and a null currency
     * when the product's details were never loaded.
     */
    protected abstract void logConversion(Context context, String category, String action, String label, String transactionId,
                                          String productId, double price, String currency, String orderPayload, long timeStampInMillis);

    protected abstract void onInAppPurchasesChanged();

    public static byte[] keyToBytes(String key) {
        return Base64.decode(key, Base64.DEFAULT);
    }

    /** The billing service once bound, waiting a while for it; null when there is none. */
    private IInAppBillingService awaitService() throws InterruptedException {
        // If the binding has not happened within 10 seconds, the wait times out and the null
        // service is returned, so callers treat a slow bind like no service.
        connected.await(10, TimeUnit.SECONDS);
        return service;
    }

    public void getSkuDetails(final Collection<String> skus, final GetSkuDetailsCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> prices = null;
                try {
                    IInAppBillingService billing = awaitService();
                    if (billing != null) {
                        Bundle request = new Bundle();
                        // The billing call takes its product ids as an ArrayList in the request
                        // bundle, so any collection is copied into one.
                        request.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
                        Bundle result = billing.getSkuDetails(API_VERSION, context.getPackageName(), "inapp", request);
                        // A non-OK response leaves prices null, so the callback sees the same null
                        // as a failure.
                        if (result.getInt("RESPONSE_CODE") == RESULT_OK) {
                            prices = new HashMap<>();
                            for (String line : result.getStringArrayList("DETAILS_LIST")) {
                                JSONObject details = new JSONObject(line);
                                synchronized (skuDetails) {
                                    // The whole JSON entry is kept, not just the display price,
                                    // because the purchase log later needs price_amount_micros and
                                    // the currency code.
                                    skuDetails.put(details.getString("productId"), details);
                                }
                                prices.put(details.getString("productId"), details.getString("price"));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Could not load product details", e);
                    // A failure partway through the list would otherwise deliver only some of the
                    // prices; null reports the load as failed instead.
                    prices = null;
                }
                final Map<String, String> loaded = prices;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSkuDetailsLoaded(loaded);
                    }
                });
            }
        });
    }

    /**
     * Reads the purchases of this app and of the exposing packages. A check already running is
     * not repeated unless forced; the dialog is the purchase screen's, so none is shown here.
     */
    public void checkAlreadyPurchasedAsync(boolean showDialog, boolean force) {
        // Starts a check when none is pending; with force a second check is queued behind the
        // running one on the single thread instead of being dropped.
        if (!checking.compareAndSet(false, true) && !force) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    IInAppBillingService billing = awaitService();
                    if (billing == null) {
                        // Even this early return goes through finally, so checking is reset and
                        // the next call can check again.
                        return;
                    }
                    List<String> packages = new ArrayList<>();
                    // The app's own package goes first and duplicates from the exposing packages
                    // are skipped, so no package is queried twice.
                    packages.add(context.getPackageName());
                    for (String packageName : getInAppPurchaseExposingPackageNames()) {
                        if (!packages.contains(packageName)) {
                            packages.add(packageName);
                        }
                    }
                    boolean licensed = false;
                    for (String packageName : packages) {
                        Bundle owned = billing.getPurchases(API_VERSION, packageName, "inapp", null);
                        if (owned.getInt("RESPONSE_CODE") != RESULT_OK) {
                            // A package whose query fails adds no purchases but does not stop the
                            // others from being read.
                            continue;
                        }
                        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        for (int i = 0; i < data.size(); i++) {
                            // The OR keeps the result true once any purchase grants it, while
                            // grantsLicence still runs for every purchase in every package.
                            licensed |= grantsLicence(packageName, data.get(i), signatures.get(i));
                        }
                    }
                    // Reached only when every package was read without an exception, so a failed
                    // check changes no licence state.
                    reportLicence(licensed);
                } catch (Exception e) {
                    Log.w(TAG, "Could not read purchases", e);
                } finally {
                    checking.set(false);
                }
            }
        });
    }

    public void startPurchaseProcessAsync(final Activity activity, final int requestCode, final String sku,
                                          final boolean subscription, final String source) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    IInAppBillingService billing = awaitService();
                    if (billing == null) {
                        return;
                    }
                    // The source is sent as the purchase's developer payload as well as kept for
                    // the conversion label.
                    Bundle result = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                            subscription ? "subs" : "inapp", source);
                    if (result.getInt("RESPONSE_CODE") != RESULT_OK) {
                        return;
                    }
                    final PendingIntent buyIntent = result.getParcelable("BUY_INTENT");
                    // Set only once a buy intent exists, so a purchase that never started does not
                    // replace the label of the last one.
                    purchaseSource = source;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs on the main thread because the purchase screen is started
                                // from the activity; its result comes back to that activity under
                                // requestCode.
                                activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                            } catch (Exception e) {
                                Log.w(TAG, "Could not start the purchase screen", e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "Could not start the purchase of " + sku, e);
                }
            }
        });
    }

    /** The purchase screen's result: a verified purchase is logged and grants the licence. */
    public void onInAppPurchaseResult(Intent data) {
        // A missing response code reads as -1, so such results are ignored like failed ones.
        if (data == null || data.getIntExtra("RESPONSE_CODE", -1) != RESULT_OK) {
            return;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A purchase from the screen is checked against this app's own key only.
        if (purchaseData == null || !grantsLicence(context.getPackageName(), purchaseData, signature)) {
            return;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            String productId = purchase.getString("productId");
            JSONObject details;
            synchronized (skuDetails) {
                details = skuDetails.get(productId);
            }
            // Price example: price_amount_micros 1990000 divided by one million logs 1.99.
            logConversion(context, "InAppPurchase", "Purchased", purchaseSource, purchase.optString("orderId"), productId,
                    details == null ? 0 : details.getLong("price_amount_micros") / 1000000.0,
                    details == null ? null : details.getString("price_currency_code"),
                    purchase.optString("developerPayload"), purchase.getLong("purchaseTime"));
        } catch (Exception e) {
            // A logging failure, such as a missing purchaseTime, does not stop the verified
            // purchase from granting the licence.
            Log.w(TAG, "Could not log the purchase", e);
        }
        reportLicence(true);
        onInAppPurchasesChanged();
    }

    private void reportLicence(final boolean licensed) {
        SharedPreferences prefs = context.getSharedPreferences("GooglePlayInAppBilling", Context.MODE_PRIVATE);
        // True only when the licence turns on for the first time; a false report never clears the
        // stored value.
        final boolean changed = licensed && !prefs.getBoolean("Licensed", false);
        if (changed) {
            // commit writes synchronously, so the stored licence is saved before the subclass
            // hears of the change.
            prefs.edit().putBoolean("Licensed", true).commit();
        }
        // Posted so updateLicenseState always runs on the main thread, whether called from the
        // executor or from the purchase result.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateLicenseState(context, changed, licensed);
            }
        });
    }

    /** A purchased full version or bundle whose signature verifies against the package's key. */
    private static boolean grantsLicence(String packageName, String purchaseData, String signature) {
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            String productId = purchase.getString("productId");
            // All three must hold: state 0, a product id with one of the two licence prefixes, and
            // a signature valid under the key JalnetraWearApps gives for the package.
            return purchase.getInt("purchaseState") == 0
                    && (productId.startsWith("full_unlock_key") || productId.startsWith("app_bundle_flat"))
                    && verify(JalnetraWearApps.getPublicKey(packageName), purchaseData, signature);
        } catch (Exception e) {
            // Malformed JSON, a missing field or a failed verification all count as no licence
            // rather than an error.
            return false;
        }
    }

    private static boolean verify(byte[] publicKey, String data, String signature) throws Exception {
        // No key or no signature means the purchase cannot be verified, so it grants nothing.
        if (publicKey == null || publicKey.length == 0 || signature == null) {
            return false;
        }
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        // The signature covers the purchase JSON exactly as received, so the original string is
        // verified, not a re-serialized copy.
        verifier.update(data.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
