// Stand-in for Crashlytics NDK (discontinued, not served here): there is no native code to watch,
// so starting it only shows in Fabric's log.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
