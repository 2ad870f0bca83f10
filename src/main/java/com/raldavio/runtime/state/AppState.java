/*
 * Keeps small string values in files under the no-backup files directory, one file per id, and
 * caches one share object per id. The opt-in value is stored as a millisecond timestamp in text
 * form. hasChanged stores the latest value for each hook event name and reports whether it differs
 * from the stored one.
 */
package com.raldavio.runtime.state;

import com.raldavio.runtime.RT;
import com.raldavio.runtime.hooks.Hook;
import com.raldavio.runtime.util.FileBasedInterProcessShare;
import com.raldavio.runtime.util.Storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppState
{

    /**
     * Cache keyed by id, so repeated lookups for one id reuse the same share object and file.
     */
    private static Map<String, FileBasedInterProcessShare> shares = new HashMap<String, FileBasedInterProcessShare>();

    public static void init(boolean isOptedIn)
    {
        FileBasedInterProcessShare share = getShare("optin");

        // Opted in stores Long.MAX_VALUE, which is never below the current time, so sending stays
        // enabled; opted out stores 0, which is always below it.
        String optInUntilString = Long.toString(isOptedIn ? Long.MAX_VALUE : 0);

        share.init(optInUntilString);
    }

    private static FileBasedInterProcessShare getShare(String id)
    {
        FileBasedInterProcessShare share = shares.get(id);

        if(share == null)
        {
            File file = new File(Storage.getNoBackupFilesDir(RT.getApplication()), id);
            share = new FileBasedInterProcessShare(file);
            shares.put(id, share);
        }

        return share;
    }

    public static boolean optInSendingEnabled()
    {
        String value = getShare("optin").get();
        // A missing value counts as enabled and is not parsed; a non-numeric value would make
        // parseLong throw NumberFormatException.
        return (value == null) || (Long.parseLong(value) >= System.currentTimeMillis());
    }

    public static boolean hasChanged(Hook hook, String newValue)
    {
        FileBasedInterProcessShare share = getShare("has_changed_" + hook.getEvent().getName());

        // The first call for a hook event returns true; after that it returns true only when the
        // value differs.
        if(!share.exists() || !equals(share.get(), newValue))
        {
            share.set(newValue);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Null-safe comparison: two nulls are equal, and a null never equals a non-null.
     */
    private static boolean equals(String s1, String s2)
    {
        if(s1 == null && s2 == null)
        {
            return true;
        }
        else if(s1 == null)
        {
            return false;
        }
        else if(s2 == null)
        {
            return false;
        }
        else
        {
            return s1.equals(s2);
        }
    }
}
