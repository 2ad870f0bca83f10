package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the paired watch, the one node that the stand-in Wearable clients reach. Tests and
 * the start example act as the watch through it: read what the phone sent, send messages to the
 * phone, take the channels the phone opens and open channels to the phone. What reaches the phone
 * is delivered on the main looper, as the data layer delivers to its listeners.
 */
public final class StandInWatch {
    public static final String NODE_ID = "standin-watch";

    private static final StandInWatch INSTANCE = new StandInWatch();

    final Node node = new Node() {
        @Override
        public String getId() {
            return NODE_ID;
        }
    };
    /**
     * Listeners are only ever added here, unlike the Play services clients, which also offer
     * removeListener.
     */
    final List<MessageClient.OnMessageReceivedListener> messageListeners = new CopyOnWriteArrayList<>();
    final List<ChannelClient.ChannelCallback> channelCallbacks = new CopyOnWriteArrayList<>();
    final List<CapabilityClient.OnCapabilityChangedListener> capabilityListeners = new CopyOnWriteArrayList<>();

    private final List<Message> received = new ArrayList<>();
    private final List<WatchChannel> channels = new ArrayList<>();
    private volatile boolean connected = true;
    private int requestId;

    private StandInWatch() {
    }

    public static StandInWatch get() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects the watch (it starts connected) and tells the capability listeners. */
    public void connect() {
        connected = true;
        notifyCapability(Collections.singleton(node));
    }

    public void disconnect() {
        connected = false;
        notifyCapability(Collections.<Node>emptySet());
    }

    /** Sends a message from the watch to the phone. */
    public void sendToPhone(final String path, final byte[] data) {
        postToPhone(new Runnable() {
            @Override
            public void run() {
                MessageEvent event = new MessageEvent() {
                    @Override
                    public String getSourceNodeId() {
                        return NODE_ID;
                    }

                    @Override
                    public String getPath() {
                        return path;
                    }

                    @Override
                    public byte[] getData() {
                        return data;
                    }
                };
                for (MessageClient.OnMessageReceivedListener listener : messageListeners) {
                    listener.onMessageReceived(event);
                }
            }
        });
    }

    /** Opens a channel from the watch to the phone; the watch reads and writes its ends. */
    public WatchChannel openChannelToPhone(String path) {
        final WatchChannel channel = new WatchChannel(path);
        postToPhone(new Runnable() {
            @Override
            public void run() {
                for (ChannelClient.ChannelCallback callback : channelCallbacks) {
                    callback.onChannelOpened(channel);
                }
            }
        });
        return channel;
    }

    /** Waits for the next message the phone sent on the path, and takes it; null after the timeout. */
    public byte[] awaitMessage(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (Message message : received) {
                    if (message.path.equals(path)) {
                        received.remove(message);
                        return message.data;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** Waits for the next channel the phone opened on the path, and takes it; null after the timeout. */
    public WatchChannel awaitChannel(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (channels) {
            while (true) {
                for (WatchChannel channel : channels) {
                    if (channel.path.equals(path)) {
                        channels.remove(channel);
                        return channel;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                channels.wait(left);
            }
        }
    }

    int receiveFromPhone(String path, byte[] data) {
        synchronized (received) {
            received.add(new Message(path, data));
            received.notifyAll();
            return ++requestId;
        }
    }

    WatchChannel acceptChannelFromPhone(String path) {
        WatchChannel channel = new WatchChannel(path);
        synchronized (channels) {
            channels.add(channel);
            channels.notifyAll();
        }
        return channel;
    }

    private void notifyCapability(final Set<Node> nodes) {
        postToPhone(new Runnable() {
            @Override
            public void run() {
                for (CapabilityClient.OnCapabilityChangedListener listener : capabilityListeners) {
                    listener.onCapabilityChanged(new CapabilityInfo() {
                        @Override
                        public Set<Node> getNodes() {
                            return nodes;
                        }
                    });
                }
            }
        });
    }

    private static void postToPhone(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Message {
        final String path;
        final byte[] data;

        Message(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }
    }

    /** A channel between the phone and the watch: one pipe each way. */
    public static final class WatchChannel implements ChannelClient.Channel {
        final String path;
        final Pipe toWatch = new Pipe();
        final Pipe toPhone = new Pipe();

        WatchChannel(String path) {
            this.path = path;
        }

        @Override
        public String getNodeId() {
            return NODE_ID;
        }

        @Override
        public String getPath() {
            return path;
        }

        /** What the phone writes, as the watch reads it. */
        public InputStream getInputStream() {
            return toWatch.in;
        }

        /** What the watch writes to the phone. */
        public OutputStream getOutputStream() {
            return toPhone.out;
        }
    }

    /** An in-memory byte pipe whose reader blocks until bytes arrive or the writer closes. */
    static final class Pipe {
        private byte[] buffer = new byte[4096];
        private int start;
        private int end;
        private boolean closed;

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    try {
                        while (start == end && !closed) {
                            Pipe.this.wait();
                        }
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                    if (start == end) {
                        return -1;
                    }
                    int n = Math.min(len, end - start);
                    System.arraycopy(buffer, start, b, off, n);
                    start += n;
                    return n;
                }
            }

            @Override
            public int available() {
                synchronized (Pipe.this) {
                    return end - start;
                }
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    if (closed) {
                        throw new IOException("Channel closed");
                    }
                    if (end + len > buffer.length) {
                        byte[] grown = new byte[Math.max(buffer.length * 2, end - start + len)];
                        System.arraycopy(buffer, start, grown, 0, end - start);
                        end -= start;
                        start = 0;
                        buffer = grown;
                    }
                    System.arraycopy(b, off, buffer, end, len);
                    end += len;
                    Pipe.this.notifyAll();
                }
            }

            @Override
            public void close() {
                synchronized (Pipe.this) {
                    closed = true;
                    Pipe.this.notifyAll();
                }
            }
        };
    }
}
