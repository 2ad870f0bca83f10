/*
 * Answers stream requests from a remote node. An open-stream message carries a serialized
 * selector, and the provider registered for the selector's exact class supplies the data. The data
 * goes back over a new channel opened to the same node on "/phonedatastream_stream". Once that
 * channel is open, a separate thread writes the selector and then the provider's data with its
 * length, and then closes the output. A selector class with no provider gets no reply. init must
 * set the context before any message is handled.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelDataProvider;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelOutputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.MessageInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.Protocol;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import static com.jalnetra.wearlibrary.phone.connection.Connection.openChannelTo;

@ClassMetadata(clazz = 2619878652214252755L, container = 2619878652214252755L, user = true)
public class PhoneDataStream implements Protocol {

    /**
     * Both methods receive the same selector, and the length they report is passed together with
     * the stream when the data is written.
     */
    @ClassMetadata(clazz = 6509558325778181016L, container = 6509558325778181016L, user = true)
    public static interface PhoneDataStreamProvider<S extends Serializable> {

        @MethodMetadata(method = -1139382888576482565L)
        long getLength(S selector) throws IOException;

        @MethodMetadata(method = 494614206696491495L)
        InputStream getStream(S selector) throws IOException;
    }

    /**
     * Keyed by the exact runtime class of a selector; subclasses do not match.
     */
    @FieldMetadata(field = -2631208263543882989L)
    private Map<Class, PhoneDataStreamProvider> providers;

    @FieldMetadata(field = -3243987768425113440L)
    private Context context;

    @MethodMetadata(method = -2315306285542391940L)
    public PhoneDataStream() {

        providers = new HashMap<Class, PhoneDataStreamProvider>();
    }

    @MethodMetadata(method = -1626483784611437967L)
    @Override
    public void init(Context context, Connection connection) {

        this.context = context;
    }

    @MethodMetadata(method = -3111167566947755040L)
    @Override
    public void onConnected() {

    }

    @MethodMetadata(method = -7059416021056016924L)
    @Override
    public void onMessageReceived(final String node, String type, MessageInputStream messageStream) throws Exception {

        switch (type) {
            case "/phonedatastream_open_stream":

                final Serializable selector = (Serializable) messageStream.readObject();

                PhoneDataStreamProvider provider = providers.get(selector.getClass());
                if (provider == null) {
                    // no provider serves this selector
                    break;
                }

                // The stream and the length are both taken on the message thread, so an
                // IOException from either leaves onMessageReceived before any channel is opened.
                final InputStream stream = provider.getStream(selector);
                final long length = provider.getLength(selector);

                openChannelTo(context, node, "/phonedatastream_stream", new ChannelDataProvider() {
                    @MethodMetadata(method = 2976357738532675565L)
                    @Override
                    public void onChannelOpened(final String nodeId, final ChannelInputStream channelInputStream, final ChannelOutputStream channelOutputStream) throws Exception {

                        // The copy runs on its own thread, so the channel callback returns without
                        // waiting for the whole stream.
                        new Thread(new Runnable() {
                            @MethodMetadata(method = -1990865230113214875L)
                            @Override
                            public void run() {

                                try {

                                    // The selector is written first, so the receiver can tell
                                    // which request the data that follows belongs to.
                                    channelOutputStream.writeObject(selector);
                                    channelOutputStream.write(stream, length);

                                    channelOutputStream.close();

                                } catch (IOException e) {

                                    // The error is only printed; the node gets no failure message.
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Streams are only opened by this side in response to a message, so channels opened by the
     * node are ignored.
     */
    @MethodMetadata(method = -1645457709587388795L)
    @Override
    public void onChannelOpened(String nodeId, String path, ChannelInputStream channelInputStream, ChannelOutputStream channelOutputStream) throws Exception {

    }
}
