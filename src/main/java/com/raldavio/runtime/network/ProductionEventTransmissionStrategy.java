/*
 * Buffers log entries in memory, batches them into newline-delimited JSON files on disk and
 * uploads those files over HTTPS, using two background threads that init starts. add puts entries
 * on a shared queue; the disk-writer thread drains it into a temporary file, syncs it, moves it
 * into the outgoing directory and wakes the networking thread. The networking thread waits for
 * files, connectivity and opt-in, takes a cross-process file lock, POSTs a size-limited set of
 * files in one request and deletes them on success. A persisted throttle deadline and a gone flag
 * stop new entries. flush uses a barrier entry and two conditions to wait until everything queued
 * has been written and sent.
 */
package com.raldavio.runtime.network;

import android.text.format.DateUtils;

import com.raldavio.runtime.RT;
import com.raldavio.runtime.state.AppState;
import com.raldavio.runtime.state.AtomicIdentifiers;
import com.raldavio.runtime.util.FileBasedInterProcessLock;
import com.raldavio.runtime.util.FileBasedInterProcessShare;
import com.raldavio.runtime.util.NetworkUtil;
import com.raldavio.runtime.util.RuntimeLog;
import com.raldavio.runtime.util.Storage;
import com.raldavio.runtime.util.UUIDUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

public class ProductionEventTransmissionStrategy implements EventTransmissionStrategy {
    /**
     * Sentinel compared by identity only and never serialized; flush enqueues it so the writer
     * ends its current file early and re-checks whether everything has been written.
     */
    private static final LogEntry BARRIER_LOG_ENTRY = new LogEntry();

    /**
     * Set once the server answers 410; after that add drops every entry and the writer loop ends
     * at its next pass.
     */
    private AtomicBoolean goneEncountered = new AtomicBoolean(false);
    private AtomicLong throttleUntil = new AtomicLong(-1L); // invalid value to signal that throttle status must be read in
    /**
     * Guards the one-time read of the shared throttle value in isThrottled, so threads racing on
     * the -1 sentinel do not each load the file.
     */
    private Object throttleLock = new Object();
    /**
     * Unbounded queue shared by add, flush and the disk writer; an entry stays here until the
     * writer takes it.
     */
    private final BlockingQueue<LogEntry> logEntryQueue = new LinkedBlockingQueue<LogEntry>();
    /**
     * Monitor the writer notifies after staging a file; the networking thread waits on it while
     * the outgoing directory is empty.
     */
    private final Object networkFilesAvailableNotificationLock = new Object();
    /**
     * Monitor that sleepBackoff waits on with a timeout, so the network-change listener can cut a
     * backoff short.
     */
    private final Object networkAvailableNotificationLock = new Object();
    /**
     * Orders flush against the two threads' signals: flush awaits both conditions while holding
     * it, and the threads signal only while holding it.
     */
    private final ReentrantLock conditionLock = new ReentrantLock();
    private final Condition allEventsWrittenToDisk = conditionLock.newCondition();
    private final Condition allFilesSent = conditionLock.newCondition();
    /**
     * Persists the throttle deadline as a decimal millisecond string in a file, so a throttle set
     * in one process or run is honoured by others.
     */
    private FileBasedInterProcessShare throttleShare;

    /**
     * Binds the throttle share to a file in the outgoing directory, so RT.getApplication() must
     * already return the application when this is constructed.
     */
    public ProductionEventTransmissionStrategy() {
        throttleShare = new FileBasedInterProcessShare(getThrottleFile());
    }

    /**
     * Lock file the networking thread holds around each upload, so two processes sharing this
     * directory do not send the same files at once.
     */
    private File getNetworkingInterProcessLockFile() throws IOException {
        return new File(getOutgoingDirectory(), "networking.lock");
    }

    private File getThrottleFile() {
        return new File(getOutgoingDirectory(), "throttle");
    }

