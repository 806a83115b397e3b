// Stand-in for Google Play services' maps UiSettings (not available off a real device); the local
// map draws no built-in buttons, so the settings are only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
