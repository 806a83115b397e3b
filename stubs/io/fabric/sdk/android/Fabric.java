// Stand-in for Fabric (not served on Maven Central, and a reporting service with no server here):
// the first with() call starts the given kits, which here means logging them; later calls return
// the same Fabric.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric instance;

    public static Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            for (Kit kit : kits) {
                Log.i(TAG, "Started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
            }
        }
        return instance;
    }
}
