package com.google.android.gms.wearable;

/** Stand-in for the Wearable data layer's Node: a device of the Wear network. */
public interface Node {
    /**
     * Play services' Node also has getDisplayName and isNearby.
     */
    String getId();
}
