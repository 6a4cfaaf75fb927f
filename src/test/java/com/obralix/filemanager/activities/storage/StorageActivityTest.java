/*
 * Checks the storage analyzer: open() clicks an entry in the main screen and builds the
 * StorageActivity it started, loading() reads the progress bar, and waitForScan() polls until that
 * bar is hidden. The first test writes files of known sizes per category, checks the totals after
 * a scan, then reopens the screen while the background scan is held back to see the cached totals
 * first, and finally refreshes after another file is added. The second test follows the large-file
 * and recent-file cards into the main screen.
 */
package com.obralix.filemanager.activities.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.main.large.fragment.LargeFilesCategory;
import com.obralix.filemanager.activities.main.recent.fragment.RecentFilesSection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

  private static String text(StorageActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * The analyzer is taken as still scanning for as long as its progress bar is visible.
   */
  private static boolean loading(StorageActivity activity) {
    return activity.findViewById(R.id.progressbar_storage).getVisibility() == View.VISIBLE;
  }

  private static StorageActivity open(MainActivity main, int entry) {
    main.findViewById(entry).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(StorageActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
  }

  /**
   * TestApp.waitUntil polls the Callable until it returns true; the scan is over once the bar is
   * hidden.
   */
  private static void waitForScan(final StorageActivity activity) throws Exception {
    TestApp.waitUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return !loading(activity);
      }
    });
  }

  @Test
  public void analyzerShowsCacheThenScansTheFilesAndRefreshRescans() throws Exception {
    // Each length maps to the size shown: 2048 characters read as "2 KB", 3072 as "3 KB", 1024 as
    // "1 KB", 4096 as "4 KB", and the five-character document as "5 B".
    TestApp.file("Pictures/a.jpg", new String(new char[2048]));
    TestApp.file("Movies/b.mp4", new String(new char[3072]));
    TestApp.file("Music/c.mp3", new String(new char[1024]));
    TestApp.file("Documents/d.pdf", "12345");
    TestApp.file("Download/e.apk", new String(new char[4096]));
    // The .xyz file fits no category, so it lands in the others total checked below.
    TestApp.file("Download/notes.xyz", new String(new char[9000]));
    MainActivity main = TestApp.startMain(null);

    StorageActivity first = open(main, R.id.ll_store_home);
    waitForScan(first);
    assertEquals("2 KB", text(first, R.id.tv_total_image_internal));
    assertEquals("3 KB", text(first, R.id.tv_total_video_internal));
    assertEquals("1 KB", text(first, R.id.tv_total_audio_internal));
    assertEquals("5 B", text(first, R.id.tv_total_document_internal));
    assertEquals("4 KB", text(first, R.id.tv_total_app_internal));
    // Total and free space depend on the device, so only their GB format is checked, with up to
    // two decimals or exactly two.
    assertTrue(text(first, R.id.tv_total_internal).matches(".+: [0-9]+(\\.[0-9]{1,2})? GB"));
    assertTrue(text(first, R.id.tv_free_internal).matches(".+: [0-9]+\\.[0-9]{2} GB"));
    assertNotNull(((ImageView) first.findViewById(R.id.iv_chart_internal)).getDrawable());
    assertTrue(!text(first, R.id.tv_total_others_internal).isEmpty());

    // The drawer's entry opens it again: the cached figures at once, the bar on until the scan ends.
    TestApp.file("Pictures/f.png", new String(new char[4096]));
    final List<Runnable> held = new ArrayList<>();
    // Holds every task the async executor receives, so the second screen's scan cannot run yet.
    ShadowPausedAsyncTask.overrideExecutor(new Executor() {
      @Override
      public void execute(Runnable task) {
        held.add(task);
      }
    });
    StorageActivity second = open(main, R.id.ll_store_settings);
    // With the scan held, the screen shows the cached 2 KB from the first scan while its bar stays
    // on.
    assertEquals("2 KB", text(second, R.id.tv_total_image_internal));
    assertTrue(loading(second));
    // Restores the default executor, then runs the held tasks on the real thread pool so the scan
    // completes.
    ShadowPausedAsyncTask.overrideExecutor(null);
    for (Runnable task : held) {
      AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
    waitForScan(second);
    assertEquals("6 KB", text(second, R.id.tv_total_image_internal));

    // 1024 more characters of audio: the refresh must rescan, taking audio from 1 KB to 2 KB.
    TestApp.file("Music/g.mp3", new String(new char[1024]));
    Toolbar toolbar = second.findViewById(R.id.tool_bar_store);
    toolbar.getMenu().performIdentifierAction(R.id.menu_refresh, 0);
    // The refresh turns the bar on at once, before the rescan ends.
    assertTrue(loading(second));
    waitForScan(second);
    assertEquals("2 KB", text(second, R.id.tv_total_audio_internal));
  }

  @Test
  public void largeAndRecentCardsOpenTheirListsInMain() throws Exception {
    MainActivity main = TestApp.startMain(null);
    StorageActivity storage = open(main, R.id.ll_store_home);
    waitForScan(storage);

    storage.findViewById(R.id.ll_large_file).performClick();
    Intent large = shadowOf(storage).getNextStartedActivity();
    // Each card starts the main screen with its own action, and starting the main screen with that
    // intent shows the matching fragment in its container.
    assertEquals("ACTION_LARGE", large.getAction());
    MainActivity shown = TestApp.startMain(large);
    assertTrue(shown.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LargeFilesCategory);

    storage.findViewById(R.id.ll_recent_file).performClick();
    Intent recent = shadowOf(storage).getNextStartedActivity();
    assertEquals("ACION_RECENT_FILE", recent.getAction());
    shown = TestApp.startMain(recent);
    assertTrue(shown.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecentFilesSection);
  }
}
