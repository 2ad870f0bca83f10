package com.google.android.gms.wearable;

/** Stand-in for the Wearable data layer's MessageEvent: one message that reached this device. */
public interface MessageEvent {
    /**
     * Play services' MessageEvent also has getRequestId.
     */
    String getSourceNodeId();

    String getPath();

    byte[] getData();
}
