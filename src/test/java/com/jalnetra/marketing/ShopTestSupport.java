/*
 * Sets up the shop for Robolectric tests. registerBilling routes Google Play's billing bind intent
 * to StandInBillingService, addCatalogue gives that service its products, and startShop runs the
 * shop's initialisation. idle and idleUntil drive the main looper while billing work runs on
 * another thread. Every test in this package calls registerBilling before startShop.
 */
package com.jalnetra.marketing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.jalnetra.googleapis.R;
import com.jalnetra.util.NotificationChannels;
import com.jalnetra.wearlibrary.phone.marketing.PhoneInAppShop;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The shop's start as PhoneApplication.onCreate does it, against the billing stand-in. */
public final class ShopTestSupport {

    /** Binds Google Play's billing intent to the stand-in, as Robolectric's bind-service support allows. */
    public static IBinder registerBilling(Application app) {
        StandInBillingService service = Robolectric.setupService(StandInBillingService.class);
        Intent bind = new Intent(StandInBillingService.BIND_ACTION).setPackage("com.android.vending");
        IBinder binder = service.onBind(bind);
        // Any bindService call whose intent equals bind, with the same action and package, is
        // answered with this component and binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), binder);
        return binder;
    }

    public static void addCatalogue() {
        // Prices are also given in micros: 2990000 micros is 2.99 EUR. Each discounted product id
        // is the base id followed by a _special_N_percent_off suffix.
        StandInBillingService.addProduct("full_unlock_key", "Full version", "€2.99", 2990000, "EUR");
        StandInBillingService.addProduct("full_unlock_key_special_50_percent_off", "Full version", "€1.49", 1490000, "EUR");
        StandInBillingService.addProduct("app_bundle_flat", "Bundle", "€9.99", 9990000, "EUR");
        StandInBillingService.addProduct("app_bundle_flat_special_33_percent_off", "Bundle", "€6.69", 6690000, "EUR");
    }

    /** NotificationChannels.init and PhoneInAppShop.init, as in PhoneApplication.onCreate. */
    public static InAppShop startShop(Application app) {
        NotificationChannels.init(app);
        PendingIntent showShop = PendingIntent.getActivity(app, 0, new Intent("show_shop"), PendingIntent.FLAG_IMMUTABLE);
        PhoneInAppShop.init(app, R.drawable.ic_launcher_launcher, R.string.app_name, showShop);
        // Runs the work that init posted to the main looper before the instance is handed back.
        idle();
        return InAppShop.getInstance();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work runs on the billing thread too). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 500 rounds of a 10 ms sleep, about 5 s in all. The sleep gives the billing
        // thread time, and idle runs what that thread posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Evaluates the condition once more, so a timeout fails the test with an AssertionError.
        assertTrue(condition.getAsBoolean());
    }
}
