/*
 * Loads probe definitions and keeps them current in the background. init opens the newest probes
 * file available (downloaded, extracted from app resources, or none) and starts a thread that
 * re-checks the server every five minutes, or one minute for developers, unless reload shortens
 * the wait. Swapping happens in enableHooks under defineLock: old hooks are deactivated, the event
 * list is replaced, definitions for new events are logged through ServerOut, then the new hooks
 * are activated. On a first run, init blocks for up to one second so that a fresh download can be
 * used at once.
 */
package com.raldavio.runtime.probes;

import android.os.Handler;

import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.hooks.Hook;
import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.integrations.RuntimeImpl;
import com.raldavio.runtime.network.ServerIn;
import com.raldavio.runtime.network.ServerOut;
import com.raldavio.runtime.state.ProcessState;
import com.raldavio.runtime.util.AudienceUtil;
import com.raldavio.runtime.util.NotificationUtil;
import com.raldavio.runtime.util.RuntimeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ProbesController {

    // """""""""""""""""""""""""
    // Thread safe. Lock with
    // ProbesController.defineLock.
    // """""""""""""""""""""""""
    private static final List<Event> events = new ArrayList<Event>();

    /**
     * Guards the events list, which isEventDefined reads and enableHooks replaces, both while
     * holding this lock.
     */
    private static Object defineLock = new Object();
    private static Handler handler;

    /**
     * A linear scan by name. ServerOut uses it to skip replaying properties of events that the
     * current probes no longer define.
     */
    public static boolean isEventDefined(String eventName) {
        synchronized (defineLock) {
            for (Event event : events) {
                if (event.getName().equals(eventName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // """""""""
    // Initialization
    // """""""""
    private static long buildTime;
    /**
     * Both flags are only touched under firstLoadLock and coordinate the first-run handoff between
     * init and the download thread.
     */
    private static boolean loadOnFirstRunSuccess;
    private static boolean isWaitingForLoadOnFirstRun;

    public static void init(final boolean isFirstRun, final long buildTime, final String probesUrlDev, final String probesUrlPublic) {
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one.
        handler = new Handler();
        // Extracted built-in files carry this time as their modification time, and downloaded
        // files count as newer only when they are stamped later.
        ProbesController.buildTime = buildTime;

        // Holding firstLoadLock for all of init keeps the download thread away from the probes
        // files until init has either opened probes or begun its first-run wait, which releases
        // the lock.
        synchronized (firstLoadLock) {

            new Thread(new Runnable() {
                public void run() {
                    // wait until init has released the lock
                    synchronized (firstLoadLock) {}
                    while (true) {
                        try {
                            AudienceUtil.reload();
                            String urlAddress = AudienceUtil.isDeveloper() ? probesUrlDev : probesUrlPublic;

                            File downloadProbesFile = getDownloadProbesFile();
                            File currentProbesFile = getCurrentProbesFile();

                            long lastModified = currentProbesFile.exists() ? currentProbesFile.lastModified() : 0;
                            // The request asks for anything newer than the later of the current
                            // file's stamp and buildTime; with no current file, that is buildTime.
                            long ifModifiedSince = Math.max(lastModified, buildTime);
                            RuntimeLog.d("Probes", "Checking " + urlAddress);
                            // Removes any leftover download, since the file's existence afterwards
                            // is the only sign that new probes arrived.
                            downloadProbesFile.delete();
                            ServerIn.loadProbesFile(urlAddress, downloadProbesFile, ifModifiedSince);
                            if (downloadProbesFile.exists()) {
                                boolean loadAgain;
                                synchronized (firstLoadLock) {
                                    // If init is still in its first-run wait, the file is only
                                    // moved into place and init opens it; otherwise this thread
                                    // opens it itself. The move happens under the lock, so init,
                                    // which must reacquire the lock to leave wait, sees the
                                    // finished rename.
                                    if (isWaitingForLoadOnFirstRun) {
                                        // load completed
                                        loadOnFirstRunSuccess = true;
                                        currentProbesFile.delete();
                                        downloadProbesFile.renameTo(currentProbesFile);
                                        loadAgain = false;
                                    } else {
                                        loadAgain = true;
                                    }
                                }
                                if (loadAgain) {
                                    RuntimeLog.d("Probes", "Opening new probes " + downloadProbesFile + " "
                                            + downloadProbesFile.length());
                                    // Loads from the download path before renaming, so the current
                                    // file is replaced only after enableHooks has run. A failed
                                    // load is logged inside load, and the rename still happens.
                                    load(downloadProbesFile, false);
                                    currentProbesFile.delete();
                                    downloadProbesFile.renameTo(currentProbesFile);
                                    if (AudienceUtil.isDeveloper()) {
                                        NotificationUtil.showNotification(1278935723, android.R.drawable.stat_sys_download_done,
                                                "raldavio test probes loaded");
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // catch all errors
                            RuntimeLog.wtf("Error loading probes", e);
                        }
                        synchronized (firstLoadLock) {
                            // Wakes init if it is still in its first-run wait, whether or not a
                            // file arrived, so a not-modified reply ends that wait early.
                            firstLoadLock.notify();
                        }
                        // as first download has occurred, wait for 1 minute
                        synchronized (minimumWaitLock) {
                            try {
                                // The first pause of each cycle lasts 60 seconds, or 10 for
                                // developers, and reload does not end it.
                                minimumWaitLock.wait(AudienceUtil.isDeveloper() ? 10 * 1000 : 1 * 60 * 1000);
                            } catch (InterruptedException e1) {
                                RuntimeLog.d("Probes", "Unexpected InterruptedException", e1);
                                // ignore
                            }
                        }
                        // but if we have no reload, wait for 4 more minutes
                        synchronized (reloadLock) {
                            try {
                                // The second pause lasts up to 4 minutes, or 50 seconds for
                                // developers, and reload cuts it short. A reload call made while
                                // the thread is elsewhere in the loop wakes nothing.
                                reloadLock.wait(AudienceUtil.isDeveloper() ? 50 * 1000 : 4 * 60 * 1000);
                            } catch (InterruptedException e1) {
                                RuntimeLog.d("Probes", "Unexpected InterruptedException", e1);
                                // ignore
                            }
                        }
                    }
                }
            }).start();

            if (isFirstRun) {
                // On first run, wait a bounded time for probes to load before
                // opening them.
                long waitStart = System.currentTimeMillis();
                try {
                    isWaitingForLoadOnFirstRun = true;
                    // wait releases firstLoadLock so the download thread can run; it returns on
                    // that thread's notify or after 1000 ms.
                    firstLoadLock.wait(1000);
                    long waited = System.currentTimeMillis() - waitStart;

                    // Reported as a success if a file was moved into place or the thread woke init
                    // before the timeout. For example, a 300 ms wait ended by a not-modified reply
                    // is reported as a success taking 300 ms.
                    RuntimeImpl.get().getRuntimeDiagnostics().setInitialProbesLoadDiagnostics(
                            loadOnFirstRunSuccess || waited < 1000, waited);
                    RuntimeLog.d("Probes", "Waited for load "
                            + RuntimeImpl.get().getRuntimeDiagnostics().getInitialProbesLoadTime() + "ms");
                } catch (InterruptedException e) {
                    RuntimeLog.d("Probes", "Unexpected InterruptedException", e);
                    // ignore
                } finally {
                    // Cleared while still holding the lock, so a download that finishes later is
                    // opened by the thread rather than left for init.
                    isWaitingForLoadOnFirstRun = false;
                }
            }

            File currentProbesFile = getCurrentProbesFile();
            File builtInProbesFile = getBuiltInProbesFile();
            // Downloaded probes are used only when stamped after the build time; otherwise the
            // built-in resource is used, and with neither, load receives null.
            if (currentProbesFile.exists() && currentProbesFile.lastModified() > buildTime) {
                RuntimeLog.d("Probes", "Opening downloaded probes " + currentProbesFile);
                load(currentProbesFile, isFirstRun);
            } else if (builtInProbesFile != null) {
                RuntimeLog.d("Probes", "Opening built-in probes " + builtInProbesFile.getName());
                load(builtInProbesFile, isFirstRun);
            } else {
                RuntimeLog.d("Probes", "Opening no probes");
                load(null, isFirstRun);
            }
        }
    }

    private static Object minimumWaitLock = new Object();
    private static Object reloadLock = new Object();
    private static Object firstLoadLock = new Object();

    /**
     * Ends the download thread's second pause early so it checks for new probes sooner.
     */
    public static void reload() {
        synchronized (reloadLock) {
            reloadLock.notifyAll();
        }
    }

    /**
     * Errors in parsing or enabling are logged and swallowed; if parsing throws, enableHooks is
     * not called and the previous events stay active.
     */
    private static void load(File probesFile, boolean isFirstRun) {
        try {
            List<Event> events = ProbesFileInterpreter.getEvents(probesFile);
            List<String> probesStrings = new ArrayList<String>();
            enableHooks(events, probesStrings, isFirstRun);
        } catch (Throwable e) {
            RuntimeLog.wtf("Probe loading", e);
        }
    }

    /**
     * Runs entirely under defineLock, so isEventDefined never sees a half-replaced list. All old
     * hooks are deactivated before any new hook is activated, and definition records are logged
     * between those two steps.
     */
    private static void enableHooks(List<Event> newEvents, List<String> probesStrings, boolean isFirstRun) {
        synchronized (defineLock) {
            RuntimeLog.d("Probes", "Opening probes " + newEvents.size());

            RuntimeImpl.get().setProbesStrings(probesStrings);

            for (Event oldEvent : ProbesController.events) {
                HookController.deactivateHooks(oldEvent.getHooks());
            }

            ProbesController.events.clear();

            // The recording-start baseline is the app's last update time, except on a first run of
            // an app that has not been updated, where it is 0.
            long lastUpgradeTimeMillis = !isFirstRun
                    || RuntimeHolder.get().hasBeenUpdated() ? RuntimeHolder.get().getLastUpdateTime() : 0;

            long nowTimeSeconds = HookController.currentTime();

            if (!isFirstRun) {
                HookController.beginHookDefinitionAfterFirstLoad();
            }

            for (Event event : newEvents) {
                // Re-add all events
                ProbesController.events.add(event);
                // Events already defined in ProcessState are re-added to the list but get no new
                // definition record.
                if (!ProcessState.isDefined(event)) {
                    long hookSequenceArrayKey = lastUpgradeTimeMillis;
                    if (!isFirstRun) {
                        for (Hook hook : event.getHooks()) {
                            // After the first load, the key is the latest recording start time
                            // among the event's hooks, never below the baseline; on a first run it
                            // stays at the baseline.
                            long mostRecentHookSequenceArrayKey = HookController.getRecordingStartTime(hook, nowTimeSeconds,
                                    lastUpgradeTimeMillis);
                            hookSequenceArrayKey = Math.max(mostRecentHookSequenceArrayKey, hookSequenceArrayKey);
                        }
                    }
                    ProcessState.defineEvent(event);
                    ServerOut.logEventDefinition(event, nowTimeSeconds, hookSequenceArrayKey);
                }
            }

            // Enable new events
            for (Event event : newEvents) {
                for (Hook hook : event.getHooks()) {
                    HookController.activateHook(hook);
                }
            }
        }
    }

    /**
     * Returns built-in probes file or null on error. The shipped probes
     * resource is extracted to the process probes directory.
     */
    private static File getBuiltInProbesFile() {
        // An extracted copy stamped with exactly buildTime is reused; any other copy is deleted
        // and extracted again from the class loader resource.
        try {
            File probesFile = new File(ProcessState.getProcessProbesDir(), AudienceUtil.isDeveloper() ? "dev.builtin.probes" : "public.builtin.probes");
            if (probesFile.exists() && probesFile.lastModified() == buildTime) {
                return probesFile;
            }
            probesFile.delete();

            String probesResourceName = AudienceUtil.isDeveloper() ? "dev.probes" : "public.probes";

            InputStream inputStream = RT.getApplication().getClassLoader().getResourceAsStream(probesResourceName);
            // A missing resource for this audience means there are no built-in probes.
            if (inputStream == null) {
                return null;
            }

            FileOutputStream outputStream = new FileOutputStream(probesFile);

            byte[] buffer = new byte[16 * 1000];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            outputStream.close();
            inputStream.close();

            if (probesFile.exists()) {
                // The stamp marks the copy as belonging to this build, both for reuse above and
                // for init's comparison with downloaded probes.
                probesFile.setLastModified(buildTime);
                return probesFile;
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Download and current files are named per audience, so developer and public probes are kept
     * in separate files.
     */
    private static File getDownloadProbesFile() {
        return new File(ProcessState.getProcessProbesDir(), (AudienceUtil.isDeveloper() ? "dev.download.probes" : "public.download.probes"));
    }

    private static File getCurrentProbesFile() {
        return new File(ProcessState.getProcessProbesDir(), (AudienceUtil.isDeveloper() ? "dev.current.probes" : "public.current.probes"));
    }

    // Event handling
    public static void onEventError(Event event, long nowTimeMillis, Throwable throwable) {
        ServerOut.logEventError(event, nowTimeMillis, throwable);
        if (AudienceUtil.isDeveloper()) {
            Throwable t;
            // The cause of an InvocationTargetException is shown instead of the wrapper, so the
            // text names the underlying error.
            if (throwable instanceof InvocationTargetException) {
                t = ((InvocationTargetException) throwable).getCause();
            } else {
                t = throwable;
            }
            // The notification id depends only on the event name, so every error for the same
            // event uses the same id.
            NotificationUtil.showNotification((event.getName().hashCode()) + 346546, android.R.drawable.stat_notify_error, "raldavio probes event error: "
                    + event.getName() + ": " + t);
        }
    }

}
