// Stand-in for CrashlyticsNdk (com.crashlytics.android.ndk), not served by a registry: the native crash
// kit handed to Fabric.with; there is no native crash capture here.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
