/*
 * STAND-IN for the Crashlytics kit (com.crashlytics.sdk.android:crashlytics).
 * Why: the Fabric Crashlytics SDK is not served by Maven Central (it was retired with its own
 * repository). The app only creates it and hands it to Fabric.with. No report leaves the machine.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
