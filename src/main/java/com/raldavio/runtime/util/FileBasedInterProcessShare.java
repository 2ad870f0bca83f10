/*
 * Shares one string between processes through a data file that is guarded by a companion ".lock"
 * file. Each public method first takes threadLock, then a new FileBasedInterProcessLock on the
 * lock file: shared for reads and exclusive for writes. It then does one file operation and
 * unlocks in a finally block. IOExceptions are logged through RuntimeLog.wtf and never thrown.
 */
package com.raldavio.runtime.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Naive implementation of an IPC using synchronisation of a file based data exchange.
 */
public class FileBasedInterProcessShare {

    /**
     * Java file locks belong to the whole process, and overlapping requests from two of its
     * threads throw OverlappingFileLockException instead of waiting. Threads of one process are
     * therefore serialized here first.
     */
    private final Object threadLock = new Object();
    private final File file;
    private final File lockFile;

    public FileBasedInterProcessShare(File file) {
        this.file = file;
        // For a data file "state" in directory d, the lock file is d/state.lock. Keeping it
        // separate lets write() truncate the data file while the lock stays on a stable file.
        this.lockFile = new File(file.getParentFile(), file.getName() + ".lock");
    }

    public void init(String initialValue) {
        try {
            synchronized (threadLock) {
                FileBasedInterProcessLock lock = new FileBasedInterProcessLock(lockFile, false);
                try {
                    lock.lock();
                    // The check and the write happen under the exclusive lock, so when several
                    // processes call init only the first one writes initialValue.
                    if (!file.exists()) {
                        write(file, initialValue);
                    }
                } finally {
                    lock.unlock();
                }
            }
        } catch (IOException e) {
            RuntimeLog.wtf("FileBasedInterProcessShare", e);
        }
    }

    public boolean exists() {
        try {
            synchronized (threadLock) {
                FileBasedInterProcessLock lock = new FileBasedInterProcessLock(lockFile, true);
                try {
                    lock.lock();
                    return file.exists();
                } finally {
                    lock.unlock();
                }
            }
        } catch (IOException e) {
            RuntimeLog.wtf("FileBasedInterProcessShare", e);
        }
        // After an I/O error, existence is reported as true.
        return true;
    }

    public String get() {
        try {
            synchronized (threadLock) {
                FileBasedInterProcessLock lock = new FileBasedInterProcessLock(lockFile, true);
                try {
                    lock.lock();

                    if (!file.exists()) {
                        return null;
                    }

                    return read(file);
                } finally {
                    lock.unlock();
                }
            }
        } catch (IOException e) {
            RuntimeLog.wtf("FileBasedInterProcessShare", e);
        }
        return null;
    }

    public void set(String value) {
        try {
            synchronized (threadLock) {
                FileBasedInterProcessLock lock = new FileBasedInterProcessLock(lockFile, false);
                try {
                    lock.lock();
                    write(file, value);
                } finally {
                    lock.unlock();
                }
            }
        } catch (IOException e) {
            RuntimeLog.wtf("FileBasedInterProcessShare", e);
        }
    }

    private static void write(File file, String value) throws IOException {
        FileOutputStream os = new FileOutputStream(file);
        try {
            // A null value is stored as the marker "__null__", so set(null) reads back as null. A
            // stored string equal to that marker also reads back as null.
            os.write((value != null ? value.getBytes() : "__null__".getBytes()));
            // Forces the bytes to disk before the lock is released, so a process that reads after
            // unlock sees the whole value.
            os.getFD().sync();
        } finally {
            os.close();
        }
    }

    private static String read(File file) throws IOException {
        FileInputStream is = new FileInputStream(file);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[16000];
            int read;
            while ((read = is.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }

            // Decodes with the platform default charset, the same one getBytes used when writing.
            String value = baos.toString();
            return ("__null__".equals(value) ? null : value);
        } finally {
            is.close();
        }
    }
}
