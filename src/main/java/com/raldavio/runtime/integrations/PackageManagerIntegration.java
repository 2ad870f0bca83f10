/*
 * Keeps this app's record of the other installed packages in step with the device and reports
 * changes to HookController. In the main process, onApplicationCreate scans every installed
 * package once and reports each other package as installed, marking those that share a signing
 * certificate with this app. It then reports packages stored in ProcessState but no longer present
 * as uninstalled, and saves both sets. Last, it registers two receivers so that later installs and
 * removals update ProcessState and reach HookController the same way.
 */
package com.raldavio.runtime.integrations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.raldavio.api.AppInfo;
import com.raldavio.api.Market;
import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.state.ProcessState;
import com.raldavio.runtime.util.RuntimeLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageManagerIntegration {
    public static void onApplicationCreate() {
        // Only the main process scans and registers receivers, so other processes of the app
        // neither report packages nor write the stored sets.
        if (RuntimeHolder.get().isMainProcess()) {
            try {
                PackageManager pm = RT.getApplication().getPackageManager();
                // GET_SIGNATURES is what fills PackageInfo.signatures, which haveSameSignature
                // iterates; without the flag that array is not filled.
                List<PackageInfo> infos = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
                // This app's own entry is located first so that every other package can be
                // compared against its certificates in the next loop.
                PackageInfo myInfo = null;
                for (PackageInfo packageInfo : infos) {
                    if (packageInfo.packageName.equals(RT.getApplication().getPackageName())) {
                        myInfo = packageInfo;
                    }
                }
                // myAppsNames gets the packages that share a certificate with this app;
                // installedApps gets every other package name and replaces the stored set at the
                // end.
                Set<String> myAppsNames = new HashSet<>();
                Set<String> installedApps = new HashSet<>();
                for (PackageInfo packageInfo : infos) {
                    if (packageInfo.packageName.equals(RT.getApplication().getPackageName())) {
                        continue;
                    }
                    long firstInstallTime = packageInfo.firstInstallTime;
                    installedApps.add(packageInfo.packageName);
                    // The platform returns null as installer when none is recorded for the
                    // package, so Market can be built from null here.
                    Market market = new Market(pm.getInstallerPackageName(packageInfo.packageName));
                    boolean isMine = haveSameSignature(myInfo, packageInfo);
                    if (isMine) {
                        myAppsNames.add(packageInfo.packageName);
                    }

                    // Every other package is reported here on each main-process start, not only
                    // packages that are new since the last run.
                    HookController.onOtherAppInstalled(firstInstallTime, new AppInfo(
                            market,
                            packageInfo.packageName,
                            isMine));
                }
                // Names saved by an earlier run that are missing now were removed while no
                // receiver was listening; this pass must read the old stored set, so it runs
                // before setInstalledApps replaces it.
                for (String installedApp : ProcessState.getInstalledApps()) {
                    if (!installedApps.contains(installedApp)) {
                        onUninstall(installedApp);
                    }
                }
                ProcessState.addAppsWithMySignature(myAppsNames);
                ProcessState.setInstalledApps(installedApps);

                // The "package" data scheme is required because package broadcasts carry a
                // package: URI, and a filter with no scheme does not match intents that have data.
                IntentFilter packageAddedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                packageAddedFilter.addDataScheme("package");
                RT.getApplication().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            // The scheme-specific part of a package: URI is the bare package name.
                            String packageName = intent.getData().getEncodedSchemeSpecificPart();
                            // onInstall runs before the name is stored; if it throws, for example
                            // NameNotFoundException when the package is already gone, the catch
                            // skips addInstalledApp.
                            onInstall(packageName);
                            ProcessState.addInstalledApp(packageName);
                        } catch (Throwable e) {
                            RuntimeLog.wtf("PackageManagerIntegration", e);
                        }
                    }
                }, packageAddedFilter);

                IntentFilter packageRemovedFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
                packageRemovedFilter.addDataScheme("package");
                RT.getApplication().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                                // An update: the package stays installed.
                                return;
                            }
                            String packageName = intent.getData().getEncodedSchemeSpecificPart();
                            // The uninstall is reported while the name is still in the stored set;
                            // the same-signature flag comes from ProcessState's signature set, not
                            // from the removed package.
                            onUninstall(packageName);
                            ProcessState.removeInstalledApp(packageName);
                        } catch (Throwable e) {
                            RuntimeLog.wtf("PackageManagerIntegration", e);
                        }
                    }
                }, packageRemovedFilter);
            } catch (Throwable e) {
                // A failure anywhere in the scan or registration is logged and swallowed so
                // application start goes on; any receiver not yet registered stays unregistered.
                RuntimeLog.wtf("PackageManagerIntegration", e);
            }
        }
    }

    /**
     * Builds the AppInfo with Market(null), because the package is already gone, and takes the
     * same-signature flag from ProcessState's stored set.
     */
    private static void onUninstall(String packageName) {
        HookController.onOtherAppUninstalled(new AppInfo(new Market(null), packageName, ProcessState.isAppWithMySignature(packageName)));
    }

    /**
     * Looks up both the new package and this app with signatures on each broadcast, records a
     * match in ProcessState and then reports the install; NameNotFoundException goes up to the
     * receiver's catch.
     */
    private static void onInstall(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = RT.getApplication().getPackageManager();

        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        PackageInfo myInfo = pm.getPackageInfo(RT.getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
        long firstInstallTime = packageInfo.firstInstallTime;
        Market market = new Market(pm.getInstallerPackageName(packageName));
        boolean isMine = haveSameSignature(myInfo, packageInfo);
        if (isMine) {
            ProcessState.addAppsWithMySignature(Collections.singleton(packageName));
        }

        HookController.onOtherAppInstalled(firstInstallTime, new AppInfo(
                market,
                packageInfo.packageName,
                isMine));
    }

    /**
     * Returns true as soon as any certificate of one package equals any certificate of the other,
     * so sharing one of several signers counts as a match; an empty array on either side gives
     * false.
     */
    private static boolean haveSameSignature(PackageInfo my, PackageInfo other) {
        for (Signature mySignature : my.signatures) {
            for (Signature otherSignature : other.signatures) {
                if (mySignature.equals(otherSignature)) {
                    return true;
                }
            }
        }
        return false;
    }
}
