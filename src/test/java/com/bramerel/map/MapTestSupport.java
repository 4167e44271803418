package com.bramerel.map;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waiting that also lets the main looper's delayed work (the map's debounces) run. */
final class MapTestSupport {
    private MapTestSupport() {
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
