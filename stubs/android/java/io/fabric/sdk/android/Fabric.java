/*
 * STAND-IN for the Fabric entry point (io.fabric.sdk.android:fabric).
 * Why: the Fabric SDK is not served by Maven Central (it was retired with its own repository).
 * The app calls Fabric.with(Context, Kit...) once at start-up; this plain version keeps the
 * kits it was given. Nothing leaves the machine.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {

  private final List<Kit> kits;

  private Fabric(List<Kit> kits) {
    this.kits = kits;
  }

  public static Fabric with(Context context, Kit... kits) {
    return new Fabric(Arrays.asList(kits));
  }

  public List<Kit> getKits() {
    return kits;
  }
}
