// Stand-in for Fabric (io.fabric.sdk.android, discontinued, not served here): starts the kits it is
// given and writes their names to the log; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "starting " + kit.getClass().getSimpleName());
            kit.onStart();
        }
    }
}
