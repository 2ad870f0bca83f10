/*
 * Lets the watch side get read access to a content URI granted to a named package, by handling one
 * message path of the connection protocol. The other callbacks do nothing, and init must run first
 * because it stores the context the grant uses.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnetra.wearlibrary.phone.connection.Connection;

public class WearIntents implements Connection.Protocol {

    private Context context;

    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream inputStream) throws Exception {
        // Any path other than the grant path is ignored.
        switch (path) {
            case "/wear_apps_grant_permission":
                // The package name is read before the URI, so the sender must write them in that
                // order.
                String packageName = inputStream.readUTF();
                Uri uri = inputStream.readUri();
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                break;
        }
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream inputStream, Connection.ChannelOutputStream outputStream) throws Exception {

    }

}
