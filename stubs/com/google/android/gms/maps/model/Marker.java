// Stand-in for Google Play services' maps Marker (not available off a real device); a marker that
// GoogleMap.addMarker placed on the map as a view.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Consumer<Marker> remover;

    /** remover takes the marker off the map that made it. */
    public Marker(MarkerOptions options, Consumer<Marker> remover) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.remover = remover;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        remover.accept(this);
    }
}
