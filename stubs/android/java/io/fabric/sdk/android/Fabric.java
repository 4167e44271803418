/*
 * STAND-IN for the Fabric entry point (io.fabric.sdk.android:fabric).
 * Why: the Fabric SDK is not served by Maven Central (it was retired with its own repository).
 * The app calls Fabric.with(Context, Kit...) once at start-up; this plain version records the
 * application context and the kits so that a test can check them. Nothing leaves the machine.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fabric {

  private static final Object LOCK = new Object();
  private static Fabric singleton;

  private final Context context;
  private final List<Kit> kits = new ArrayList<>();

  private Fabric(Context context) {
    this.context = context;
  }

  /**
   * Starts Fabric with the given kits and returns the instance. The first call creates it; a
   * later call with a context of the same application adds only kits of a class not yet
   * started, so a repeated start-up (a second splash screen) does not double them. A context of
   * another application (a new Robolectric test) starts a new instance.
   */
  public static Fabric with(Context context, Kit... kits) {
    if (context == null) {
      throw new IllegalArgumentException("Context must not be null.");
    }
    if (kits == null) {
      throw new IllegalArgumentException("Kits must not be null.");
    }
    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    synchronized (LOCK) {
      if (singleton == null || singleton.context != app) {
        singleton = new Fabric(app);
      }
      for (Kit kit : kits) {
        if (kit == null) {
          throw new IllegalArgumentException("Kit must not be null.");
        }
        if (singleton.findKit(kit.getClass()) == null) {
          kit.attach(singleton);
          singleton.kits.add(kit);
        }
      }
      return singleton;
    }
  }

  private Kit findKit(Class<?> type) {
    for (Kit kit : kits) {
      if (kit.getClass() == type) {
        return kit;
      }
    }
    return null;
  }

  /** True once with() has run (and reset() has not been called since). */
  public static boolean isInitialized() {
    synchronized (LOCK) {
      return singleton != null;
    }
  }

  /** The started instance, or null. */
  public static Fabric getInstance() {
    synchronized (LOCK) {
      return singleton;
    }
  }

  /** The application context given to with(). */
  public Context getContext() {
    return context;
  }

  /** The kits started, in order (a snapshot). */
  public List<Kit> getKits() {
    synchronized (LOCK) {
      return Collections.unmodifiableList(new ArrayList<>(kits));
    }
  }

  /** Forgets the started instance (for tests). */
  public static void reset() {
    synchronized (LOCK) {
      singleton = null;
    }
  }
}
