package com.bramerel.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Host state the map SDK reads, and waiting that also lets the main looper's delayed work (debounces) run. */
final class MapTestSupport {
    private MapTestSupport() {
    }

    /** An installed app is signed; Robolectric's package has no signatures (the SDK signs in with the certificate's SHA-1). */
    static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
    }

    /** Runs the main looper, 60 ms of its clock at a time, until the condition holds (at most ten seconds). */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            if (System.nanoTime() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
