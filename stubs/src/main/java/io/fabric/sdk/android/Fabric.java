// Stand-in for Fabric (io.fabric.sdk.android.Fabric), not served by a registry: marks the kits as
// started; no cloud service behind it.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile boolean initialized;

    /**
     * The context and kits are ignored here, unlike Fabric, which starts each kit it is given.
     */
    public static Fabric with(Context context, Kit... kits) {
        initialized = true;
        return new Fabric();
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
