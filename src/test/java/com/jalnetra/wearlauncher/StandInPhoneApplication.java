package com.jalnetra.wearlauncher;

import com.jalnetra.marketing.ShopTestSupport;
import com.raldavio.runtime.RuntimeTestSupport;

import java.io.File;

import standin.ProbesIngestServer;

/**
 * PhoneApplication with the host's part done first: the manifest's permissions granted as an
 * install grants them, Google Play's billing service bound to its stand-in with a catalogue, and
 * the stand-in probes/ingest server listening.
 */
public class StandInPhoneApplication extends PhoneApplication {
    /**
     * Static, so one server serves every test in the JVM, even though each test creates a new
     * application.
     */
    static ProbesIngestServer server;

    @Override
    public void onCreate() {
        try {
            RuntimeTestSupport.grantManifestPermissions(this);
            if (server == null) {
                server = ProbesIngestServer.start(new File(getCacheDir(), "server"));
            }
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions, so they are wrapped.
            throw new IllegalStateException(e);
        }
        // Billing must be bound and stocked before super.onCreate starts the shop.
        ShopTestSupport.registerBilling(this);
        ShopTestSupport.addCatalogue();
        super.onCreate();
    }
}
