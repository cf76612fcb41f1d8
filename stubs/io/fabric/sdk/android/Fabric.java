/*
 * Stand-in for Fabric, the start-up of the Crashlytics crash reporting service, which is not to be had here.
 * A plain stand-in with the member the app calls: it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
