package com.google.android.finsky.externalreferrer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play's install referrer service (bound by the installreferrer library with
 * "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"), which is not rebuilt. It answers
 * with the referrer details a test or the start example gives it. Register it with Robolectric's
 * bind-service support: the binder is {@code onBind}'s.
 */
public class StandInInstallReferrerService extends Service {
    private static Bundle details = new Bundle();

    /** The referrer URL and the times, in seconds, that the next answers carry. */
    public static synchronized void setReferrer(String referrerUrl, long clickTimestampSeconds, long installBeginTimestampSeconds) {
        details = new Bundle();
        details.putString("install_referrer", referrerUrl);
        details.putLong("referrer_click_timestamp_seconds", clickTimestampSeconds);
        details.putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds);
    }

    private final IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
        @Override
        public Bundle getInstallReferrer(Bundle request) {
            synchronized (StandInInstallReferrerService.class) {
                return new Bundle(details);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
