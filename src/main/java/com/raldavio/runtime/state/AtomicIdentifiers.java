package com.raldavio.runtime.state;

import android.provider.Settings;

import com.raldavio.runtime.RT;
import com.raldavio.runtime.util.FileBasedInterProcessLock;
import com.raldavio.runtime.util.RuntimeLog;
import com.raldavio.runtime.util.Storage;
import com.raldavio.runtime.util.UUIDUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class AtomicIdentifiers
{
    private static final Object lock = new Object();
    private static final FileBasedInterProcessLock interProcessSharedLock = new FileBasedInterProcessLock(getSessionIdLockFilePath(), true);
    private static final FileBasedInterProcessLock interProcessExclusiveLock = new FileBasedInterProcessLock(getSessionIdLockFilePath(), false);

    private static volatile String deviceId;
    private static volatile long sessionLastActiveTime;
    private static volatile boolean sessionIdIOFailure;
    private static volatile UUID currentSessionId;
    private static volatile GetSessionIdResult currentSessionRes;
    private static volatile UUID lastBackdateSessionId;
    private static volatile long lastBackdatedEventTime;
    private static volatile long lastKnownSessionFileTimestamp;

    /**
     * Get the persistent device id.
     * @return The persistent device id.
     */
    public static String getDeviceId()
    {
        return deviceId;
    }

    /**
     * Return the current session id. Can be zero (NIL UUID) - in this case, no session ID was yet assigned.
     * @return The session id.
     */
    public static String getCurrentSessionId()
    {
        if(currentSessionRes == null)
        {
            return UUIDUtil.toShortString(UUIDUtil.NIL);
        }
        else
        {
            return currentSessionRes.sessionId;
        }
    }

    /**
     * Get information about the current session. Can be null, in this case, no session id was yet assigned.
     * @return The result of the last call that created a new session id.
     */
    public static GetSessionIdResult getCurrentSessionRes()
    {
        return currentSessionRes;
    }

    /**
     * Get the session id for a certain event. This is safe to call from any thread. IO is only done
     * when the session is invalid (no session exists) or when the session ID file needs touching.
     *
     * A session is considered invalid when the last activity in this session is older than 900000ms.
     *
     * @param eventTime            The time of the event.
     * @param updateSessionInfo    If set to true, the time of the last activity in a still valid
     *                             session is updated.
     * @return        A description of the current session state.
     */
    public static GetSessionIdResult getSessionIdForEvent(long eventTime, boolean updateSessionInfo)
    {
        //On-the fly backdated flush have their own session id.
        if(Math.abs(eventTime - System.currentTimeMillis()) > 900000)
        {
            // This session was backdated by more than the session length. If
            // there was more than 900000ms between this event and the last one flushed, then
            // create a new session ID

            boolean isNewId = true;

            // Events within 900000ms of the last backdated event share its id, e.g. events at T
            // and T+600000 get one id.
            if(Math.abs(lastBackdatedEventTime - eventTime) <= 900000 && lastBackdateSessionId != null)
            {
                isNewId = false;
            }
            else
            {
                // The anchor time moves only when a new id is made, so a chain of events 10
                // minutes apart splits 15 minutes after the first.
                lastBackdatedEventTime = eventTime;
                lastBackdateSessionId = UUID.randomUUID();
            }

            // Backdated results pass 0 as start time and never replace currentSessionRes.
            return new GetSessionIdResult(UUIDUtil.toShortString(lastBackdateSessionId), isNewId, true, 0);
        }

        // After any IO failure the NIL id is returned for the rest of the process, and no disk
        // access is tried again.
        if(sessionIdIOFailure)
        {
            return new GetSessionIdResult(UUIDUtil.toShortString(UUIDUtil.NIL), false, false, 0);
        }

        boolean isNewSessionId = false;

        // The check is outside the lock, so two threads can both reach the reload; the second one
        // simply reads the file the first one wrote.
        if(!isSessionValid())
        {
            synchronized(lock)
            {
                isNewSessionId =loadOrCreateSessionId();
            }

            // Set after the load even when loading failed, so the failure flag rather than a retry
            // handles the next call.
            sessionLastActiveTime = System.currentTimeMillis();
        }
        else
        {
            if(updateSessionInfo)
            {
                sessionLastActiveTime = System.currentTimeMillis();
            }
        }

        mayTouchSessionIdFile();

        // If loading failed, currentSessionId is null at this point.
        GetSessionIdResult res = new GetSessionIdResult(UUIDUtil.toShortString(currentSessionId), isNewSessionId, false, eventTime);

        if(isNewSessionId)
        {
            currentSessionRes = res;
        }

        return res;
    }

    /**
     * Checks whether a session is still valid.
     * @return    True if session is still valid, false otherwise.
     */
    private static boolean isSessionValid()
    {
        // Valid for 900000ms (15 minutes) after the last recorded activity; a last active time of
        // 0 means there is never a valid session at startup.
        return System.currentTimeMillis() < sessionLastActiveTime + 900000;
    }

    /**
     * Touches the session ID file so that other processes know we are still using it,
     * and do not have to read it from disk.
     */
    private static void mayTouchSessionIdFile()
    {
        if(sessionIdFileMayNeedTouching())
        {
            RuntimeLog.d("SessionIds", "Session ID file may be outdated.");
            // Only sync with file system when we are sure it's necessary.
            try
            {
                synchronized(lock)
                {
                    // The exclusive file lock keeps other processes from replacing the file while
                    // its timestamp is read and refreshed.
                    interProcessExclusiveLock.lock();

                    try
                    {
                        File sessionIDFile = getSessionIDFilePath();
                        long modTime = sessionIDFile.lastModified();

                        // lastModified returns 0 when the file does not exist.
                        if(modTime == 0)
                        {
                            // Something went terribly wrong.
                            throw new IOException("Session file vanished");
                        }

                        lastKnownSessionFileTimestamp = modTime;

                        // Checked again after reading the real timestamp, because another process
                        // may have touched the file in the meantime.
                        if(sessionIdFileMayNeedTouching())
                        {
                            RuntimeLog.d("SessionIds", "Session ID file is outdated - touching");
                            // Keep file from becoming outdated.
                            modTime = System.currentTimeMillis();

                            if(!sessionIDFile.setLastModified(modTime))
                            {
                                throw new IOException("Could not touch session file");
                            }

                            lastKnownSessionFileTimestamp = modTime;
                        }
                    }
                    finally
                    {
                        interProcessExclusiveLock.unlock();
                    }
                }
            }
            catch(IOException e)
            {
                // We enter a failure state where the session ID can't be kept on disk.
                // Other processes will simply assume a new session.
                RuntimeLog.wtf("Error touching session ID file", e);
                sessionIdIOFailure = true;
                currentSessionId = null;
            }
        }
    }

    /**
     * Returns true if the session ID does not know for sure if the session ID on disk was changed.
     * In this case, the session ID file timestamp must be refreshed.
     * @return True if timestamp of session ID file should be refreshed.
     */
    private static boolean sessionIdFileMayNeedTouching()
    {
        // The file is refreshed at most once a minute, so other processes see it as live well
        // within the 900000ms window.
        return lastKnownSessionFileTimestamp < System.currentTimeMillis() - 60000;
    }

    /**
     * Load the session id from disk. Create a new one if necessary by
     * creating a temp file and atomically overwriting the session ID
     * file.
     *
     * @return Whether a new session ID was created.
     */
    private static boolean loadOrCreateSessionId()
    {
        boolean newId = false;

        try
        {
            RuntimeLog.d("SessionIds", "Loading/updating session ID from/on disk");
            // Try to read session from disk
            File sessionFile = getSessionIDFilePath();

            // Readers take the shared lock first, so several processes can load a valid id at the
            // same time.
            interProcessSharedLock.lock();

            try
            {
                long sessionFileModTime = sessionFile.lastModified();

                if(sessionFileModTime != 0 && System.currentTimeMillis() < sessionFileModTime + 900000)
                {
                    RuntimeLog.d("SessionIds", "Session ID file on disk seems to be valid, loading from disk");
                    // This session is still valid.
                    tryReadSessionId();
                    lastKnownSessionFileTimestamp = sessionFileModTime;
                    return newId;
                }

                // The shared lock is released before the exclusive one is taken, which lets
                // another process create the session in between; the check below covers that case.
                interProcessSharedLock.unlock();
                interProcessExclusiveLock.lock();

                try
                {
                    // Check again
                    sessionFileModTime = sessionFile.lastModified();

                    // Repeated under the exclusive lock because another process may have written a
                    // fresh id while no lock was held.
                    if(sessionFileModTime != 0 && System.currentTimeMillis() < sessionFileModTime + 900000)
                    {
                        RuntimeLog.d("SessionIds", "Session ID file on disk seems to be valid, loading from disk (2)");
                        // This session is still valid.
                        tryReadSessionId();
                        lastKnownSessionFileTimestamp = sessionFileModTime;
                        return newId;
                    }

                    // Reaching here means this is either uninitialized, or out of date.
                    // Create a new session
                    RuntimeLog.d("SessionIds", "Session ID file on disk does not exist or is outdated - updating");
                    // Write to a temp file and move in place since a process might be reading at the same time
                    File tempSessionFile = File.createTempFile("tmp", "txt", sessionFile.getParentFile());

                    try
                    {
                        UUID newSessionId;

                        // FileOutput instead of FileWriter because the latter does not support syncs.
                        // Note the second parameter, as we want to save and read this as UTF-8 everywhere.
                        try(FileOutputStream out = new FileOutputStream(tempSessionFile); OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8"))
                        {
                            newSessionId = UUID.randomUUID();
                            writer.write(newSessionId.toString());
                            writer.flush();
                            // Make sure the file was written to disk.
                            out.getFD().sync();
                        }

                        // Commit to file system
                        boolean moved = tempSessionFile.renameTo(sessionFile);

                        if(moved)
                        {
                            // The id is assigned only after the rename worked, so a failed write
                            // leaves the old id in place.
                            currentSessionId = newSessionId;
                            sessionFileModTime = sessionFile.lastModified();

                            if(sessionFileModTime == 0)
                            {
                                // Something went terribly wrong.
                                throw new IOException("Session file vanished after creation");
                            }

                            lastKnownSessionFileTimestamp = sessionFileModTime;
                            newId = true;
                        }
                        else
                        {
                            throw new IOException("Could not rename temp file over session ID file");
                        }
                    }
                    finally
                    {
                        // Once the rename has worked the temp path no longer exists, so this
                        // delete only cleans up after a failure.
                        tempSessionFile.delete();
                    }
                }
                finally
                {
                    interProcessExclusiveLock.unlock();
                }
            }
            finally
            {
                // On the early-return paths this is the only unlock of the shared lock; on the
                // other paths it runs after the explicit unlock above.
                interProcessSharedLock.unlock();
            }
        }
        catch(IOException e)
        {
            RuntimeLog.wtf("Error reading, creating or updating session ID file", e);
            sessionIdIOFailure = true;
            currentSessionId = null;
        }

        return newId;
    }

    /**
     * Will read the current session ID from disk. Throws on any IO error.
     */
    private static void tryReadSessionId()throws IOException
    {
        try(FileInputStream fis = new FileInputStream(getSessionIDFilePath()); BufferedReader r = new BufferedReader(new InputStreamReader(fis, "UTF-8")))
        {
            String line = r.readLine();

            // A file with no line counts as corrupt and puts the process into the failure state.
            if(line == null)
            {
                throw new IOException("Session ID file is empty");
            }

            try
            {
                // Only the first line is used; parse errors are turned into IOException so callers
                // handle them as an IO failure.
                currentSessionId = UUID.fromString(line);
            }
            catch(IllegalArgumentException e)
            {
                throw new IOException(e);
            }
        }
    }

    /**
     * @return The absolute path of the session ID file.
     */
    private static File getSessionIDFilePath()
    {
        File f = new File(Storage.getNoBackupFilesDir(RT.getApplication()), "sessionid.txt");
        return f;
    }

    /**
     * @return The absolute path of the session ID lock file.
     */
    private static File getSessionIdLockFilePath()
    {
        File f = new File(Storage.getNoBackupFilesDir(RT.getApplication()), "sessionid.txt.lock");
        return f;
    }

    /**
     * Result of getSessionIdForEvent()
     */
    public static class GetSessionIdResult
    {
        /**
         * The session id as short string.
         */
        public final String sessionId;
        /**
         * Whether this call created a new session ID.
         */
        public final boolean isNewSessionId;
        /**
         * Whether this payload is a backdated session.
         */
        public final boolean isBackdatedSession;
        /**
         * The event time the session id was requested for. 0 for backdated sessions or on IO failure.
         */
        public final long newSessionStartTime;
        /**
         * The newSessionStartTime, backdated by 900000ms.
         */
        public final long newSessionHistoryTime;

        /**
         * Initialize this struct.
         */
        public GetSessionIdResult(String sessionId, boolean isNewSessionId, boolean isBackdatedSession, long newSessionStartTime)
        {
            this.sessionId = sessionId;
            this.isNewSessionId = isNewSessionId;
            this.isBackdatedSession = isBackdatedSession;
            this.newSessionStartTime = newSessionStartTime;
            // For backdated or failed results the start time is 0, so this becomes -900000.
            this.newSessionHistoryTime = newSessionStartTime - 900000;
        }
    }

    public static void init()
    {
        // ANDROID_ID is read outside the lock; only the assignment is made under it.
        String deviceId = Settings.Secure.getString(RT.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);

        synchronized(lock)
        {
            AtomicIdentifiers.deviceId = deviceId;
        }
    }
}
