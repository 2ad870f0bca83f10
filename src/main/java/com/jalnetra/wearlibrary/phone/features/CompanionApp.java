/*
 * Sends a query to the watch through Connection and records the watch's reply as a flag. The query
 * goes out from the static queryStandaloneWatchApp, and the reply comes back through the
 * Connection.Protocol callback onMessageReceived, which sets hasStandaloneWatchApp from the
 * reply's path.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.connection.Connection;

public class CompanionApp implements Connection.Protocol {
    private Context context;
    private boolean hasStandaloneWatchApp;

    public CompanionApp() {}

    public static void queryStandaloneWatchApp(Context context) {
        Connection.send(context, "/companionapp_query_standalone");
    }

    public static void setHasEverConnected(Context context) {}

    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
    }

    @Override
    public void onConnected() {}

    @Override
    public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream
            inputStream) throws Exception {
        // Any path other than the two reply paths leaves the flag as it was.
        switch (path) {
            case "/companionapp_watchapp_companion":
                hasStandaloneWatchApp = false;
                return;
            case "/companionapp_watchapp_standalone":
                hasStandaloneWatchApp = true;
        }
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream
            inputStream, Connection.ChannelOutputStream outputStream) throws Exception {}
}
