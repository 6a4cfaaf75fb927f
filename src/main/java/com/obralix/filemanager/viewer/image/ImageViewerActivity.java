/*
 * Pages through the image list held by FileClipboard, with one fragment per file, starting at the
 * position from the intent extras. The toolbar shows "index/count" and the file name, and hides
 * itself 10 seconds after being armed; taps on an image toggle it through toggleControls.
 * Selecting a page broadcasts "reset_image" for both neighbours so their zoom is reset. The shared
 * list is cleared only when the activity finishes.
 */
package com.obralix.filemanager.viewer.image;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.facebook.R;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.e.cache.FileClipboard;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.List;

public class ImageViewerActivity extends BaseActivity {
  ImageViewPager viewPager;
  List<FileInfo> fileInfos;
  ActionBar actionBar;
  private Handler handler;
  /**
   * Toolbar state: 0 means shown with no hide pending, 1 means shown with a hide posted, and 2
   * means hidden.
   */
  private int state = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.string.abc_searchview_description_search);
    setSupportActionBar((Toolbar) findViewById(com.easy.filemanager.fileexplorer.R.id.tool_bar));
    actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    viewPager = (ImageViewPager) findViewById(com.easy.filemanager.fileexplorer.R.id.image_viewpager);
    // Created on the main thread in onCreate, so hideRunnable later runs there and can touch the
    // action bar.
    handler = new Handler();
    fileInfos = FileClipboard.getFiles();
    // getExtras must be non-null; without "position", the first image opens.
    int position = getIntent().getExtras().getInt("position", 0);

    updateTitle(position);
    // After updateTitle, state is already 1, so this call posts nothing more.
    scheduleHide();

    ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), fileInfos);
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(position);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        if (position > 0) {
          Intent intent = new Intent("reset_image");
          // Neighbour indices are bounds-checked. With 3 files, position 0 sends only index 1, and
          // position 2 sends only index 1.
          intent.putExtra("reset_file_info", fileInfos.get(position - 1));
          sendBroadcast(intent);
        }
        if (position < fileInfos.size() - 1) {
          Intent intent = new Intent("reset_image");
          intent.putExtra("reset_file_info", fileInfos.get(position + 1));
          sendBroadcast(intent);
        }
        updateTitle(position);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void updateTitle(int position) {
    AppLogger.logInfo("state : " + state);
    // Position is zero-based, so position 2 of 5 files reads "3/5".
    actionBar.setTitle(String.valueOf((position + 1)) + "/" + fileInfos.size());
    actionBar.setSubtitle(fileInfos.get(position).getName());
    // Arms the timer only from state 0, for example after a tap showed the bar; a hide already
    // pending is not restarted, and while hidden the title changes without showing the bar.
    scheduleHide();
  }

  private Runnable hideRunnable = new Runnable() {
    @Override public void run() {
      actionBar.hide();
      ImageViewerActivity.this.state = 2;
      AppLogger.logInfo("state : " + state);
    }
  };

  public void toggleControls() {
    AppLogger.logInfo("state : " + state);
    if (state == 2) {
      // Showing does not arm a new hide, so the bar stays until a page change calls scheduleHide.
      showControls();
    } else {
      // Drops any pending hide, then hides at once and sets state 2.
      cancelHide();
      hideRunnable.run();
    }
  }

  private void showControls() {
    AppLogger.logInfo("state : " + state);
    if (this.state == 2) {
      this.state = 0;
      actionBar.show();
    }
  }

  private void scheduleHide() {
    AppLogger.logInfo("state : " + state);
    if (this.state == 0) {
      this.state = 1;
      handler.postDelayed(hideRunnable, 10000);
    }
  }

  public void cancelHide() {
    AppLogger.logInfo("state : " + state);
    // State stays 1 after the callback is removed, so scheduleHide posts nothing until state
    // returns to 0.
    if (this.state == 1) {
      handler.removeCallbacks(hideRunnable);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Cleared only when finishing, so an activity recreated after a configuration change reads the
    // same list.
    if (isFinishing()) FileClipboard.clear();
  }

  @Override public void onBackPressed() {
    AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
    super.onBackPressed();
  }
}
