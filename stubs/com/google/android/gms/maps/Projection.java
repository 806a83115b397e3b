// Stand-in for Google Play services' maps Projection (not available off a real device); a linear
// projection around the camera target: at zoom z one degree spans 256dp * 2^z / 360 both ways.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double scale;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.scale = pixelsPerDegree(camera.zoom, density);
    }

    static double pixelsPerDegree(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom) / 360;
    }

    /** Pixel position inside the map view; the camera target is at its centre. */
    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * scale),
                (int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale));
    }
}
