/*
 * Runs the upgrade shop for a wearable app. It records when the app first started and, from that
 * time and a fixed calendar cutoff, decides which discounted offer is live. It schedules offer
 * notifications and forwards purchase work to a Google Play billing service. All offer timing is
 * kept in one shared-preferences file under three keys, so the period checks agree across
 * restarts. Construction publishes the instance, then runs init, which writes the first-start time
 * before any period check reads it. Subclasses supply license state, the popup, conversion logging
 * and the notification switch, and must call initGooglePlayInAppBillingService before any billing
 * call does anything.
 */
package com.jalnetra.marketing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalnetra.googleapis.R;
import com.jalnetra.googleapis.inappbilling.GooglePlayInAppBillingService;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.OnEnterToggle;
import com.raldavio.runtime.OnThrowToggle;
import com.raldavio.runtime.RT;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

/**
 * Seven abstract methods leave license state, the shop popup, conversion logging and the
 * notification switch to the subclass. Every method here reports entry to RT when $ON_ENTER_TOGGLE
 * is set, and reports any throwable before rethrowing it.
 */
@ClassMetadata(clazz = 5850377590237092260L, container = 5850377590237092260L, user = true)
public abstract class InAppShop {

    /**
     * Holds the most recently constructed shop, which getInstance returns; it stays null until
     * some subclass is constructed.
     */
    @FieldMetadata(field = -3101711015753951835L)
    private static InAppShop instance;

    /**
     * Every shared-preferences read and write, the billing service and the purchase broadcast use
     * this context; it is protected so subclasses can reach it as well.
     */
    @FieldMetadata(field = -2563255965964142079L)
    protected final Context context;

    /**
     * Passed unchanged, together with appIcon and showShopIntent, into every offer notification
     * that scheduleNotification arms.
     */
    @FieldMetadata(field = 467464106438162400L)
    private final int appName;

    /**
     * Passed as the icon argument of every scheduled offer notification.
     */
    @FieldMetadata(field = 459464336885954260L)
    private final int appIcon;

    /**
     * Handed to every offer notification this class schedules.
     */
    @FieldMetadata(field = 1917890027923581611L)
    private final PendingIntent showShopIntent;

    /**
     * Stays null until initGooglePlayInAppBillingService runs; onShopActivityResult,
     * showGooglePlayShop, getSkuDetails and checkAlreadyPurchasedAsync each test it and do nothing
     * while it is null.
     */
    @FieldMetadata(field = -2188848624213519065L)
    private GooglePlayInAppBillingService googlePlayInAppBillingService;

