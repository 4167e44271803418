/*
 * Groups three executors so callers choose a thread by kind of work: disk, network or the main
 * thread. The no-argument constructor uses one thread for disk work, so those tasks run one at a
 * time in order, a fixed pool of three threads for network work, and an executor that posts to the
 * main looper.
 */
package com.bramerel.map.mapxusmap;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
  private final Executor diskIO;

  private final Executor networkIO;

  private final Executor mainThread;

  public AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
    this.diskIO = diskIO;
    this.networkIO = networkIO;
    this.mainThread = mainThread;
  }

  public Executor getDiskIO() {
    return diskIO;
  }

  public Executor getMainThread() {
    return mainThread;
  }

  public Executor getNetworkIO() {
    return networkIO;
  }

  public AppExecutors() {
    this(Executors.newSingleThreadExecutor(),
            Executors.newFixedThreadPool(3),
            new MainThreadExecutor());
  }

  public static class MainThreadExecutor implements Executor {
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Private, so only AppExecutors can create this executor.
     */
    private MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable runnable) {
      // post queues the runnable on the main thread's message queue; it runs later even when
      // execute is called from the main thread.
      mainThreadHandler.post(runnable);
    }
  }
}
