/*
 * Uses an operating-system file lock to keep separate processes from holding the file at the same
 * time. lock() takes a shared or exclusive lock over the whole file. unlock() releases it by
 * closing the file. An instance holds at most one lock at a time.
 */
package com.raldavio.runtime.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class FileBasedInterProcessLock {

    private final File file;
    private final boolean shared;

    private FileLock lock;
    private RandomAccessFile raf;

    public FileBasedInterProcessLock(File file, boolean shared) {
        this.file = file;
        this.shared = shared;
    }

    public void lock() throws IOException {
        if (lock != null) return;

        raf = new RandomAccessFile(file, "rw");
        try {
            // Blocks until the lock is granted. The range 0 to Long.MAX_VALUE covers the file
            // however far it grows.
            lock = raf.getChannel().lock(0, Long.MAX_VALUE, shared);
        } catch (IOException e) {
            try {
                raf.close();
            } catch (IOException e1) {
                //ignore
            } finally {
                // Clearing raf on failure leaves the instance unlocked, so a later lock() tries
                // again and unlock() does nothing.
                raf = null;
            }
            throw e;
        }
    }

    public void unlock() throws IOException {
        if (raf == null) return;

        try {
            // Closing the file closes its channel, which releases the FileLock.
            raf.close();
        } finally {
            raf = null;
            lock = null;
        }
    }
}
