// Stand-in for the Fabric SDK entry point: logs the kits it is given and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "with " + kit.getClass().getSimpleName());
        }
    }
}
