/*
 * Creates three PNGs and a text file in Pics, opens b.png from the file list, and drives
 * ImageViewerActivity through a swipe, a zoom, toolbar hiding and a recreate. The viewer is built
 * from the very intent the file list started, so its title counts only the folder's images: b.png
 * is 2/3 because note.txt is skipped. draw() must follow each touch sequence, since gestures and
 * their animations only settle after layout, drawing and advancing the clock. page() finds a page
 * among the current fragments by file name.
 */
package com.obralix.filemanager.viewer.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.filelist.FileListFragmentTest;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.e.cache.FileClipboard;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The image viewer as the file list opens it, on images made here: their order, a swipe, a
 * double-tap zoom, the toolbar's taps and timer, a turn of the screen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
  /**
   * Drawing target of the same 480 by 800 size that draw() lays the decor view out at.
   */
  private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

  @Test
  public void anImageOfAFolderShowsAmongItsNeighboursSwipesZoomsAndKeepsItsListOnATurn() throws Exception {
    // Storage write access is granted before the main screen starts listing files.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    png("Pics/a.png");
    png("Pics/b.png");
    // A non-image between the images: it is not counted among the viewer's 3 and opens the editor
    // instead.
    TestApp.file("Pics/note.txt", "x");
    png("Pics/c.png");
    MainActivity main = TestApp.startMain(null);
    main.findViewById(R.id.ll_internal_home).performClick();
    TestApp.idle(500);
    RecyclerView list = main.findViewById(R.id.list_item);
    tap(list, "Pics");
    tap(list, "note.txt");
    Intent editor = shadowOf(main).getNextStartedActivity();
    assertEquals("ACTION_EDIT_LOCAL_FILE", editor.getAction());
    tap(list, "b.png");
    Intent open = shadowOf(main).getNextStartedActivity();
    assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());

    ActivityController<ImageViewerActivity> viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup();
    ActionBar bar = viewer.get().getSupportActionBar();
    // Title is position/count and subtitle is the name; b.png is second of a, b, c.
    assertEquals("2/3 b.png", bar.getTitle() + " " + bar.getSubtitle());
    // Ten idle seconds hide the toolbar; a tap on the page shows it again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertFalse(bar.isShowing());
    page(viewer.get(), "b.png").performClick();
    assertTrue(bar.isShowing());
    // The pager needs a laid-out size before a drag can move it.
    draw(viewer.get());
    ImageViewPager pager = viewer.get().viewPager;
    long t = SystemClock.uptimeMillis();
    // DOWN at x 400, MOVEs to 100 in 10 ms steps, then UP at t+50: a fast leftward drag, which
    // turns to the next page, c.png.
    float[] xs = {400, 380, 300, 200, 100};
    for (int i = 0; i < xs.length; i++) {
      pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], 300, 0));
    }
    pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
    draw(viewer.get());
    assertEquals("3/3 c.png", bar.getTitle() + " " + bar.getSubtitle());

    SubsamplingScaleImageView page = page(viewer.get(), "c.png");
    float fitted = page.getScale();
    t = SystemClock.uptimeMillis();
    // i/2*150 gives a down time of t to the first tap and t+150 to the second; event times t,
    // t+75, t+150 and t+225 make DOWN, UP, DOWN, UP at one point, a quick double tap that zooms
    // in.
    for (int i = 0; i < 4; i++) {
      page.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 150, t + i * 75, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 240, 300, 0));
    }
    draw(viewer.get());
    // fitted is the scale before the double tap, so any rise proves the zoom.
    assertTrue(page.getScale() > fitted);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertFalse(bar.isShowing());
    page.performClick();
    assertTrue(bar.isShowing());
    page.performClick();
    assertFalse(bar.isShowing());

    // recreate acts as a screen turn; 3/3 c.png afterwards shows that the image list and position
    // survive it.
    viewer.recreate();
    bar = viewer.get().getSupportActionBar();
    assertEquals("3/3 c.png", bar.getTitle() + " " + bar.getSubtitle());
    viewer.get().onBackPressed();
    assertTrue(viewer.get().isFinishing());
    viewer.pause().stop().destroy();
    // Closing the viewer must leave FileClipboard empty.
    assertTrue(FileClipboard.getFiles().isEmpty());
  }

  /**
   * Every fragment is cast to ImageFragment, since only image pages are expected; the test fails
   * if no page shows that name.
   */
  private static SubsamplingScaleImageView page(ImageViewerActivity viewer, String name) {
    for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
      if (((ImageFragment) fragment).fileInfo.getName().equals(name)) {
        return ((ImageFragment) fragment).imageView;
      }
    }
    throw new AssertionError("no page " + name);
  }

  /** Lays the screen out and draws it while the clock runs on, as frames do on a device. */
  private void draw(ImageViewerActivity viewer) throws Exception {
    View decor = viewer.getWindow().getDecorView();
    // Five rounds of measure, layout, draw and 200 ms of clock let scroll and scale animations run
    // to their end.
    for (int i = 0; i < 5; i++) {
      decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      decor.layout(0, 0, 480, 800);
      decor.draw(canvas);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      TestApp.idle(100);
    }
  }

  private static void tap(RecyclerView list, String name) throws Exception {
    FileListFragmentTest.row(list, name).performClick();
    // Gives the list time to react to the tap, such as opening a folder.
    TestApp.idle(300);
  }

  private static void png(String path) throws Exception {
    // A blank 600 by 800 image; PNG is lossless, so the quality of 100 has no effect.
    Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
    try (FileOutputStream out = new FileOutputStream(TestApp.file(path, ""))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
