/*
 * Stand-in for Fabric (crash reporting and analytics, a service not rebuilt here): it records
 * the kits it is started with and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Kit[] kits = new Kit[0];

    /**
     * Returns nothing, unlike Fabric's with, which returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
        Fabric.kits = kits;
    }

}