    /**
     * Takes the icon before the name, the reverse of the field order; both are ints, so swapping
     * them at a call site still compiles.
     */
    @MethodMetadata(method = -1849010803110882816L)
    public InAppShop(Context context, int appIcon, int appName, PendingIntent showShopIntent) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(60073651040243533L, null, context, new Integer(appIcon), new Integer(appName),
                        showShopIntent);
            }
            // Assigned before the fields and before init, so getInstance already returns this
            // object while init is running.
            instance = this;
            this.context = context;
            this.showShopIntent = showShopIntent;
            this.appName = appName;
            this.appIcon = appIcon;
            // Must follow the field assignments, because init reaches context, appIcon, appName
            // and showShopIntent through the scheduling methods.
            init();
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 60073651040243533L, null, context, new Integer(appIcon), new Integer(appName),
                        showShopIntent);
            }
            // Rethrows the original throwable unchanged, so callers see the same failure whether
            // or not reporting is on.
            throw e;
        }
    }

    /**
     * Runs on each construction and arms at most one offer, in priority order: the holiday sale,
     * then the first-hour offer, then the second offer once the first week has passed. From the
     * end of the first day to the end of the first week nothing is armed here; showShop arms the
     * second offer in that window instead.
     */
    @MethodMetadata(method = -1436455905071671627L)
    private void init() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2105670824166910728L, this);
            }
            // Must run first: every period check below reads the first-start time, and
            // getFirstStartTime falls back to the current time when the key is missing.
            initFirstInstallTime(context);
            if (isFlatBundleXmasSale()) {
                // -1 is the default when the key is absent, so the holiday start time is written
                // and its notification scheduled only once per install.
                if (getXmasOfferStartTime() == -1) {
                    initXmasOfferStartTime();
                    if (!isFullVersion()) {
                        scheduleXmasNotification(getXmasOfferStartTime());
                    }
                }
            } else if (isInFirstDayPeriod()) {
                // Example: a first start at 10:00 gives a limit of 11:00. A construction at 10:20
                // schedules the notification for 11:00. One at 12:00 schedules nothing, although
                // the first day still holds.
                long firstLimitTime = getFirstHourTime();
                if (System.currentTimeMillis() < firstLimitTime && !isFullVersion()) {
                    scheduleFirstOfferNotification(firstLimitTime);
                }
            } else if (!isInFirstWeekPeriod()) {
                if (getSecondOfferStartTime() == -1) {
                    initSecondOfferStartTime();
                    if (!isFullVersion()) {
                        scheduleSecondOfferNotification(getSecondOfferStartTime());
                    }
                }
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2105670824166910728L, this);
            }
            throw e;
        }
    }

    @MethodMetadata(method = 5664134456474334640L)
    protected void initGooglePlayInAppBillingService() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2271646212091456893L, this);
            }
            // The anonymous subclass wires billing callbacks back into this shop. It names the
            // packages whose purchases count, forwards license and conversion events to the
            // abstract methods, and broadcasts purchase changes.
            googlePlayInAppBillingService = new GooglePlayInAppBillingService(context) {

                @Override
                @MethodMetadata(method = 3311399398295019240L)
                protected Set<String> getInAppPurchaseExposingPackageNames() {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(2227459979619326003L, this);
                        }
                        // Takes the package set from JalnetraWearApps.getAllAppIds, not only this
                        // app's own package.
                        return JalnetraWearApps.getAllAppIds();
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 2227459979619326003L, this);
                        }
                        throw e;
                    }
                }

                @Override
                @MethodMetadata(method = 388432866371687172L)
                protected void updateLicenseState(Context context, boolean licenseChanged, boolean newLicenseState) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(1377773491453659641L, this, context, new Boolean(licenseChanged),
                                    new Boolean(newLicenseState));
                        }
                        // Forwards when the state changed, and also whenever the new state is
                        // true, so a repeated positive result still reaches the subclass. An
                        // unchanged false result is dropped, and in that case
                        // InAppShopNotification.clear does not run either.
                        if (licenseChanged || newLicenseState) {
                            InAppShop.this.updateLicenseState(newLicenseState);
                            InAppShopNotification.clear(context);
                        }
                        return;
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 1377773491453659641L, this, context, new Boolean(licenseChanged),
                                    new Boolean(newLicenseState));
                        }
                        throw e;
                    }
                }

                @Override
                @MethodMetadata(method = -1190286607335007872L)
                protected void logConversion(Context context, String category, String action, String label, String transactionId, String productId, double price, String currency, String orderPayload, long timeStampInMillis) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(3236453204447099751L, this,
                                    new Object[]{context, category, action, label, transactionId, productId,
                                            new Double(price), currency, orderPayload, new Long(timeStampInMillis)});
                        }
                        // Drops the service's context argument; the subclass receives only the
                        // purchase details, in the same order.
                        InAppShop.this.logConversion(category, action, label, transactionId, productId, price, currency, orderPayload, timeStampInMillis);
                        return;
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 3236453204447099751L, this,
                                    new Object[]{context, category, action, label, transactionId, productId,
                                            new Double(price), currency, orderPayload, new Long(timeStampInMillis)});
                        }
                        throw e;
                    }
                }

                @Override
                @MethodMetadata(method = 186662947468829667L)
                protected void onInAppPurchasesChanged() {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(5637626006663247408L, this);
                        }
                        // Uses the shop's own context rather than the service's to tell receivers
                        // that purchases changed.
                        InAppPurchasesChangedReceiver.sendBroadcast(InAppShop.this.context);
                        return;
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 5637626006663247408L, this);
                        }
                        throw e;
                    }
                }
            };
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2271646212091456893L, this);
            }
            throw e;
        }
    }

    /**
     * Pairs the shared fifty-percent message with the first-offer text; init calls it with the
     * first-hour limit.
     */
    @MethodMetadata(method = 192239746704796784L)
    private void scheduleFirstOfferNotification(long time) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(5881789983278568419L, this, new Long(time));
            }
            scheduleNotification(time, R.string.fifty_percent_off_notification_message, R.string.fifty_percent_off_notification_text, appIcon, appName, showShopIntent);
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 5881789983278568419L, this, new Long(time));
            }
            throw e;
        }
    }

    /**
     * Same message as the first offer with the second-offer text; init and showShop call it with
     * the stored second-offer time.
     */
    @MethodMetadata(method = -1158957005174490512L)
    private void scheduleSecondOfferNotification(long time) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(6108142431674248315L, this, new Long(time));
            }
            scheduleNotification(time, R.string.fifty_percent_off_notification_message, R.string.fifty_percent_off_second_notification_text, appIcon, appName, showShopIntent);
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 6108142431674248315L, this, new Long(time));
            }
            throw e;
        }
    }

    /**
     * Same message with the holiday text; init calls it with the stored holiday start time.
     */
    @MethodMetadata(method = -2062509284482545085L)
    private void scheduleXmasNotification(long time) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2586670262125732788L, this, new Long(time));
            }
            scheduleNotification(time, R.string.fifty_percent_off_notification_message, R.string.xmas_offer_notification_text, appIcon, appName, showShopIntent);
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2586670262125732788L, this, new Long(time));
            }
            throw e;
        }
    }

    /**
     * Single exit point for all three offer notifications. When postNotifications returns false
     * nothing is scheduled and the caller gets no signal. The icon, name and intent parameters
     * shadow the fields of the same names, which every caller passes in.
     */
    @MethodMetadata(method = 1551513895352762008L)
    private void scheduleNotification(long time, int messageResId, int textResId, int appIcon, int appName, PendingIntent showShopIntent) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-3221024866948162653L, this,
                        new Object[]{new Long(time), new Integer(messageResId), new Integer(textResId),
                                new Integer(appIcon), new Integer(appName), showShopIntent});
            }
            if (postNotifications()) {
                // The argument order here is icon, message, name, text, which differs from this
                // method's own parameter order.
                InAppShopNotification.schedule(context, time, appIcon, messageResId, appName, textResId, showShopIntent);
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -3221024866948162653L, this,
                        new Object[]{new Long(time), new Integer(messageResId), new Integer(textResId),
                                new Integer(appIcon), new Integer(appName), showShopIntent});
            }
            throw e;
        }
    }

    /**
     * Results with any other request code are ignored. resultCode is not checked here; only data
     * is passed to the billing service.
     */
    @MethodMetadata(method = -920755439805702632L)
    public void onShopActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(1443240736138914531L, this, new Integer(requestCode), new Integer(resultCode), data);
            }
            // 2343 is the request code used when starting the purchase flow
            if (requestCode == 2343 && googlePlayInAppBillingService != null) {
                googlePlayInAppBillingService.onInAppPurchaseResult(data);
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 1443240736138914531L, this, new Integer(requestCode), new Integer(resultCode), data);
            }
            throw e;
        }
    }

    /**
     * Writes the first-start time only when it is absent, so it stays fixed for the life of the
     * preferences file. commit writes synchronously, so the reads that follow in init see the
     * value.
     */
    @MethodMetadata(method = -295820957218159420L)
    private void initFirstInstallTime(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-5314000682078165891L, this, context);
            }
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
            if (!preferences.contains(FIRST_START_TIME_KEY)) {
                preferences.edit().putLong(FIRST_START_TIME_KEY, System.currentTimeMillis()).commit();
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -5314000682078165891L, this, context);
            }
            throw e;
        }
    }

    /**
     * Falls back to the current time when the key is missing, which makes every period check treat
     * the app as just started.
     */
    @MethodMetadata(method = 3331660732419495848L)
    private long getFirstStartTime() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(6045069923136753843L, this);
            }
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
            return preferences.getLong(FIRST_START_TIME_KEY, System.currentTimeMillis());
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 6045069923136753843L, this);
            }
            throw e;
        }
    }

    /**
     * Stores now plus one hour, so the second-offer window opens an hour after it is armed; an
     * existing value is never overwritten.
     */
    @MethodMetadata(method = -1421127230758232400L)
    private void initSecondOfferStartTime() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-118207444366403535L, this);
            }
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
            if (!preferences.contains(SECOND_OFFER_TIME_KEY)) {
                preferences.edit().putLong(SECOND_OFFER_TIME_KEY, System.currentTimeMillis() + ONE_HOUR_TIME).commit();
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -118207444366403535L, this);
            }
            throw e;
        }
    }

    /**
     * -1 means the second offer has not been armed; init, showShop and isSecondOfferSale compare
     * against it.
     */
    @MethodMetadata(method = 538551755013572460L)
    private long getSecondOfferStartTime() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1848892142196335L, this);
            }
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
            return preferences.getLong(SECOND_OFFER_TIME_KEY, -1);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1848892142196335L, this);
            }
            throw e;
        }
    }

    /**
     * Same pattern as the second offer: stores now plus one hour, and only when no value exists
     * yet.
     */
    @MethodMetadata(method = -147992283327759585L)
    private void initXmasOfferStartTime() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-8532352669581789228L, this);
            }
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
            if (!preferences.contains(XMAS_OFFER_TIME_KEY)) {
                preferences.edit().putLong(XMAS_OFFER_TIME_KEY, System.currentTimeMillis() + ONE_HOUR_TIME).commit();
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -8532352669581789228L, this);
            }
            throw e;
        }
    }

    /**
     * -1 means the holiday offer has not been armed; init checks for it before writing.
     */
    @MethodMetadata(method = 9154018402664386621L)
    private long getXmasOfferStartTime() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(2735408102165423300L, this);
            }
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
            return preferences.getLong(XMAS_OFFER_TIME_KEY, -1);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 2735408102165423300L, this);
            }
            throw e;
        }
    }

    /**
     * Shows the popup unless the user owns both the full version and the flat bundle. Opening the
     * shop between 24 hours and 7 days after first start arms the second offer once. Example:
     * first start on day 0 and a visit on day 3 stores a start time of that moment plus one hour,
     * and its notification is scheduled unless the full version is owned.
     */
    @MethodMetadata(method = 2050657443575786045L)
    public void showShop(Activity activity, String source) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1103741087286390576L, this, activity, source);
            }
            if (!isFullVersion() || !isFlatBundle()) {
                showShopPopup(activity, source);
                if (!isInFirstDayPeriod() && isInFirstWeekPeriod() && getSecondOfferStartTime() == -1) {
                    initSecondOfferStartTime();
                    if (!isFullVersion()) {
                        scheduleSecondOfferNotification(getSecondOfferStartTime());
                    }
                }
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1103741087286390576L, this, activity, source);
            }
            throw e;
        }
    }

    /**
     * Uses the same request code 2343 that onShopActivityResult checks, so the two must change
     * together; the String requestCode is passed through as the purchase argument.
     */
    @MethodMetadata(method = 1016865394327690040L)
    public void showGooglePlayShop(Activity activity, String source, String requestCode) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1612290478293553331L, this, activity, source, requestCode);
            }
            if (googlePlayInAppBillingService != null) {
                googlePlayInAppBillingService.startPurchaseProcessAsync(activity, 2343, requestCode, false, source);
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1612290478293553331L, this, activity, source, requestCode);
            }
            throw e;
        }
    }

    /**
     * Subclass shows its own purchase UI; showShop calls it only when the user lacks the full
     * version or the flat bundle.
     */
    @MethodMetadata(method = -30307517178058281L)
    protected abstract void showShopPopup(Activity context, String source);

    /**
     * Receives the forwarded license result from the billing service's updateLicenseState
     * callback.
     */
    @MethodMetadata(method = 7407705666857253243L)
    protected abstract void updateLicenseState(boolean fullVersion);

    @MethodMetadata(method = 2047463310431647288L)
    protected abstract void logConversion(String category, String action, String label, String transactionId, String productId, double price, String currency, String orderPayload, long timeStampInMillis);

    /**
     * When this returns false, scheduleNotification skips every offer notification.
     */
    @MethodMetadata(method = -5515460555335772355L)
    protected abstract boolean postNotifications();

    /**
     * Gates every notification scheduling in init and showShop, and feeds the popup decision in
     * showShop.
     */
    @MethodMetadata(method = -4028491202903922320L)
    protected abstract boolean isFullVersion();

    @MethodMetadata(method = 7141637739844907475L)
    protected abstract boolean isFullVersionNoBundle();

    @MethodMetadata(method = 2675422511454709800L)
    protected abstract boolean isFlatBundle();

    /**
     * Returns the discounted bundle id whenever isFlatBundleSale holds, otherwise the regular one.
     * These strings are product ids, so changing one changes what is bought.
     */
    @MethodMetadata(method = 71165898690342532L)
    public String getFlatBundleProductId() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-4350400063556498553L, this);
            }
            if (isFlatBundleSale()) {
                return "app_bundle_flat_special_33_percent_off";
            } else {
                return "app_bundle_flat";
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -4350400063556498553L, this);
            }
            throw e;
        }
    }

    /**
     * Reads the collection of the current app as JalnetraWearApps reports it; a null result from
     * getThisApp would throw NullPointerException here.
     */
    @MethodMetadata(method = -1769415669069846079L)
    public String getFlatBundleCollection(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-81615420677919096L, this, context);
            }
            JalnetraWearApps.App thisApp = JalnetraWearApps.getThisApp(context);
            return thisApp.collection;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -81615420677919096L, this, context);
            }
            throw e;
        }
    }

    @MethodMetadata(method = -827838806471594035L)
    public List<JalnetraWearApps.App> getFlatBundleApps(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-5911697985949218168L, this, context);
            }
            return JalnetraWearApps.getFlatBundleApps(context);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -5911697985949218168L, this, context);
            }
            throw e;
        }
    }

    /**
     * True if any one of these holds: the first day since first start (which includes the first
     * hour), the second-offer window, ownership of the single full version, or a time before the
     * holiday cutoff.
     */
    @MethodMetadata(method = 5762968724918750059L)
    public boolean isFlatBundleSale() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-321756644274657280L, this);
            }
            return isInFirstDayPeriod() || isSecondOfferSale() || isSingleFullVersion() || isFlatBundleXmasSale();
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -321756644274657280L, this);
            }
            throw e;
        }
    }

    @MethodMetadata(method = 8094460894531706088L)
    public boolean isSingleFullVersion() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(1088842678952626331L, this);
            }
            return isFullVersionNoBundle();
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 1088842678952626331L, this);
            }
            throw e;
        }
    }

    /**
     * The window is [start, start + 24 h], inclusive at both ends. Example: armed at time T, the
     * start is stored as T + 1 h, so the sale runs from T + 1 h to T + 25 h. An unarmed offer (-1)
     * is always false.
     */
    @MethodMetadata(method = -2420015898163907500L)
    private boolean isSecondOfferSale() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(897785949338852493L, this);
            }
            return getSecondOfferStartTime() != -1 && getSecondOfferStartTime() <= System.currentTimeMillis() && getSecondOfferStartTime() + ONE_DAY_TIME >= System.currentTimeMillis();
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 897785949338852493L, this);
            }
            throw e;
        }
    }

    /**
     * && binds tighter than ||, so this reads (not first hour AND first day) OR second-offer
     * window. Example with first start at 0: at 30 min it is false, at 5 h true, and at 25 h true
     * only if the second offer is live.
     */
    @MethodMetadata(method = 2762592732380422557L)
    public boolean isFullVersionSale() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(5536050154297532800L, this);
            }
            return !isInFirstHourPeriod() && isInFirstDayPeriod() || isSecondOfferSale();
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 5536050154297532800L, this);
            }
            throw e;
        }
    }

    /**
     * Compares the current local time with midnight at the start of a fixed cutoff day.
     * GregorianCalendar uses the default time zone, so the result flips at local midnight.
     */
    @MethodMetadata(method = -4372434758418358888L)
    public boolean isFlatBundleXmasSale() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2593787600894969919L, this);
            }

            Calendar nowCal = new GregorianCalendar();
            Calendar offerEndCal = new GregorianCalendar(2017, Calendar.JANUARY, 3);

            return nowCal.before(offerEndCal);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2593787600894969919L, this);
            }
            throw e;
        }
    }

    /**
     * Returns the half-price id while isFullVersionSale holds and the regular id otherwise; like
     * the bundle ids, these strings select what is bought.
     */
    @MethodMetadata(method = -671809874067920600L)
    public String getFullVersionProductId() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(44411998474388939L, this);
            }
            if (isFullVersionSale()) {
                return "full_unlock_key_special_50_percent_off";
            } else {
                return "full_unlock_key";
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 44411998474388939L, this);
            }
            throw e;
        }
    }

    /**
     * Equals first start plus 3,600,000 ms, the end of the first-hour offer that init schedules
     * and isInFirstHourPeriod tests.
     */
    @MethodMetadata(method = 5713678597375638960L)
    private long getFirstHourTime() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-408520171114578877L, this);
            }
            return getFirstStartTime() + ONE_HOUR_TIME;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -408520171114578877L, this);
            }
            throw e;
        }
    }

    /**
     * The comparison is strict, so exactly 24 h after first start the first day is already over.
     */
    @MethodMetadata(method = -3666650910650958711L)
    private boolean isInFirstDayPeriod() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(108703535323453728L, this);
            }
            return System.currentTimeMillis() < getFirstStartTime() + ONE_DAY_TIME;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 108703535323453728L, this);
            }
            throw e;
        }
    }

    /**
     * True for the first 7 days after first start; init arms the second offer only after this
     * turns false, and showShop only before it does.
     */
    @MethodMetadata(method = 7816263400814709501L)
    private boolean isInFirstWeekPeriod() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(879246983409990400L, this);
            }
            return System.currentTimeMillis() < getFirstStartTime() + ONE_WEEK_TIME;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 879246983409990400L, this);
            }
            throw e;
        }
    }

    /**
     * Example: with a first start at 10:00, this is true until just before 11:00.
     */
    @MethodMetadata(method = 6605394134394713751L)
    private boolean isInFirstHourPeriod() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-218893624670481440L, this);
            }
            return System.currentTimeMillis() < getFirstHourTime();
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -218893624670481440L, this);
            }
            throw e;
        }
    }

    /**
     * Loads details for the given SKU ids through the billing service. While the service is null,
     * the callback is never invoked.
     */
    @MethodMetadata(method = -4984449390678361807L)
    public void getSkuDetails(Collection<String> skuIds, GooglePlayInAppBillingService.GetSkuDetailsCallback shopPurchaseSkuDetailsLoadedCallback) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(4587754352889077088L, this, skuIds, shopPurchaseSkuDetailsLoadedCallback);
            }
            if (googlePlayInAppBillingService != null) {
                googlePlayInAppBillingService.getSkuDetails(skuIds, shopPurchaseSkuDetailsLoadedCallback);
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 4587754352889077088L, this, skuIds, shopPurchaseSkuDetailsLoadedCallback);
            }
            throw e;
        }
    }

    /**
     * Forces a fresh purchase check without a dialog, so a purchase made in another app can update
     * this one.
     */
    @MethodMetadata(method = 634225409972739647L)
    public void inAppPurchasesChangedInOtherApp() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(535785463291030512L, this);
            }
            checkAlreadyPurchasedAsync(false, true);
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 535785463291030512L, this);
            }
            throw e;
        }
    }

    /**
     * Does nothing until the billing service exists; both flags go straight to the service.
     */
    @MethodMetadata(method = -29275597872782516L)
    public void checkAlreadyPurchasedAsync(boolean showDialog, boolean force) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-5654284641858981781L, this, new Boolean(showDialog), new Boolean(force));
            }
            if (googlePlayInAppBillingService != null) {
                googlePlayInAppBillingService.checkAlreadyPurchasedAsync(showDialog, force);
            }
            return;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -5654284641858981781L, this, new Boolean(showDialog), new Boolean(force));
            }
            throw e;
        }
    }

    /**
     * Returns the last constructed shop, or null if none has been built; it is not created on
     * demand.
     */
    @MethodMetadata(method = 2820815292920052384L)
    public static InAppShop getInstance() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1005109670120119679L, null);
            }
            return instance;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1005109670120119679L, null);
            }
            throw e;
        }
    }

    /**
     * Both toggles default to false, and nothing in this class assigns them, so RT reporting stays
     * off unless they are set elsewhere.
     */
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    static {
        // Registers the class with RT when the class is first initialized.
        RT.onClassInit(InAppShop.class);
    }

    /**
     * The preferences file and the first-start entry inside it share the same string but play
     * different roles.
     */
    private static final String FIRST_START_TIME_KEY = "FirstStartTime";
    private static final String SHARED_PREFS_FILE_NAME = "FirstStartTime";
    /**
     * 24 × 3,600,000 ms; it bounds both the first-day period and the length of the second-offer
     * window.
     */
    private static final long ONE_DAY_TIME = 86400000L;
    /**
     * One hour in ms; it sets the first-hour limit and the delay before the second and holiday
     * offers start.
     */
    private static final long ONE_HOUR_TIME = 3600000L;
    /**
     * 7 × 86,400,000 ms; it separates the showShop window for arming the second offer from the
     * init window.
     */
    private static final long ONE_WEEK_TIME = 604800000L;
    /**
     * Entries under both offer keys are written once and read with -1 as the absent value.
     */
    private static final String SECOND_OFFER_TIME_KEY = "SecondOfferTime";
    private static final String XMAS_OFFER_TIME_KEY = "XmasOfferTime";
}
