/*
 * Locates the runtime's private directories and preferences, namespaced by the project hash set
 * through init(). Directories live in a no_backup area so they stay out of backups. They are
 * created on demand, and null is returned when one cannot be created. Preferences are further
 * split by process name.
 */
package com.raldavio.runtime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class Storage {

    /**
     * Must be set by init() before any path is built, since it becomes part of every directory and
     * preferences name.
     */
    private static String projectHash;
    private static final Object lock = new Object();

    public static void init(String projectHash) {
        Storage.projectHash = projectHash;
    }

    /**
     * Stored in no_backup so the files are excluded from backups.
     */
    public static File getNoBackupFilesDir(Context context) {
        File fd = getNoBackupFilesDir0(context);
        return createFilesDir(fd);
    }

    /**
     * Stored in no_backup so the files are excluded from backups.
     */
    public static File getNoBackupFilesSubDirectory(Context context, String subFolder) {
        File fd = new File(getNoBackupFilesDir0(context), subFolder);
        return createFilesDir(fd);
    }

    public static File getGoneFilePath(Context context, String objectId) {
        try {
            URL url = new URL(objectId);
            String[] split = url.getPath().split("/");
            if (split.length > 3 && split[3].length() > 0) {
                return new File(Storage.getNoBackupFilesSubDirectory(context, "gone"), split[3]);
            }
        } catch (MalformedURLException e) {
            //ignore
        }
        return null;
    }

    private static File getNoBackupFilesDir0(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new File(context.getNoBackupFilesDir(), "raldavio_" + projectHash);
        } else {
            ApplicationInfo info = context.getApplicationInfo();
            // Before Lollipop there is no getNoBackupFilesDir, so an equivalent no_backup folder
            // is built under the app's data directory.
            return new File(info.dataDir, "no_backup/raldavio_" + projectHash);
        }
    }

    private static File createFilesDir(File fd) {
        if (!fd.exists()) {
            // The lock and the second exists check stop threads of this process from racing on
            // mkdirs. Creation by another process is covered by the check after a failed mkdirs.
            synchronized (lock) {
                if (!fd.exists()) {
                    if (!fd.mkdirs()) {
                        //directory might have been created concurrently
                        if (fd.exists()) {
                            return fd;
                        }
                        return null;
                    }
                }
            }
        }
        return fd;
    }

    public static SharedPreferences getSharedPreferences() {
        // Including the process name gives each process its own preferences file, for example
        // "raldavio_<hash>_com.app:remote".
        return RT.getApplication().getSharedPreferences("raldavio_" + projectHash + "_" + RuntimeHolder.get().getProcessName(), Context.MODE_PRIVATE);
    }
}
