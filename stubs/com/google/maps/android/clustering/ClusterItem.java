// Stand-in for the Google Maps clustering utility's ClusterItem (it needs Google Play services'
// maps, not available off a real device); anything with a place on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
