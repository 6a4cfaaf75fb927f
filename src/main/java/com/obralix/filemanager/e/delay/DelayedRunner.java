/*
 * Posts a task to run ten seconds after each schedule call on the Looper of the thread that built
 * it; cancel drops every pending post of that task.
 */
package com.obralix.filemanager.e.delay;

import android.os.Handler;

public class DelayedRunner {
  private Handler handler;
  private Runnable task;
  private int delayMillis;

  public DelayedRunner(Runnable task) {
    handler = new Handler();
    this.task = task;
    delayMillis = 10 * 1000;
  }

  public void schedule() {
    handler.postDelayed(task, delayMillis);
  }

  public void cancel() {
    handler.removeCallbacks(task);
  }
}
