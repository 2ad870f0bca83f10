/*
 * Installs a process-wide handler that reports an uncaught exception to HookController and gives
 * pending network output up to 1500 ms to flush. It then hands the exception to whichever default
 * handler was set before init ran, so that handler still does its usual work.
 */
package com.raldavio.runtime.integrations;

import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.network.ServerOut;
import com.raldavio.runtime.util.RuntimeLog;

public class UncaughtExceptions {
    public static void init() {
        // The earlier default handler is read before it is replaced, so the new handler can pass
        // each crash on to it.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    HookController.onUncaughtException(thread, throwable);
                    // s is the start time, used only to log how long the flush took.
                    long s = System.currentTimeMillis();
                    RuntimeLog.d("Flush", "Initiating uncaught exception flush.");
                    boolean flushed = ServerOut.flush(1500); // Flush network just before the process gets killed.
                    if (flushed) {
                        RuntimeLog.d("Flush", "Flush successful: elapsed " +
                                       (System.currentTimeMillis() - s) + "ms.");
                    } else {
                        RuntimeLog.d("Flush", "Could not flush within allotted time of 1500ms.");
                    }
                } catch (Throwable e) {
                    RuntimeLog.wtf("Runtime Error", e);
                }
                // This call sits outside the try, so it runs whether reporting and flushing
                // succeeded or threw.
                handler.uncaughtException(thread, throwable);
            }
        });
    }
}
