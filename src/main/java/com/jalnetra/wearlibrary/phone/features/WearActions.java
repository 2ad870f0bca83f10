/*
 * A protocol with no behavior yet: init stores the context, and every callback is empty, so it
 * sends nothing and ignores all messages and channels.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelOutputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.MessageInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.Protocol;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;

@ClassMetadata(clazz = 73009563312010145L, container = 73009563312010145L, user = true)
public class WearActions implements Protocol {

    @FieldMetadata(field = 1927974228599988729L)
    private Context context;

    @MethodMetadata(method = -2192257559237419425L)
    public WearActions() {

    }

    /**
     * The context stored here is not read by any method shown.
     */
    @MethodMetadata(method = 2120040395238761972L)
    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
    }

    @MethodMetadata(method = -3873052342585777307L)
    @Override
    public void onConnected() {

    }

    /**
     * Every incoming message type is ignored, so a node sending to this protocol gets no reply.
     */
    @MethodMetadata(method = 8427366051734754897L)
    @Override
    public void onMessageReceived(String node, String type, MessageInputStream messageStream) throws Exception {

    }

    /**
     * Opened channels are neither read nor written, so any data the node sends over one gets no
     * response.
     */
    @MethodMetadata(method = 1007935579538695808L)
    @Override
    public void onChannelOpened(String node, String type, ChannelInputStream channelInputStream, ChannelOutputStream channelOutputStream) throws Exception {

    }
}
