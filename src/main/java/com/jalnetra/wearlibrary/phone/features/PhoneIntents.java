package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.connection.Connection;

/**
 * A protocol that ApiFactory adds; this app gives it no messages.
 */
public class PhoneIntents implements Connection.Protocol {
    private Context context;

    public PhoneIntents() {
    }

    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
    }

    @Override
    public void onConnected() {
    }

    /**
     * Every path is ignored, so the watch never gets an answer from this protocol.
     */
    @Override
    public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream inputStream) throws Exception {
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream) throws Exception {
    }
}
