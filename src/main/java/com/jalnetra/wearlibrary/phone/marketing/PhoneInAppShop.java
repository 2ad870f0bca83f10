/*
 * Adapts the shared InAppShop to the phone by supplying the hooks the base class calls: the shop
 * popup, conversion logging and license queries. Each hook forwards to PhoneShopPopup, Analytics
 * or LicenseState, passing the context field inherited from InAppShop. Callers use the static
 * init, which builds the instance. The private constructor runs the base setup first and then
 * starts the Google Play billing service.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.jalnetra.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.features.Analytics;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.RT;

@ClassMetadata(clazz=423792058767861656L,container=423792058767861656L,user=true)
public class PhoneInAppShop extends InAppShop {
    static {
        // Runs once, when the class is first initialized, handing the class to RT before any
        // member is used.
        RT.onClassInit(PhoneInAppShop.class);
    }
    /**
     * Creates the phone InAppShop instance.
     */
    @MethodMetadata(method=594201229324410060L)
    public static void init(Context context, int launcherIconResid, int logoResid, PendingIntent browseAppsIntent)
    {
        // The new instance is not kept here, and init returns nothing, so callers cannot reach the
        // shop through this method.
        new PhoneInAppShop(context, launcherIconResid, logoResid, browseAppsIntent);
    }
    /**
     * Sets up the shop and starts the Google Play in-app billing service.
     */
    @MethodMetadata(method=-1045378283834408400L)
    private PhoneInAppShop(Context context, int launcherIconResid, int logoResid, PendingIntent browseAppsIntent) {
        super(context, launcherIconResid, logoResid, browseAppsIntent);
        // Runs after the base constructor has finished, so the inherited state, including context,
        // is already set when billing starts.
        initGooglePlayInAppBillingService();
    }
    @Override
    @MethodMetadata(method=854193568683090343L)
    protected void showShopPopup(Activity activity, String shopUrl) {
        PhoneShopPopup.show(activity, shopUrl);
    }
    @Override
    @MethodMetadata(method=-1639914083477315616L)
    protected void logConversion(String category, String action, String label, String value, String currencyCode, double purchaseValue,
            String sku, String transactionId, long suppressDuration) 
    {
        Analytics.logConversion(context, category, action, label, value, currencyCode, purchaseValue,
                sku, transactionId, suppressDuration);
    }
    @Override
    @MethodMetadata(method=4184839471449343707L)
    protected void updateLicenseState(boolean isFullVersion) {
        // The second argument is always true from this class; only the full-version flag changes
        // between calls.
        LicenseState.updateLicenseState(context, true, isFullVersion);
    }
    @Override
    @MethodMetadata(method=8745233279629576691L)
    protected boolean isFullVersionNoBundle() {
        // The no-bundle check uses LicenseState's single full-version query, not the broader
        // isFullVersion query used below.
        return LicenseState.isSingleFullVersion(context);
    }
    @Override
    @MethodMetadata(method=1781962872570051456L)
    protected boolean isFullVersion() {
        return LicenseState.isFullVersion(context);
    }
    @Override
    @MethodMetadata(method=3391484058649694160L)
    protected boolean isFlatBundle() {
        return LicenseState.isFlatBundle(context);
    }
    @Override
    @MethodMetadata(method=-5547476456786153995L)
    protected boolean postNotifications() {
        // Always true, so the phone side never turns off the base class's notification posting.
        return true;
    }
}
