/*
 * Stores property events one file each under the no-backup "properties" directory, named
 * eventName_time.ser. put either keeps only the latest value per event name, refusing a write
 * older than a stored one, or keeps a rolling history of at most 100 files. It then writes the
 * event and returns it as read back from disk. getAll reads all stored files back, sorted by time.
 */
package com.raldavio.runtime.network;

import com.raldavio.runtime.RT;
import com.raldavio.runtime.eventdata.EventData;
import com.raldavio.runtime.util.RuntimeLog;
import com.raldavio.runtime.util.Storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudienceProperties {
    public static PropertyEvent put(String eventId, String eventName, EventData params, long timestampMicros) {
        // Without history, a stored event with a later time wins and put returns null; otherwise
        // every stored file for the name is deleted first. An equal time is not refused; it
        // overwrites the file of the same name.
        if (!params.keepPropertyHistory) {
            List<PropertyEvent> events = getAll(eventName);
            for (PropertyEvent event : events) {
                if (event.time > timestampMicros) {
                    return null;
                }
            }
            for (PropertyEvent event : events) {
                getFile(event).delete();
            }
        }
        else {
            List<PropertyEvent> events = getAll(eventName);
            if (events.size() >= 100) {
                // Deletes the oldest entries so that 99 remain before the new one is added; for
                // example, with 100 stored the first 1 is deleted, and with 105 stored the first
                // 6. getAll's ascending sort puts the oldest first.
                for (PropertyEvent event : events.subList(0, events.size() - 100 + 1)) {
                    getFile(event).delete();
                }
            }
        }

        // Events not marked as properties are not written, although the pruning above has already
        // run for them.
        if (params.isProperty) {
            try {
                PropertyEvent event = new PropertyEvent(eventId, eventName, params, timestampMicros);
                serialize(event, getFile(event));
                // Returns the copy read back from the file rather than the new object; deserialize
                // gives null if that read fails.
                return deserialize(getFile(event));
            } catch (Throwable e) {
                RuntimeLog.wtf("Property error", e);
            }
        }
        return null;
    }

    public static List<PropertyEvent> getAll() {
        return getAll(null);
    }

    private static List<PropertyEvent> getAll(String eventName) {
        List<PropertyEvent> result = new ArrayList<>();
        File[] files = getPropertiesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // The prefix test only avoids reading unrelated files. A name like "buy" also
                // matches "buyer_..." files, so the eventName read from each file is compared
                // again below.
                if (file.getName().endsWith(".ser") && (eventName == null || file.getName().startsWith(eventName))) {
                    PropertyEvent event = deserialize(file);
                    if (event != null && (eventName == null || event.eventName.equals(eventName))) {
                        result.add(event);
                    }
                }
            }
        }

        Collections.sort(result, new Comparator<PropertyEvent>() {
            @Override
            public int compare(PropertyEvent lhs, PropertyEvent rhs) {
                // Sorts ascending by time; taking signum of the difference avoids the sign flip
                // that a direct int cast of a large long difference could give.
                return (int) Math.signum(lhs.time - rhs.time);
            }
        });

        return result;
    }

    private static File getFile(PropertyEvent event) {
        return new File(getPropertiesDir(), event.eventName + "_" + event.time + ".ser");
    }

    /**
     * The write order (eventId, eventName, time, then EventData's own format) must match the read
     * order in deserialize.
     */
    private static void serialize(PropertyEvent event, File file) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeUTF(event.eventId);
            out.writeUTF(event.eventName);
            out.writeLong(event.time);
            event.params.writeTo(out);
        } finally {
            out.close();
        }
    }

    /**
     * Any read error, such as a truncated file, is logged and turned into null, which getAll then
     * skips.
     */
    private static PropertyEvent deserialize(File file) {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                String eventId = in.readUTF();
                String eventName = in.readUTF();
                long timestampMicros = in.readLong();
                EventData params = new EventData(in);
                return new PropertyEvent(eventId, eventName, params, timestampMicros);
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            RuntimeLog.wtf("Property error", e);
            return null;
        }
    }

    private static File getPropertiesDir() {
        return Storage.getNoBackupFilesSubDirectory(RT.getApplication(), "properties");
    }

    /**
     * One stored property event; time is its timestamp in microseconds and also part of its file
     * name.
     */
    public static class PropertyEvent {
        public String eventId;
        public String eventName;
        public EventData params;
        public long time;

        public PropertyEvent(String eventId, String eventName, EventData params, long time) {
            this.eventId = eventId;
            this.eventName = eventName;
            this.params = params;
            this.time = time;
        }
    }
}
