/*
 * Persists per-install flags and package-name sets in shared preferences from Storage, and names a
 * probes directory for each process. Most fire…HookForEvent methods are one-shot: they read a
 * boolean key that defaults to true, then write false, so only the first call for a key returns
 * true. The update hook instead compares a stored long with the runtime's last update time. Every
 * write goes through commit(), which saves before returning.
 */
package com.raldavio.runtime.state;

import android.content.SharedPreferences;

import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.probes.Event;
import com.raldavio.runtime.util.Storage;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ProcessState
{

    public static File getProcessProbesDir()
    {
        // The process name is part of the directory name, so each process gets its own probes
        // directory.
        return Storage.getNoBackupFilesSubDirectory(RT.getApplication(), "probes_" + RuntimeHolder.get().getProcessName());
    }

    public static boolean isDeveloper()
    {
        return getBoolean("is_developer", false);
    }

    public static void setIsDeveloper(boolean isDeveloper)
    {
        putBoolean("is_developer", isDeveloper);
    }

    public static boolean checkIsFirstRun()
    {
        // Defaults to true, so only the first call returns true; it then stores false.
        boolean result = getBoolean("is_first_run", true);
        if (result)
        {
            putBoolean("is_first_run", false);
        }
        return result;
    }

    public static boolean fireOnMarketImpressionHookForEvent(String eventName)
    {
        // One key per event name, e.g. "onMarketImpression_buy", so each event fires its
        // impression hook once.
        boolean result = getBoolean("onMarketImpression_" + eventName, true);
        if (result)
        {
            putBoolean("onMarketImpression_" + eventName, false);
        }
        return result;
    }

    public static boolean fireOnMarketClickHookForEvent(String eventName)
    {
        boolean result = getBoolean("onMarketClick_" + eventName, true);
        if (result)
        {
            putBoolean("onMarketClick_" + eventName, false);
        }
        return result;
    }

    public static boolean fireOnInstallHookForEvent(String eventName)
    {
        boolean result = getBoolean("onInstall_" + eventName, true);
        if (result)
        {
            putBoolean("onInstall_" + eventName, false);
        }
        return result;
    }

    public static boolean fireOnUpdateHookForEvent(String eventName)
    {
        // A default of -1 makes the first call return true. Example: stored 1000 and last update
        // time 2000 returns true and stores 2000; a later call with 2000 returns false until the
        // update time changes.
        if (getLong("onUpdate_" + eventName, -1) != RuntimeHolder.get().getLastUpdateTime())
        {
            putLong("onUpdate_" + eventName, RuntimeHolder.get().getLastUpdateTime());
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean fireOnInAppPurchaseHookForEvent(String eventName, long hookId, String purchaseId)
    {
        // The key joins the event name, hook id and purchase id, e.g. "onInAppPurchase_buy_7_p1",
        // so each purchase fires once per hook.
        boolean result = getBoolean("onInAppPurchase_" + eventName + "_" + hookId + "_" + purchaseId, true);
        if (result)
        {
            putBoolean("onInAppPurchase_" + eventName + "_" + hookId + "_" + purchaseId, false);
        }
        return result;
    }

    public static boolean fireOnOtherAppInstallHookForEvent(String eventName, long hookId, String signatureHash)
    {
        // Same one-shot pattern, keyed per event, hook id and signature hash.
        boolean result = getBoolean("onOtherAppInstall_" + eventName + "_" + hookId + "_" + signatureHash, true);
        if (result)
        {
            putBoolean("onOtherAppInstall_" + eventName + "_" + hookId + "_" + signatureHash, false);
        }
        return result;
    }

    public static void setInstalledApps(Set<String> set)
    {
        putStringSet("installed_apps", set);
    }

    public static void removeInstalledApp(String packageName)
    {
        // The stored set is copied before it is changed, because a set returned by
        // SharedPreferences must not be modified.
        Set<String> set = new HashSet<String>(getInstalledApps());
        set.remove(packageName);
        setInstalledApps(set);
    }

    public static void addInstalledApp(String packageName)
    {
        Set<String> set = new HashSet<String>(getInstalledApps());
        set.add(packageName);
        setInstalledApps(set);
    }

    public static Set<String> getInstalledApps()
    {
        return getStringSet("installed_apps");
    }

    public static void addAppsWithMySignature(Set<String> packageNames)
    {
        // Merges the new names into the stored set, so names already stored are kept and
        // duplicates collapse.
        Set<String> appsWithMySignature = new HashSet<String>(getStringSet("apps_with_my_signature"));
        appsWithMySignature.addAll(packageNames);
        putStringSet("apps_with_my_signature", appsWithMySignature);
    }

    public static boolean isAppWithMySignature(String packageName)
    {
        Set<String> appsWithMySignature = getStringSet("apps_with_my_signature");
        return appsWithMySignature.contains(packageName);
    }

    public static boolean isDefined(Event event)
    {
        // Stays false until defineEvent has been called for the same event name.
        return getBoolean("is_event_defined_" + event.getName(), false);
    }

    public static void defineEvent(Event event)
    {
        putBoolean("is_event_defined_" + event.getName(), true);
    }

    private static void putLong(String key, long value)
    {
        getPrefs().edit().putLong(key, value).commit();
    }

    private static long getLong(String key, long defaultValue)
    {
        return getPrefs().getLong(key, defaultValue);
    }

    private static boolean getBoolean(String key, boolean defaultValue)
    {
        return getPrefs().getBoolean(key, defaultValue);
    }

    private static void putBoolean(String key, boolean value)
    {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    private static Set<String> getStringSet(String key)
    {
        // Returns a new empty set when the key is absent.
        return getPrefs().getStringSet(key, new HashSet<String>());
    }

    private static void putStringSet(String key, Set<String> values)
    {
        getPrefs().edit().putStringSet(key, values).commit();
    }

    private static SharedPreferences getPrefs()
    {
        return Storage.getSharedPreferences();
    }

}
