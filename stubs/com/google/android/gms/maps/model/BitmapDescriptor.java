// Stand-in for Google Play services' maps BitmapDescriptor (not available off a real device); the
// image resource a marker's view shows.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void applyTo(ImageView view) {
        view.setImageResource(resourceId);
    }
}
