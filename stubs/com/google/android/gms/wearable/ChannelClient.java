package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the Wearable data layer's ChannelClient: byte channels to the stand-in watch. */
public class ChannelClient {

    public interface Channel {
        String getNodeId();

        String getPath();
    }

    /**
     * Has only onChannelOpened; Play services' callback also reports channel, input and output
     * closing.
     */
    public abstract static class ChannelCallback {
        public void onChannelOpened(Channel channel) {
        }
    }

    public Task<Channel> openChannel(String nodeId, String path) {
        StandInWatch watch = StandInWatch.get();
        if (!watch.isConnected() || !StandInWatch.NODE_ID.equals(nodeId)) {
            return Tasks.forException(new IOException("Node not connected: " + nodeId));
        }
        return Tasks.forResult(watch.acceptChannelFromPhone(path));
    }

    public Task<InputStream> getInputStream(Channel channel) {
        return Tasks.forResult(((StandInWatch.WatchChannel) channel).toPhone.in);
    }

    public Task<OutputStream> getOutputStream(Channel channel) {
        return Tasks.forResult(((StandInWatch.WatchChannel) channel).toWatch.out);
    }

    public Task<Void> registerChannelCallback(ChannelCallback callback) {
        StandInWatch.get().channelCallbacks.add(callback);
        return Tasks.forResult(null);
    }
}
