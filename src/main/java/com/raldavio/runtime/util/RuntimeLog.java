/*
 * Routes runtime log output by mode. In production, debug messages are dropped. Developers get
 * them in logcat under the tag "RALDAVIO", and other users' messages take the crash-reporting
 * path. Errors passed to wtf always reach logcat first.
 */
package com.raldavio.runtime.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RuntimeLog {

    /**
     * False until init() is called, so earlier calls behave as non-production.
     */
    private static boolean isProduction;

    public static void init(boolean isProduction) {
        RuntimeLog.isProduction = isProduction;
    }

    public static void d(String tag, String message) {
        if (!isProduction) {
            if (AudienceUtil.isDeveloper()) {
                Log.d("RALDAVIO", tag + ": " + message);
            } else {
                logForCrashReporting(Log.DEBUG, tag + ": " + message);
            }
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (!isProduction) {
            if (AudienceUtil.isDeveloper()) {
                Log.d("RALDAVIO", tag + ": " + message, throwable);
            } else {
                logExceptionForCrashReporting(Log.DEBUG, tag + ": " + message, throwable);
            }
        }
    }

    public static void wtf(String tag, Throwable throwable) {
        Log.e("RALDAVIO", tag, throwable);
        // Crash reporting happens only outside production and only for non-developers; developers
        // rely on the logcat line above.
        if (!isProduction && !AudienceUtil.isDeveloper()) {
            reportCrash(tag, throwable);
        }
    }

    private static void reportCrash(String tag, Throwable throwable) {
        //TODO: implement
    }

    private static void logExceptionForCrashReporting(int level, String tag, Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The stack trace is rendered into a string so it can be logged as a second message after
        // the tag line.
        throwable.printStackTrace(pw);
        pw.flush();
        logForCrashReporting(level, tag);
        logForCrashReporting(level, sw.toString());
    }

    private static void logForCrashReporting(int level, String message) {
        //TODO: implement
    }
}
