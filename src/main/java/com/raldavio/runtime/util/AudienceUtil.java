package com.raldavio.runtime.util;

import android.content.pm.ApplicationInfo;

import com.raldavio.runtime.RT;
import com.raldavio.runtime.state.ProcessState;

import java.lang.reflect.Method;

/**
 * The developer flag is true for any debuggable app, and otherwise comes from the
 * "debug.raldavio" system property, which is cached until reload().
 */
public class AudienceUtil {

    private static Boolean isDev;
    private static final Object lock = new Object();

    public static boolean isDeveloper() {
        if ((RT.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        synchronized (lock) {
            if (isDev != null) {
                return isDev;
            }

            // The process state is updated and a notification is posted only when the cached value
            // is recomputed and differs from the earlier process state.
            isDev = isDeveloper0();
            boolean before = ProcessState.isDeveloper();
            ProcessState.setIsDeveloper(isDev);

            //notify about a change of the developer mode
            if (before != isDev) {
                if (isDev) {
                    NotificationUtil.showNotification(694086856, android.R.drawable.stat_notify_sync_noanim, "raldavio developer mode enabled");
                } else {
                    NotificationUtil.showNotification(694086856, android.R.drawable.stat_sys_warning, "raldavio developer mode disabled");
                }
            }

            return isDev;
        }
    }

    private static boolean isDeveloper0() {
        return "true".equals(getSystemProperty("debug.raldavio"));
    }

    private static String getSystemProperty(String key) {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Force a reload of the developer flag from the system properties.
     */
    public static void reload() {
        synchronized (lock) {
            // Clearing the cache inside the lock keeps the recompute, and a possible notification,
            // from racing with another isDeveloper() call.
            isDev = null;
            isDeveloper();
        }
    }
}
