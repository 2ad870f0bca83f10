package com.google.android.gms.wearable;

import android.content.Context;

/**
 * Stand-in for Google Play services' Wearable data layer (not served by any registry). Its
 * clients reach one paired node, the stand-in watch ({@link StandInWatch}), in this process.
 */
public class Wearable {

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static ChannelClient getChannelClient(Context context) {
        return new ChannelClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }
}
