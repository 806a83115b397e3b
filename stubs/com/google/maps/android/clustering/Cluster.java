// Stand-in for the Google Maps clustering utility's Cluster (it needs Google Play services' maps,
// not available off a real device); a group of items that lie close together on screen.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    /** The centroid of the items. */
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
