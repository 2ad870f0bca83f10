package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/** Stand-in for the Wearable data layer's MessageClient: messages to and from the stand-in watch. */
public class MessageClient {

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    /** Delivers the message to the node; fails when that node is not connected. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        StandInWatch watch = StandInWatch.get();
        if (!watch.isConnected() || !StandInWatch.NODE_ID.equals(nodeId)) {
            return Tasks.forException(new IOException("Node not connected: " + nodeId));
        }
        return Tasks.forResult(watch.receiveFromPhone(path, data));
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        StandInWatch.get().messageListeners.add(listener);
        return Tasks.forResult(null);
    }
}
