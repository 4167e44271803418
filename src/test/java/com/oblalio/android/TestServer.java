package com.oblalio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.ReplacementServer;

/**
 * For tests: starts the replacement server on a free loopback port and points the app's one
 * server setting at it; afterwards stops it and clears what the app keeps in statics.
 */
public class TestServer extends ExternalResource {
    public ReplacementServer server;
    private String previousBase;

    @Override
    protected void before() {
        server = ReplacementServer.start(0);
        previousBase = System.getProperty(ServerSetting.PROPERTY);
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
        FirebaseAnalytics.clearLoggedEvents();
    }

    @Override
    protected void after() {
        server.stop();
        if (previousBase == null) System.clearProperty(ServerSetting.PROPERTY);
        else System.setProperty(ServerSetting.PROPERTY, previousBase);
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Runs the main looper's work (its clock going on 10 ms a round, so delayed posts come due),
     * and waits for the app's background requests to hand theirs over, until the condition holds
     * (at most ten seconds).
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
