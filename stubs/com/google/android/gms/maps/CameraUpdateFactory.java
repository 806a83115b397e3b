// Stand-in for Google Play services' maps CameraUpdateFactory (not available off a real device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition from(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    /**
     * Centres the box and takes the largest zoom at which it fits inside the view less padding on
     * every side. The map view must have been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition from(CameraPosition current, int width, int height, float density) {
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Map size can't be 0: the map view is not laid out yet");
                }
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;
                double pixelsPerDegree = Math.min(
                        (width - 2 * padding) / (ne.longitude - sw.longitude),
                        (height - 2 * padding) / (ne.latitude - sw.latitude));
                float zoom = (float) (Math.log(pixelsPerDegree / Projection.pixelsPerDegree(0, density)) / Math.log(2));
                return new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2,
                        (sw.longitude + ne.longitude) / 2), zoom);
            }
        });
    }
}
