/*
 * Reports whether the current process runs under a name containing a colon, as Android names
 * processes that run apart from the app's main process.
 */
package com.jalnetra.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ApplicationHelper {

    /**
     * Return true when this process is one of the app's sub-processes (its name holds a ':').
     */
    public static boolean isRunningOnSubProcess(final Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (final ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName != null && info.processName.contains(":");
                }
            }
        }
        // No process list, or no entry for this process's pid, is taken as the main process.
        return false;
    }
}
