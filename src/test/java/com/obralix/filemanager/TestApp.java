package com.obralix.filemanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.obralix.filemanager.activities.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the app started from its launcher activity, files made on its storage, and
 * waiting for background work while the main looper runs.
 */
public final class TestApp {
  private TestApp() {
  }

  /** MainActivity started as the launcher starts it, or with the given intent. */
  public static MainActivity startMain(Intent intent) throws Exception {
    if (intent == null) {
      intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }
    intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    idle(300);
    return activity;
  }

  /** A file on the device's storage, with its folders, holding the given text. */
  public static File file(String relativePath, String text) throws IOException {
    File file = new File(Environment.getExternalStorageDirectory(), relativePath);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes("UTF-8"));
    }
    return file;
  }

  /** Runs the main looper for about the given time, letting background threads post back. */
  public static void idle(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the condition holds; fails after ten seconds. */
  public static void waitUntil(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        fail("condition not met in time");
      }
      idle(50);
    }
  }
}
