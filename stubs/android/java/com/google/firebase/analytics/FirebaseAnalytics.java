/*
 * STAND-IN for the Firebase Analytics entry point (com.google.firebase:firebase-analytics).
 * Why: the real package is served, but its classes fail the JVM's bytecode verifier under
 * Robolectric and it would drop every event anyway, so it is kept off the class path.
 * This plain class has only the members the app calls (getInstance(Context), logEvent(String,
 * Bundle)) and keeps every accepted event in memory so that a test can read it back
 * (getLoggedEvents / clearLoggedEvents). Nothing leaves the machine.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {

  private static final String TAG = "FirebaseAnalytics";

  /** Longest event name that is accepted. */
  public static final int MAX_EVENT_NAME_LENGTH = 40;

  /** Letters, digits and underscores, starting with a letter. */
  private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

  /** Prefixes kept for the analytics service itself; events using them are refused. */
  private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

  private static final Object LOCK = new Object();
  private static FirebaseAnalytics instance;
  private static final List<LoggedEvent> logged = new ArrayList<>();
  private static final List<LoggedEvent> rejected = new ArrayList<>();

  private final Context appContext;

  private FirebaseAnalytics(Context appContext) {
    this.appContext = appContext;
  }

  /**
   * One instance per application. A context of another application (a new Robolectric test)
   * gets a new instance; the logged events are kept until clearLoggedEvents().
   */
  public static FirebaseAnalytics getInstance(Context context) {
    if (context == null) {
      throw new NullPointerException("context");
    }
    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    synchronized (LOCK) {
      if (instance == null || instance.appContext != app) {
        instance = new FirebaseAnalytics(app);
      }
      return instance;
    }
  }

  /**
   * Records the event with a copy of its parameters. A name that breaks the event-name rules
   * (null, empty, longer than 40 characters, not letters/digits/underscores starting with a
   * letter, or a reserved prefix) is not logged: it goes to the rejected list and a warning is
   * written to the log, as the analytics service drops such events.
   */
  public void logEvent(String name, Bundle params) {
    LoggedEvent event = new LoggedEvent(name, params == null ? null : new Bundle(params),
        System.currentTimeMillis());
    String problem = checkName(name);
    synchronized (LOCK) {
      if (problem == null) {
        logged.add(event);
      } else {
        rejected.add(event);
      }
    }
    if (problem != null) {
      Log.w(TAG, "Event dropped (" + problem + "): " + name);
    }
  }

  private static String checkName(String name) {
    if (name == null || name.isEmpty()) {
      return "empty name";
    }
    if (name.length() > MAX_EVENT_NAME_LENGTH) {
      return "name longer than " + MAX_EVENT_NAME_LENGTH;
    }
    if (!EVENT_NAME.matcher(name).matches()) {
      return "name must be letters, digits and underscores, starting with a letter";
    }
    for (String prefix : RESERVED_PREFIXES) {
      if (name.startsWith(prefix)) {
        return "reserved prefix " + prefix;
      }
    }
    return null;
  }

  /** The accepted events in the order they were logged (a snapshot). */
  public static List<LoggedEvent> getLoggedEvents() {
    synchronized (LOCK) {
      return Collections.unmodifiableList(new ArrayList<>(logged));
    }
  }

  /** The events refused for a bad name, in order (a snapshot). */
  public static List<LoggedEvent> getRejectedEvents() {
    synchronized (LOCK) {
      return Collections.unmodifiableList(new ArrayList<>(rejected));
    }
  }

  /** Forgets every logged and rejected event. */
  public static void clearLoggedEvents() {
    synchronized (LOCK) {
      logged.clear();
      rejected.clear();
    }
  }

  /** One logEvent call: its name, a copy of its Bundle (null if none was given) and its time. */
  public static final class LoggedEvent {
    private final String name;
    private final Bundle params;
    private final long timeMillis;

    LoggedEvent(String name, Bundle params, long timeMillis) {
      this.name = name;
      this.params = params;
      this.timeMillis = timeMillis;
    }

    public String getName() {
      return name;
    }

    /** A copy, so that changing it does not change what was recorded. */
    public Bundle getParams() {
      return params == null ? null : new Bundle(params);
    }

    /** Shorthand for getParams().getString(key); null when there are no params. */
    public String getString(String key) {
      return params == null ? null : params.getString(key);
    }

    public long getTimeMillis() {
      return timeMillis;
    }

    @Override
    public String toString() {
      return "LoggedEvent{" + name + ", " + params + "}";
    }
  }
}
