/*
 * Keeps one instance per process, built on the application context, that listens for data layer
 * messages, opened channels and changes to the nodes with the watch capability. Protocols are
 * added once per class and called in the order they were added. Each incoming message goes to
 * every protocol with a fresh stream over the same bytes, while an opened channel's single stream
 * pair is offered to every protocol in turn. Outgoing messages and channel openings run in call
 * order on one background thread. A new node makes every protocol's onConnected run; losing the
 * last node tells InstallStatus.
 */
package com.jalnetra.wearlibrary.phone.connection;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.jalnetra.util.IgnoreSUIDInputStream;
import com.jalnetra.wearlibrary.phone.features.ApiFactory;
import com.jalnetra.wearlibrary.phone.features.InstallStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's link to the paired watch over the Wearable data layer: one registry of protocols
 * per process. Every incoming message and channel goes to every protocol, each with its own
 * stream; payloads are written with Java serialization.
 */
public class Connection {

    private static final String TAG = "Connection";
    /** The capability whose nodes are the connected watches. */
    private static final String WATCH_CAPABILITY = "wear_app";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Connection instance;

    private final Context context;
    /**
     * Insertion order decides the order in which protocols receive connections, messages and
     * channels; this map's lock also guards protocolVersions.
     */
    private final Map<Class<?>, Protocol> protocols = new LinkedHashMap<>();
    private final Map<Class<?>, String> protocolVersions = new HashMap<>();
    /**
     * Ids of the nodes last reported, compared in onNodes to detect new and lost watches.
     */
    private final Set<String> connectedNodes = Collections.synchronizedSet(new HashSet<String>());
    /**
     * One thread, so sends and channel openings run in the order requested and each waits for the
     * previous one to finish.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Protocol {
        void init(Context context, Connection connection);

        void onConnected();

        void onMessageReceived(String sourceNodeId, String path, MessageInputStream inputStream) throws Exception;

        void onChannelOpened(String sourceNodeId, String path, ChannelInputStream inputStream, ChannelOutputStream outputStream) throws Exception;
    }

    public interface MessageDataProvider {
        void fillData(MessageOutputStream outputStream) throws IOException;
    }

    public interface ChannelDataProvider {
        void onChannelOpened(String nodeId, ChannelInputStream inputStream, ChannelOutputStream outputStream) throws Exception;
    }

    public static class MessageInputStream extends IgnoreSUIDInputStream {
        public MessageInputStream(byte[] data) throws IOException {
            super(new ByteArrayInputStream(data));
        }

        /**
         * Reads a string written with writeUTF and parses it as a Uri.
         */
        public Uri readUri() throws IOException {
            return Uri.parse(readUTF());
        }
    }

    public static class MessageOutputStream extends ObjectOutputStream {
        public MessageOutputStream(OutputStream out) throws IOException {
            super(out);
        }
    }

    public static class ChannelInputStream extends FilterInputStream {
        public ChannelInputStream(InputStream in) {
            super(in);
        }
    }

    public static class ChannelOutputStream extends ObjectOutputStream {
        public ChannelOutputStream(OutputStream out) throws IOException {
            super(out);
            // Flushing right away sends the object stream header, so a peer reading objects can
            // start before any data is written.
            flush();
        }

        /** Copies length bytes of the stream into the channel. */
        public void write(InputStream in, long length) throws IOException {
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                // Example: a length of 20000 is copied as 8192, 8192 and 3616 bytes, never asking
                // for more than is left.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    // A source shorter than length is an error, not a short copy; the source stays
                    // open in that case.
                    throw new IOException("Stream ended " + left + " bytes early");
                }
                write(buffer, 0, read);
                left -= read;
            }
            in.close();
        }
    }

    private Connection(Context context) {
        this.context = context;
        Wearable.getMessageClient(context).addListener(new MessageClient.OnMessageReceivedListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                dispatchMessage(messageEvent.getSourceNodeId(), messageEvent.getPath(), messageEvent.getData());
            }
        });
        // Channels opened by the watch are handed to dispatchChannel, which serves them on a
        // thread of their own.
        Wearable.getChannelClient(context).registerChannelCallback(new ChannelClient.ChannelCallback() {
            @Override
            public void onChannelOpened(ChannelClient.Channel channel) {
                dispatchChannel(channel);
            }
        });
        Wearable.getCapabilityClient(context).addListener(new CapabilityClient.OnCapabilityChangedListener() {
            @Override
            public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
                onNodes(capabilityInfo.getNodes());
            }
        }, WATCH_CAPABILITY);
        // A watch connected before this process started counts as connecting now.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Node> nodes = Tasks.await(Wearable.getNodeClient(Connection.this.context).getConnectedNodes());
                    // Posted so onNodes runs on the main thread rather than the sender thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onNodes(nodes);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "Could not list connected nodes", e);
                }
            }
        });
    }

    private static synchronized Connection getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-wide instance from holding on to an
            // activity.
            instance = new Connection(context.getApplicationContext());
        }
        return instance;
    }

    /** Registers the wear library's protocols. */
    public static void addApi(Context context) {
        ApiFactory.addApi(context);
    }

    public static void addProtocolVersion(Context context, Class<?> api, String version) {
        Connection connection = getInstance(context);
        synchronized (connection.protocols) {
            // Stored under the protocols lock, the same lock add and get use.
            connection.protocolVersions.put(api, version);
        }
    }

    /** Creates the protocol once per process and initialises it on the caller's thread. */
    public static void add(Context context, Class<? extends Protocol> protocolClass) {
        Connection connection = getInstance(context);
        Protocol protocol;
        synchronized (connection.protocols) {
            // A second add of the same class neither creates a new instance nor runs init again.
            if (connection.protocols.containsKey(protocolClass)) {
                return;
            }
            try {
                protocol = protocolClass.newInstance();
            } catch (ReflectiveOperationException e) {
                // The class needs an accessible no-argument constructor; otherwise the add fails
                // with an IllegalArgumentException.
                throw new IllegalArgumentException("Cannot create " + protocolClass, e);
            }
            connection.protocols.put(protocolClass, protocol);
        }
        // init runs outside the lock after the protocol is registered, so get can already return
        // it and init may call add or get itself.
        protocol.init(connection.context, connection);
    }

    /** The protocol added for the class, or null when it was never added. */
    public static <T> T get(Context context, Class<T> protocolClass) {
        Connection connection = getInstance(context);
        synchronized (connection.protocols) {
            // The cast means asking for the wrong type fails with ClassCastException rather than
            // returning null.
            return protocolClass.cast(connection.protocols.get(protocolClass));
        }
    }

    public static void send(Context context, String path) {
        sendTo(context, null, path, null);
    }

    public static void send(Context context, String path, MessageDataProvider provider) {
        sendTo(context, null, path, provider);
    }

    /** Sends in the background to the node, or to every connected node when nodeId is null. */
    public static void sendTo(Context context, final String nodeId, final String path, final MessageDataProvider provider) {
        final Connection connection = getInstance(context);
        connection.sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The object stream is built even without a provider, so an empty message
                    // still carries the stream header.
                    MessageOutputStream out = new MessageOutputStream(bytes);
                    if (provider != null) {
                        provider.fillData(out);
                    }
                    // Closing flushes the object stream so the byte array holds the complete
                    // payload before it is sent.
                    out.close();
                    // The same payload goes to each node in turn, waiting for each send; a failure
                    // on one node skips the nodes after it.
                    for (String node : connection.targetNodes(nodeId)) {
                        Tasks.await(Wearable.getMessageClient(connection.context).sendMessage(node, path, bytes.toByteArray()));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Could not send " + path, e);
                }
            }
        });
    }

    /** Opens a channel to the node in the background and hands its streams to the provider. */
    public static void openChannelTo(Context context, final String nodeId, final String path, final ChannelDataProvider provider) {
        final Connection connection = getInstance(context);
        connection.sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ChannelClient client = Wearable.getChannelClient(connection.context);
                    ChannelClient.Channel channel = Tasks.await(client.openChannel(nodeId, path));
                    ChannelOutputStream out = new ChannelOutputStream(Tasks.await(client.getOutputStream(channel)));
                    ChannelInputStream in = new ChannelInputStream(Tasks.await(client.getInputStream(channel)));
                    // The provider runs on the sender thread and owns both streams, so a long
                    // transfer delays every later send.
                    provider.onChannelOpened(nodeId, in, out);
                } catch (Exception e) {
                    Log.w(TAG, "Could not open channel " + path, e);
                }
            }
        });
    }

    /**
     * With no node id, the currently connected nodes are listed again at send time rather than
     * taken from connectedNodes.
     */
    private List<String> targetNodes(String nodeId) throws Exception {
        List<String> nodes = new ArrayList<>();
        if (nodeId != null) {
            nodes.add(nodeId);
        } else {
            for (Node node : Tasks.await(Wearable.getNodeClient(context).getConnectedNodes())) {
                nodes.add(node.getId());
            }
        }
        return nodes;
    }

    /**
     * A copy, so protocols can be called without holding the lock while others are added.
     */
    private List<Protocol> protocols() {
        synchronized (protocols) {
            return new ArrayList<>(protocols.values());
        }
    }

    /**
     * Example: known {A, B} and reported [B, C] make newNode true, drop A, add C and leave {B, C};
     * with ids not empty, InstallStatus is not told.
     */
    private void onNodes(Iterable<Node> nodes) {
        Set<String> ids = new HashSet<>();
        boolean newNode = false;
        for (Node node : nodes) {
            ids.add(node.getId());
            newNode |= !connectedNodes.contains(node.getId());
        }
        // retainAll returns true when it removed an id, meaning at least one known node is gone.
        boolean lostNode = connectedNodes.retainAll(ids);
        connectedNodes.addAll(ids);
        // InstallStatus hears only when the last node is gone, and only if that protocol was
        // added.
        if (lostNode && ids.isEmpty() && get(context, InstallStatus.class) != null) {
            get(context, InstallStatus.class).onDisconnected();
        }
        if (newNode) {
            for (Protocol protocol : protocols()) {
                protocol.onConnected();
            }
        }
    }

    /**
     * Each protocol gets a new stream over the same bytes, since one stream would be consumed by
     * the first reader.
     */
    private void dispatchMessage(String sourceNodeId, String path, byte[] data) {
        for (Protocol protocol : protocols()) {
            try {
                protocol.onMessageReceived(sourceNodeId, path, new MessageInputStream(data));
            } catch (Exception e) {
                // A failing protocol is logged and the next one still receives the message.
                Log.w(TAG, protocol.getClass().getSimpleName() + " failed on " + path, e);
            }
        }
    }

    private void dispatchChannel(final ChannelClient.Channel channel) {
        // A thread per channel keeps the blocking stream calls off the callback's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChannelClient client = Wearable.getChannelClient(context);
                    ChannelOutputStream out = new ChannelOutputStream(Tasks.await(client.getOutputStream(channel)));
                    ChannelInputStream in = new ChannelInputStream(Tasks.await(client.getInputStream(channel)));
                    // Every protocol is offered the same stream pair in turn; an exception from
                    // one stops the ones after it.
                    for (Protocol protocol : protocols()) {
                        protocol.onChannelOpened(channel.getNodeId(), channel.getPath(), in, out);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Channel " + channel.getPath() + " failed", e);
                }
            }
        }, "Connection channel " + channel.getPath()).start();
    }
}
