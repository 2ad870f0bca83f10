package com.google.android.gms.wearable;

import java.util.Set;

/** Stand-in for the Wearable data layer's CapabilityInfo: the nodes that offer a capability. */
public interface CapabilityInfo {
    /**
     * Play services' CapabilityInfo also has getName.
     */
    Set<Node> getNodes();
}
