/*
 * Static helpers the Robolectric tests share: storage folders arranged as on a device,
 * MainActivity built from a launcher intent, files written on that storage, popup and dialog
 * reading, and main-looper waiting. idle and waitUntil are what the other helpers lean on:
 * background threads post to the main looper, and only running that looper lets their results
 * reach the views. startMain and file both call storage() first, so the public directories point
 * inside external storage before anything is read or written.
 */
package com.obralix.filemanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obralix.filemanager.activities.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the tests share: the app started from its launcher activity, files made on its storage, and
 * waiting for background work while the main looper runs.
 */
public final class TestApp {
  private TestApp() {
  }

  /**
   * Lays storage out as on a device: the public folders (Download, DCIM ...) inside external
   * storage. Robolectric keeps them apart unless told.
   */
  public static File storage() {
    File root = Environment.getExternalStorageDirectory();
    ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
    return root;
  }

  /** MainActivity started as the launcher starts it, or with the given intent. */
  public static MainActivity startMain(Intent intent) throws Exception {
    storage();
    if (intent == null) {
      intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }
    // Any component already in the intent is replaced; everything else in a passed intent is kept.
    intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    idle(300);
    return activity;
  }

  /** A file on the device's storage, with its folders, holding the given text. */
  public static File file(String relativePath, String text) throws IOException {
    File file = new File(storage(), relativePath);
    // Missing parent folders are made; an existing file is overwritten.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes("UTF-8"));
    }
    return file;
  }

  /** Taps the item with that title in the popup menu on screen (the support library's popups too). */
  public static void clickPopupItem(String title) throws Exception {
    ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Each adapter item is taken as a MenuItem and its title compared as a string, so the match
      // is exact and case-sensitive.
      if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
        list.performItemClick(null, i, i);
        idle(100);
        return;
      }
    }
    fail("no popup item " + title);
  }

  /**
   * Depth-first search for the first ListView at or below the view; null when there is none.
   */
  private static ListView findList(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      ListView found = findList(((ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Runs the main looper for about the given time, letting background threads post back; the
   * looper's clock moves on with it, so delayed posts run too.
   */
  public static void idle(long millis) throws InterruptedException {
    // The do-while runs at least one round even for zero; each round moves the looper clock 20 ms
    // and sleeps 20 ms of real time, so idle(300) is about fifteen rounds and 300 ms on both
    // clocks.
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
    // A last idle() runs whatever became due in the final round.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The message an alert dialog shows ("" for none). */
  public static String message(Dialog dialog) {
    TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
    return message == null ? "" : message.getText().toString();
  }

  /** Runs the main looper until the condition holds; fails after ten seconds. */
  public static void waitUntil(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    // The condition is checked before the deadline, so one met late still passes; fail throws
    // AssertionError, which some callers catch to report a clearer message.
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        fail("condition not met in time");
      }
      idle(50);
    }
  }
}
