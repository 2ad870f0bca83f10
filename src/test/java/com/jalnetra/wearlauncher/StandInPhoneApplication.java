package com.jalnetra.wearlauncher;

import com.jalnetra.marketing.ShopTestSupport;
import com.raldavio.runtime.RuntimeTestSupport;

/**
 * PhoneApplication with the host's part done first: the manifest's permissions granted as an
 * install grants them, and Google Play's billing service bound to its stand-in with a catalogue.
 */
public class StandInPhoneApplication extends PhoneApplication {
    @Override
    public void onCreate() {
        try {
            RuntimeTestSupport.grantManifestPermissions(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ShopTestSupport.registerBilling(this);
        ShopTestSupport.addCatalogue();
        super.onCreate();
    }
}
