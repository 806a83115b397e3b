// Stand-in for Google Play services' maps CameraUpdate (not available off a real device); a move
// that gives the new camera from the current one and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition from(CameraPosition current, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
