/*
 * STAND-IN for the Fabric kit base class (io.fabric.sdk.android:fabric), which Maven Central does
 * not serve: the type that Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
