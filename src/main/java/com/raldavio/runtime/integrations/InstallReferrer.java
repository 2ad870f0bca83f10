/*
 * Reports how the app reached the device as market events to HookController, once per application
 * create in the main process. When the Play Store is not the installer, the Install Referrer
 * library is missing, or the referrer API is unsupported, it reports one market click just before
 * install time, naming the installer package. Otherwise it connects asynchronously with
 * InstallReferrerClient, and the setup callback turns the referrer click and install-begin times
 * into an impression time and a click time. The impression comes first in every branch.
 */
package com.raldavio.runtime.integrations;

import android.app.Application;
import android.os.DeadObjectException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.raldavio.api.Market;
import com.raldavio.api.MarketReferrer;
import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.util.RuntimeLog;

public class InstallReferrer {

    public static void onApplicationCreate() {
        // Secondary processes report nothing, so the events are not duplicated per process.
        if (RuntimeHolder.get().isMainProcess()) {
            try {
                final Application context = RT.getApplication();
                // Check if Google Play Store is installer
                boolean isGooglePlayInstaller = "com.android.vending".equals(
                        context.getPackageManager().getInstallerPackageName(context.getPackageName()));
                // A sideloaded app has a null installer name, which is passed on as the market
                // name.
                if (!isGooglePlayInstaller) {
                    onUnknownMarketClick();
                    return;
                }
                // Built from the Application, so the connection does not hold an Activity.
                final InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(context).build();
                InstallReferrerStateListener listener = new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Response codes other than the three handled ones produce no report.
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    ReferrerDetails response = mReferrerClient.getInstallReferrer();
                                    String referrerUrl = response.getInstallReferrer();
                                    // The API gives seconds; multiplying by 1000 matches the
                                    // millisecond install time from RuntimeHolder.
                                    long referrerClickTime = response.getReferrerClickTimestampSeconds() * 1000;
                                    long appInstallTime = response.getInstallBeginTimestampSeconds() * 1000;
                                    // The connection is ended as soon as the details are read,
                                    // before any reporting.
                                    mReferrerClient.endConnection();
                                    long targetTime = RuntimeHolder.get().getInstallTime();
                                    // A timestamp is usable only when nonzero and earlier than the
                                    // install time recorded by the runtime.
                                    boolean appInstallTimeChecks = appInstallTime != 0 && appInstallTime < targetTime;
                                    boolean referrerClickTimeChecks = referrerClickTime != 0 && referrerClickTime < targetTime;
                                    long impressionTimestamp = 0;
                                    long clickTimestamp = 0;
                                    // Example with install time 10,000: click 4,000 and
                                    // install-begin 6,000 give impression 4,000 and click 6,000;
                                    // install-begin 3,000 would give click 4,001, keeping the
                                    // click after the impression.
                                    if (appInstallTimeChecks && referrerClickTimeChecks) {
                                        impressionTimestamp = referrerClickTime;
                                        clickTimestamp = appInstallTime <= referrerClickTime ? referrerClickTime + 1 : appInstallTime;
                                    } else if (appInstallTimeChecks && !referrerClickTimeChecks) {
                                        clickTimestamp = appInstallTime;
                                        impressionTimestamp = appInstallTime - 1;
                                    } else if (!appInstallTimeChecks && referrerClickTimeChecks) {
                                        clickTimestamp = referrerClickTime + 1;
                                        impressionTimestamp = clickTimestamp - 1;
                                    } else {
                                        // Neither usable: both are placed just before install
                                        // time, e.g. click 9,999 and impression 9,998.
                                        clickTimestamp = targetTime - 1;
                                        impressionTimestamp = targetTime - 2;
                                    }
                                    // The impression carries the referrer URL; the click carries
                                    // only the market.
                                    MarketReferrer marketReferrer = new MarketReferrer(new Market("com.android.vending"), referrerUrl);
                                    HookController.onMarketImpression(impressionTimestamp, marketReferrer);
                                    HookController.onMarketClick(clickTimestamp, marketReferrer.getMarket());
                                } catch (DeadObjectException e) {
                                    RuntimeLog.d("InstallReferrer", "Dead object", e);
                                } catch (Throwable t) {
                                    RuntimeLog.wtf("Runtime Error", t);
                                }
                                break;
                            // The Play Store lacks the referrer API, so the fallback click is
                            // reported with the installer name, which here is the Play Store.
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                try {
                                    mReferrerClient.endConnection();
                                    onUnknownMarketClick();
                                } catch (Throwable t) {
                                    RuntimeLog.wtf("Runtime Error", t);
                                }
                                break;
                            // Service unavailable reports nothing for this run.
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                mReferrerClient.endConnection();
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                    }
                };
                // Returns at once; the listener is called later with the setup result.
                mReferrerClient.startConnection(listener);
            } catch (NoClassDefFoundError e) {
                // No library in classpath
                RuntimeLog.d("InstallReferrer", "Class not found", e);
                // With the library missing, the same fallback click as for a non-Play installer is
                // reported.
                onUnknownMarketClick();
            } catch (Throwable t) {
                RuntimeLog.wtf("Runtime Error", t);
            }
        }
    }

    /**
     * Places the click 1 ms before the install time recorded by RuntimeHolder.
     */
    private static void onUnknownMarketClick() {
        HookController.onMarketClick(RuntimeHolder.get().getInstallTime() - 1, new Market(
                RT.getApplication().getPackageManager().getInstallerPackageName(RT.getApplication().getPackageName())));
    }
}
