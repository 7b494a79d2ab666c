// Stand-in for the Fabric SDK, which is not served: it starts no kit and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /** Set-up call the screens make in onCreate; there is no service to start. */
    public static void with(Context context, Kit... kits) {
    }
}
