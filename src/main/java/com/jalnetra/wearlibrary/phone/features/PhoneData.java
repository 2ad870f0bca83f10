/*
 * Serves the watch's "/phonedata_get" requests. register stores one Registration per selector
 * class in a map that is only touched under its own lock. onMessageReceived reads a serialized
 * selector and a force flag, finds the registration by the selector's runtime class, and posts the
 * load onto that registration's ExecutionQueue. load keeps one cached value per registration, and
 * the result goes back to the node that asked on "/phonedata_update". init must have run on the
 * instance that Connection holds before register is called, because register takes the default
 * queue from it.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.util.Log;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the watch's requests for phone data: the watch names a selector object, the loader
 * registered for its class loads the value, and the answer carries the selector and the value.
 */
public class PhoneData implements Connection.Protocol {

    public interface PhoneDataLoader<S, T> {
        T loadData(S selector, boolean forceUpdate) throws Exception;
    }

    /**
     * State for one selector class. The cache holds a single value for the whole class, not one
     * per selector object; cachedAt of 0 means nothing has been loaded yet.
     */
    private static class Registration {
        PhoneDataLoader loader;
        ExecutionQueue queue;
        int priority;
        long cacheMillis;
        Object cachedValue;
        long cachedAt;
    }

    private Context context;
    /**
     * Keyed by selector class and accessed only inside synchronized blocks on the map itself.
     */
    private final Map<Class, Registration> registrations = new HashMap<>();
    private ExecutionQueue defaultQueue;

    public PhoneData() {
    }

    /**
     * Registers the loader for a selector class. A priority above 0 puts its loads at the front of
     * the queue; a value loaded less than cacheMillis ago is answered again unless the watch forces
     * an update. A null queue shares this feature's own queue.
     */
    public static <S extends Serializable, T> void register(Context context, Class<S> selector, int priority, long cacheMillis,
                                                            ExecutionQueue queue, PhoneDataLoader<S, T> loader) {
        PhoneData phoneData = Connection.get(context, PhoneData.class);
        Registration registration = new Registration();
        registration.loader = loader;
        // A null queue falls back to defaultQueue, which init creates; before init runs, this
        // fallback is still null.
        registration.queue = queue != null ? queue : phoneData.defaultQueue;
        registration.priority = priority;
        registration.cacheMillis = cacheMillis;
        synchronized (phoneData.registrations) {
            // A second registration for the same class replaces the first, and its cache goes with
            // it.
            phoneData.registrations.put(selector, registration);
        }
    }

    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
        this.defaultQueue = new ExecutionQueue("PhoneData");
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onMessageReceived(final String nodeId, String path, Connection.MessageInputStream inputStream) throws Exception {
        switch (path) {
            case "/phonedata_get":
                // The stream must hold the selector object first, then a boolean.
                final Serializable selector = (Serializable) inputStream.readObject();
                final boolean forceUpdate = inputStream.readBoolean();
                final Registration registration;
                synchronized (registrations) {
                    // The lookup uses the exact runtime class, so a subclass of a registered
                    // selector class finds no registration.
                    registration = registrations.get(selector.getClass());
                }
                // An unregistered selector gets no reply at all.
                if (registration == null) {
                    return;
                }
                // The load runs on the registration's queue instead of in this callback; a
                // priority above 0 passes true, which puts the task first.
                registration.queue.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Object value = load(registration, selector, forceUpdate);
                            // The reply goes only to the requesting node and writes the selector
                            // back before the value.
                            Connection.sendTo(context, nodeId, "/phonedata_update", new Connection.MessageDataProvider() {
                                @Override
                                public void fillData(Connection.MessageOutputStream outputStream) throws IOException {
                                    outputStream.writeObject(selector);
                                    outputStream.writeObject(value);
                                }
                            });
                        } catch (Exception e) {
                            // When the loader or the send throws, the error is only logged and the
                            // watch receives no reply.
                            Log.w("PhoneData", "Could not load " + selector, e);
                        }
                    }
                }, registration.priority > 0);
                break;
        }
    }

    private static Object load(Registration registration, Object selector, boolean forceUpdate) throws Exception {
        long now = System.currentTimeMillis();
        // Reloads when forced, when nothing was loaded yet, or when the value is at least
        // cacheMillis old. For example, with cacheMillis 60000 and a load at t=0, a request at
        // t=59999 reuses the value and one at t=60000 reloads. A cacheMillis of 0 reloads every
        // time.
        if (forceUpdate || registration.cachedAt == 0 || now - registration.cachedAt >= registration.cacheMillis) {
            registration.cachedValue = registration.loader.loadData(selector, forceUpdate);
            // When loadData throws, neither field changes, so the next request tries again.
            registration.cachedAt = now;
        }
        return registration.cachedValue;
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream) throws Exception {
    }
}
