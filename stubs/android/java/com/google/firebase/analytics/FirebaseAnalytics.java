/*
 * STAND-IN for the Firebase Analytics entry point (com.google.firebase:firebase-analytics).
 * Why: the real package is served, but its classes fail the JVM's bytecode verifier under
 * Robolectric and it would drop every event anyway, so it is kept off the class path.
 * This plain class has only the members the app calls (getInstance(Context), logEvent(String,
 * Bundle)) and keeps every event in memory so that a test can read it back
 * (getLoggedEvents / clearLoggedEvents). Nothing leaves the machine.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

  private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
  private static final List<LoggedEvent> logged = new ArrayList<>();

  private FirebaseAnalytics() {
  }

  public static FirebaseAnalytics getInstance(Context context) {
    return INSTANCE;
  }

  /** Keeps the event with a copy of its parameters. */
  public void logEvent(String name, Bundle params) {
    synchronized (logged) {
      logged.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
    }
  }

  /** The events logged so far, oldest first. */
  public static List<LoggedEvent> getLoggedEvents() {
    synchronized (logged) {
      return new ArrayList<>(logged);
    }
  }

  public static void clearLoggedEvents() {
    synchronized (logged) {
      logged.clear();
    }
  }

  /** One logged event: its name and parameters. */
  public static final class LoggedEvent {
    private final String name;
    private final Bundle params;

    LoggedEvent(String name, Bundle params) {
      this.name = name;
      this.params = params;
    }

    public String getName() {
      return name;
    }

    public Bundle getParams() {
      return new Bundle(params);
    }

    public String getString(String key) {
      return params.getString(key);
    }
  }
}
