// Stand-in for Google Play services' MapsInitializer (not available off a real device); the local
// map needs no set-up, so this only reports success.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
