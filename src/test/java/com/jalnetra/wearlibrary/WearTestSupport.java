package com.jalnetra.wearlibrary;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.wearable.StandInWatch;
import com.jalnetra.wearlauncher.DNDState;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.InstallStatus;

import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertNotNull;

/** The phone's wear start as PhoneApplication.onCreate does it, and the watch's side of messages. */
public final class WearTestSupport {
    public static final StandInWatch WATCH = StandInWatch.get();

    /**
     * Unlike Consumer, a fill may throw IOException from its writes.
     */
    public interface Fill {
        void fill(ObjectOutputStream out) throws IOException;
    }

    /** Connection.addApi and the launcher's own protocols, as in PhoneApplication.onCreate. */
    public static void startPhone(Context app) {
        Connection.addApi(app);
        Connection.get(app, InstallStatus.class).setAndroidWearOnlyApp(true);
        Connection.add(app, DNDState.class);
        idle();
    }

    /** Runs what was posted to the main looper (deliveries from the watch included). */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The watch sends a message written with Java serialization, and the phone handles it. */
    public static void watchSends(String path, Fill fill) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // A null fill sends a stream that holds only the serialization header.
        if (fill != null) {
            fill.fill(out);
        }
        // Closing flushes ObjectOutputStream's block buffer. Without it, toByteArray can miss the
        // last writes.
        out.close();
        WATCH.sendToPhone(path, bytes.toByteArray());
        // The phone's handling runs before this returns, so callers can assert right away.
        idle();
    }

    /** The next message the phone sent the watch on the path, opened for reading. */
    public static ObjectInputStream watchReceives(String path) throws Exception {
        // Waits up to 5000 ms. Null means nothing arrived, and the assert then names the path.
        byte[] data = WATCH.awaitMessage(path, 5000);
        assertNotNull("watch got no " + path, data);
        return new ObjectInputStream(new ByteArrayInputStream(data));
    }

    /** Whether the phone sends the watch a message on the path within a short while. */
    public static boolean watchGetsAny(String path) throws InterruptedException {
        // Only a 500 ms window, so false means nothing arrived in that time, not never.
        return WATCH.awaitMessage(path, 500) != null;
    }
}
