// Stand-in for Google Play services' maps OnMapReadyCallback (not available off a real device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