    /**
     * Picks the files for one upload. Example: listed files of 5,000,000, 2,000,000 and 3,000,000
     * bytes give running totals of 5,000,000, 7,000,000 and 10,000,000, so the third waits for a
     * later upload. The loop stops at the first file that overflows, even if later ones would fit,
     * and File.listFiles promises no order, so which files come first is not fixed.
     */
    private File[] getNetworkFiles() {
        // limit the total size to 8000000 bytes; the first file is always included
        File[] files = getOutgoingDirectory().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".json");
            }
        });

        // listFiles returns null when the directory cannot be listed; both cases yield an empty
        // array, so callers only test length.
        if (files == null || files.length == 0) {
            return new File[0];
        } else {
            List<File> result = new ArrayList<File>();
            result.add(files[0]);
            long totalSize = files[0].length();
            for (int i = 1; i < files.length; i++) {
                File file = files[i];
                totalSize += file.length();
                if (totalSize > 8000000L) {
                    break;
                } else {
                    result.add(file);
                }
            }
            File[] resultArray = new File[result.size()];
            result.toArray(resultArray);
            return resultArray;
        }
    }

    private File getOutgoingDirectory() {
        return Storage.getNoBackupFilesSubDirectory(RT.getApplication(), "logfiles-outgoing");
    }

    /**
     * Each call names a fresh file in the temporary directory; the writer fills and syncs it there
     * and only then renames it into the outgoing directory, so the networking thread never picks
     * up a half-written file.
     */
    private File getCurrentOutputFile() {
        return new File(Storage.getNoBackupFilesSubDirectory(RT.getApplication(), "logfiles-tmp"), UUID.randomUUID().toString() + ".json");
    }

    /**
     * Starts the disk writer and networking threads and registers the network listener; entries
     * added before this call wait in the queue until the writer starts.
     */
    @Override
    public void init(final String reportUrlString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeLog.d("Cache", "Writing thread started");
                // Entries of the file being built. They are cleared only after a file is staged,
                // so after a failure they are written again into the next file once a new entry
                // arrives.
                List<LogEntry> logEntries = new ArrayList<LogEntry>();
                // The flag is checked once per loop pass, so the thread ends only after finishing
                // its current file or retry sleep.
                while (!goneEncountered.get()) {
                    try {
                        try {
                            // The signal is sent under conditionLock. flush() holds that lock from
                            // enqueueing the barrier until await releases it, so this signal
                            // cannot fire in between and be missed. Entries still queued, the
                            // barrier among them, are not written yet, so they hold the signal back.
                            conditionLock.lock();
                            if (logEntries.isEmpty() && logEntryQueue.isEmpty()) {
                                // nothing pending anymore -> release a waiting flush()
                                allEventsWrittenToDisk.signalAll();
                            }
                        } finally {
                            conditionLock.unlock();
                        }

                        RuntimeLog.d("Cache", "Waiting for next event.");
                        // Blocks until at least one entry exists, so an idle queue never produces
                        // an empty file.
                        LogEntry firstLogEntry = logEntryQueue.take();

                        // A lone barrier needs no file; going back to the top runs the emptiness
                        // check that releases flush.
                        if (firstLogEntry == BARRIER_LOG_ENTRY) {
                            continue;
                        }

                        logEntries.add(firstLogEntry);

                        File outputFile = getCurrentOutputFile();

                        try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                             BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream))) {
                            // startTime caps collection at 10 seconds, lengthWritten counts
                            // characters rather than bytes, and lastIndex marks how many entries
                            // of logEntries are already in the file.
                            long startTime = System.currentTimeMillis();
                            boolean forceFlush = false;
                            int lengthWritten = 0;
                            int lastIndex = 0;
                            FOR_LOG_ENTRIES: while (true) {
                                // Runs only while every collected entry is already written.
                                // Example: after 4 seconds and 300,000 characters it polls for up
                                // to 1 second; a new entry resumes writing, while silence ends the
                                // file. At 10 seconds, or past 1,000,000 characters, the file ends
                                // without polling.
                                while (logEntries.size() == lastIndex) {
                                    long elapsedTime = System.currentTimeMillis() - startTime;
                                    if (elapsedTime < 10 * DateUtils.SECOND_IN_MILLIS) {
                                        if (lengthWritten > 1000000) {
                                            RuntimeLog.d("Cache", "Wrote events amounting to " + lengthWritten + " chars. Finishing up file.");
                                            break FOR_LOG_ENTRIES;
                                        } else {
                                            // try for a bit to see if some more log events show up
                                            LogEntry logEntry = logEntryQueue.poll(1000L, TimeUnit.MILLISECONDS);
                                            if (logEntry == null) {
                                                // Nothing came within 1 second
                                                RuntimeLog.d("Cache", "No events for 1000ms. Finishing up file.");
                                                break FOR_LOG_ENTRIES;
                                            } else {
                                                logEntries.add(logEntry);
                                            }
                                        }
                                    } else {
                                        RuntimeLog.d("Cache", "Collected events for " + elapsedTime + "ms. Finishing up file.");
                                        break FOR_LOG_ENTRIES;
                                    }
                                }

                                // Takes everything queued right now without blocking, so a burst
                                // lands in the file in one pass.
                                logEntryQueue.drainTo(logEntries);
                                for (int i=lastIndex; i < logEntries.size(); i++) {
                                    LogEntry logEntry = logEntries.get(i);
                                    // The barrier itself is not written; it ends the file after
                                    // this pass, so entries queued before flush reach disk
                                    // promptly.
                                    if (logEntry == BARRIER_LOG_ENTRY) {
                                        forceFlush = true;
                                    } else {
                                        String jsonObjectString = logEntry.toJsonObject().toString();
                                        bufferedWriter.write(jsonObjectString);
                                        bufferedWriter.write('\n');
                                        lengthWritten += jsonObjectString.length() + 1;
                                    }
                                }
                                lastIndex = logEntries.size();

                                if (forceFlush) {
                                    RuntimeLog.d("Cache", "Received flush. Finishing up file.");
                                    break FOR_LOG_ENTRIES;
                                }
                            }

                            bufferedWriter.flush(); // push buffered data to the stream before syncing
                            fileOutputStream.getFD().sync(); // fsync
                        }

                        // move file to outgoing directory

                        if (outputFile.renameTo(new File(getOutgoingDirectory(), outputFile.getName()))) {
                            // Wakes the networking thread, the only thread that waits on this
                            // monitor.
                            synchronized (networkFilesAvailableNotificationLock) {
                                networkFilesAvailableNotificationLock.notify();
                            }
                        } else {
                            // A failed move lands in the catch below, which keeps logEntries and
                            // leaves the synced file in the temporary directory.
                            throw new IOException("Could not move file to outgoing directory");
                        }
                        RuntimeLog.d("Cache", "Staged file with " + logEntries.size() + " events for network I/O: " + outputFile.getName());

                        // Clearing only after the move succeeds means the check at the loop top
                        // releases flush only when nothing is left unstaged.
                        logEntries.clear();
                    } catch (Throwable t) {
                        RuntimeLog.wtf("Error writing events to disk", t);
                        try {
                            Thread.sleep(10 * DateUtils.SECOND_IN_MILLIS);
                        } catch (InterruptedException e) {
                            RuntimeLog.d("Cache", "Unexpected InterruptedException", e);
                        }
                    }
                }
                RuntimeLog.d("Cache", "HTTP GONE encountered - exiting thread");
            }
        }, "raldavio disk writer").start();

        new Thread(new Runnable() {
            // Backoff shared by every wait in this thread: it starts at 4 seconds, doubles after
            // each sleep up to 128 seconds, and resets to 4 seconds after a 200, 202 or 429
            // answer.
            private int currentBackoffTimeMillis = 4000;
            private Random random = new Random();

            @Override
            public void run() {
                RuntimeLog.d("Networking", "Thread started");
                while (true) {
                    // While a deadline from a 429 answer is in force nothing is sent; the thread
                    // sleeps one backoff and checks again.
                    if (isThrottled()) {
                        sleepBackoff();
                    } else {
                        try {
                            File[] files;
                            while (true) {
                                files = getNetworkFiles();
                                // An empty outgoing directory is the state flush waits for, so
                                // allFilesSent is signalled here before sleeping.
                                if (files.length == 0) {
                                    try {
                                        conditionLock.lock();
                                        // all files previously sent were sent -> release flush()
                                        allFilesSent.signalAll();
                                    } finally {
                                        conditionLock.unlock();
                                    }
                                    // no files ready to send=>wait for the cacheing thread to alert us;
                                    // looked at again under the lock, so a file staged meanwhile is not missed
                                    synchronized (networkFilesAvailableNotificationLock) {
                                        RuntimeLog.d("Networking", "No files ready for transmission - sleeping...");
                                        //noinspection WaitNotInLoop
                                        if (getNetworkFiles().length == 0) networkFilesAvailableNotificationLock.wait();
                                    }
                                } else {
                                    break;
                                }
                            }
                            RuntimeLog.d("Networking", "Found " + files.length + " files ready for transmission.");

                            // Both waits repeat sleepBackoff, whose interval grows to 128 seconds;
                            // a network-available notification cuts the current sleep short.
                            while (!NetworkUtil.mayHaveInternet()) {
                                // wait for connectivity
                                RuntimeLog.d("Networking", "No internet");
                                sleepBackoff();
                            }

                            while (!AppState.optInSendingEnabled()) {
                                // wait for opt-in
                                RuntimeLog.d("Networking", "Opt-out");
                                sleepBackoff();
                            }

                            File lockFile = getNetworkingInterProcessLockFile();
                            // A new lock object is made for each upload and released in the
                            // finally below, also on continue and break.
                            FileBasedInterProcessLock transmissionLock = new FileBasedInterProcessLock(lockFile, false);

                            transmissionLock.lock();
                            try {
                                files = getNetworkFiles(); // rebuild as it might have changed
                                if (files.length == 0) {
                                    // all files were sent in the meantime
                                    continue;
                                }

                                RuntimeLog.d("Networking", "Starting transmission of " + files.length + " network files.");

                                // reportId is new for every request; the query string also carries
                                // the client time, device id and current session id, plus the
                                // fixed format version 2.
                                final String reportId = UUIDUtil.toShortString(UUID.randomUUID());
                                final String fullReportUrlString = reportUrlString + "?clientTime=" + System.currentTimeMillis() +
                                        "&formatVersion=2&deviceId=" + AtomicIdentifiers.getDeviceId() +
                                        "&reportId=" + reportId +
                                        "&currentSessionId=" + AtomicIdentifiers.getCurrentSessionId();
                                HttpsURLConnection connection = (HttpsURLConnection) new URL(fullReportUrlString).openConnection();
                                connection.setDoOutput(true);
                                connection.setConnectTimeout(10000);
                                connection.setReadTimeout(60000);
                                connection.setRequestMethod("POST");
                                connection.setRequestProperty("Content-Type", "application/stream+json");
                                // The body is the files' bytes back to back in 64 KiB chunks; each
                                // file already ends every line with a newline, so the stream stays
                                // one JSON object per line.
                                byte[] transmitBuffer = new byte[65536];
                                try (OutputStream outputStream = connection.getOutputStream()) {
                                    for (int i = 0; i < files.length; i++) {
                                        File file = files[i];
                                        // An empty file is only logged, not skipped, and adds
                                        // nothing to the body.
                                        if (files[i].length() == 0L) {
                                            RuntimeLog.wtf("Empty file encountered sending log files", new IOException("Empty file encountered"));
                                        }
                                        try (FileInputStream fileInputStream = new FileInputStream(file)) {
                                            int readBytes;
                                            while ((readBytes = fileInputStream.read(transmitBuffer, 0, transmitBuffer.length)) >= 0) {
                                                outputStream.write(transmitBuffer, 0, readBytes);
                                            }
                                        }
                                    }
                                }

                                // getResponseCode completes the request; the files stay on disk
                                // unless the answer is 200 or 202.
                                final int responseCode = connection.getResponseCode();

                                if (responseCode == 200 || responseCode == 202) {
                                    RuntimeLog.d("Networking", "Reported " + files.length + " event files");
                                    // If a delete fails, the IOException leaves that file and any
                                    // after it in place, and they are sent again in a later
                                    // upload.
                                    for (File file : files) {
                                        if (!file.delete()) {
                                            throw new IOException("Could not delete network file: " + file.getName());
                                        }
                                    }
                                    currentBackoffTimeMillis = 4000;
                                } else if (responseCode == 410) {
                                    RuntimeLog.d("Networking", "HTTP GONE encountered: exiting thread.");
                                    // From here on add drops every entry and the writer thread
                                    // ends at its next loop pass.
                                    goneEncountered.set(true);
                                    // mark the report URL as gone on disk
                                    File goneFilePath = Storage.getGoneFilePath(RT.getApplication(), reportUrlString);
                                    if (goneFilePath != null) {
                                        try {
                                            new FileOutputStream(goneFilePath).close();
                                        } catch (IOException e) {
                                            RuntimeLog.wtf("Could not write gone file", e);
                                        }
                                    } else {
                                        RuntimeLog.wtf("Could not calculate gone file path", new Exception());
                                    }
                                    // Leaves the outer loop, which ends this thread; the finally
                                    // still releases the transmission lock.
                                    break;
                                } else if (responseCode == 429) {
                                    // Too many requests: throttle for the number of seconds in Retry-After,
                                    // or for one day if the header is missing or unparseable.
                                    String retryAfterValue = connection.getHeaderField("Retry-After");
                                    if (retryAfterValue != null) {
                                        try {
                                            // Example: a Retry-After of 120 gives a deadline
                                            // 120,000 ms from now, while an HTTP-date value fails
                                            // parseLong and falls back to one day, 86,400 seconds.
                                            // throttledUntil only feeds the log, because
                                            // setThrottleIn takes its own clock reading.
                                            long retrySeconds = Long.parseLong(retryAfterValue);
                                            long throttledUntil = System.currentTimeMillis() + retrySeconds * DateUtils.SECOND_IN_MILLIS;
                                            RuntimeLog.d("Networking", "Received 429 return code, throttling until: " + new Date(throttledUntil));
                                            setThrottleIn(retrySeconds);
                                        } catch (NumberFormatException ignored) {
                                            RuntimeLog.d("Networking", "Received unparseable Retry-After value: " + retryAfterValue);
                                            setThrottleIn(24 * 60 * 60); // 1 day
                                        }
                                    } else {
                                        RuntimeLog.d("Networking", "Received HTTP 429 return code without Retry-After header.");
                                        setThrottleIn(24 * 60 * 60); // 1 day
                                    }
                                    // The files are kept and are sent once isThrottled turns
                                    // false.
                                    currentBackoffTimeMillis = 4000;
                                } else {
                                    // Any other status is handled like an I/O failure: the files
                                    // stay and the thread backs off.
                                    throw new IOException("Reporting error: Received non-OK status code: " + responseCode);
                                }
                            } finally {
                                transmissionLock.unlock();
                            }
                        } catch (IOException e) {
                            RuntimeLog.d("Networking", "Reporting I/O error", e);
                            sleepBackoff();
                        } catch (Throwable t) {
                            RuntimeLog.wtf("Reporting error", t);
                            sleepBackoff();
                        }
                    }
                }
            }

            // Waits the current backoff plus 0 to 999 ms of random jitter, then doubles it.
            // Example: 64,000 doubles to 128,000, which is not below 128,000, so later sleeps stay
            // at 128 seconds plus jitter. The log shows whole seconds through integer division.
            private void sleepBackoff() {
                RuntimeLog.d("Networking", "Sleeping for " + currentBackoffTimeMillis / 1000 + " seconds.");
                try {
                    synchronized (networkAvailableNotificationLock) {
                        // woken early when the network becomes available
                        networkAvailableNotificationLock.wait(currentBackoffTimeMillis + random.nextInt(1000));
                    }
                } catch (InterruptedException e) {
                    RuntimeLog.d("Networking", "Unexpected InterruptedException", e);
                }
                if (currentBackoffTimeMillis < 128000) {
                    currentBackoffTimeMillis = currentBackoffTimeMillis * 2;
                }
            }
        }, "raldavio networking").start();

        // Only a change to connected matters; notify wakes the networking thread out of
        // sleepBackoff early and has no effect if it is not sleeping there.
        NetworkUtil.addOnNetworkChangeListener(new NetworkUtil.OnNetworkChangeListener() {
            @Override
            public void onNetworkChange(boolean mayHaveInternet) {
                if (mayHaveInternet) {
                    RuntimeLog.d("Networking", "Network became available - notifying networking thread...");
                    synchronized (networkAvailableNotificationLock) {
                        networkAvailableNotificationLock.notify();
                    }
                }
            }
        });
    }

    /**
     * Stores the deadline both in memory, which isThrottled compares against from now on in this
     * process, and in the share file for other processes. Example: 86,400 seconds sets a deadline
     * 86,400,000 ms ahead.
     */
    private void setThrottleIn(long delaySeconds) {
        long throttleUntilMillis = System.currentTimeMillis() + delaySeconds * DateUtils.SECOND_IN_MILLIS;
        throttleUntil.set(throttleUntilMillis);
        throttleShare.set(Long.toString(throttleUntilMillis));
    }

    /**
     * Loads the shared deadline lazily through a double-checked test of the -1 sentinel under
     * throttleLock. A missing, empty or unparseable value becomes 0, which always lies in the
     * past, so nothing is throttled. Once loaded, only setThrottleIn changes the value.
     */
    private boolean isThrottled() {
        boolean result;
        if (throttleUntil.get() == -1L) {
            // has not been read in yet
            synchronized (throttleLock) {
                if (throttleUntil.get() == -1L) {
                    String throttleShareStringValue = throttleShare.get();
                    if (throttleShareStringValue == null || throttleShareStringValue.length() == 0) {
                        throttleUntil.set(0L);
                    } else {
                        try {
                            throttleUntil.set(Long.parseLong(throttleShareStringValue));
                        } catch (NumberFormatException e) {
                            throttleUntil.set(0L);
                        }
                    }
                }
            }
        }

        result = System.currentTimeMillis() < throttleUntil.get();
        return result;
    }

    /**
     * After a 410 answer, or while a throttle is in force, the entry is discarded rather than
     * held; the first call may read the throttle file.
     */
    @Override
    public void add(LogEntry logEntry) {
        // Note: May be called prior to init()
        if (goneEncountered.get()) {
            return;
        }

        if (isThrottled()) {
            return;
        }

        logEntryQueue.add(logEntry);
    }

    /**
     * Returns true only if, within timeoutMillis, everything queued before the call reached disk
     * and the outgoing directory then held no files or the networking thread reported it empty.
     * Example: a 5,000 ms timeout with 1,200 ms spent writing leaves 3,800 ms for sending.
     */
    @Override
    public boolean flush(long timeoutMillis) {
        try {
            conditionLock.lock();

            // The barrier is queued even when timeoutMillis is not positive, so the writer still
            // ends its current file promptly.
            logEntryQueue.add(BARRIER_LOG_ENTRY);

            if (timeoutMillis <= 0L) {
                return false;
            }

            long startTimeMillis = System.currentTimeMillis();
            RuntimeLog.d("Flush", "Waiting for all events written to disk.");
            // await returns false when the time runs out without a signal.
            if (allEventsWrittenToDisk.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                long remainingTimeMillis = timeoutMillis - (System.currentTimeMillis() - startTimeMillis);
                if (remainingTimeMillis <= 0L) {
                    return false;
                }
                RuntimeLog.d("Flush", "Waiting for all files reported.");
                // Nothing staged means every file was delivered, and the networking thread may be
                // parked with no signal to come.
                return getNetworkFiles().length == 0 || allFilesSent.await(remainingTimeMillis, TimeUnit.MILLISECONDS);
            } else {
                return false;
            }
        } catch (InterruptedException e) {
            // An interrupt falls through to the final return false.
            RuntimeLog.d("Flush", "Unexpected InterruptedException", e);
        } finally {
            conditionLock.unlock();
        }
        return false;
    }
}
