/*
 * STAND-IN for the Fabric kit base type (io.fabric.sdk.android:fabric).
 * Why: the Fabric SDK is not served by Maven Central (it was retired with its own repository).
 * The app only passes a kit (Crashlytics) to Fabric.with; this is the type of that parameter.
 * A kit remembers the Fabric instance it was started by; nothing leaves the machine.
 */
package io.fabric.sdk.android;

public abstract class Kit {

  private Fabric fabric;

  /** The Fabric instance this kit was started by, or null before Fabric.with took it. */
  public final Fabric getFabric() {
    return fabric;
  }

  final void attach(Fabric fabric) {
    this.fabric = fabric;
  }
}
