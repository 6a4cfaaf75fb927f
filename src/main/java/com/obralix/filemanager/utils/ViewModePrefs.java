/*
 * Stores the list/grid choice under one preference key and derives grid column counts from the
 * current screen width. The SD-card flow first lays the intro view over the whole activity,
 * reusing a given view or making a new one. Only when the intro reports that it has finished does
 * the flow remove the intro and launch the system folder picker for the fragment, so the fragment
 * receives the result under 1006.
 */
package com.obralix.filemanager.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.activities.main.intro.StoragePermissionCallback;
import com.utils.AppPreferences;

/**
 * The file lists' list/grid choice and grid columns, and the SD-card access request (the intro,
 * then the system folder picker with request code 1006).
 */
public class ViewModePrefs {
  public static boolean isGridMode(Context context) {
    // Defaults to list mode until setGridMode has stored a value.
    return AppPreferences.get(context, "KEY_GRID_MODE", false);
  }

  public static void setGridMode(Context context, boolean gridMode) {
    AppPreferences.put(context, "KEY_GRID_MODE", gridMode);
  }

  /**
   * One column per 100 dp of screen width, at least two.
   */
  public static int getColumnCount(Context context) {
    // For example, 360 dp gives 3 columns and 600 dp gives 6, while anything narrower than 300 dp
    // falls back to 2.
    return Math.max(2, context.getResources().getConfiguration().screenWidthDp / 100);
  }

  /**
   * Images and videos take one column more than other lists.
   */
  public static int getSpanCount(Context context, String type) {
    // For example, at 360 dp an image or video list gets 4 columns and other lists get 3.
    return getColumnCount(context) + ("image".equals(type) || "video".equals(type) ? 1 : 0);
  }

  /**
   * Shows the intro over the activity (a new one when introView is null); when it finishes, the
   * fragment opens the picker and gets the result.
   */
  public static void requestSdCardAccess(final BaseActivity activity, final Fragment fragment, StoragePermissionCallback introView) {
    final StoragePermissionCallback intro = introView != null ? introView : new StoragePermissionCallback(activity);
    // An intro that is already attached is not added a second time, because a view that has a
    // parent cannot be added again.
    if (intro.getParent() == null) {
      activity.addContentView(intro, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    intro.restart();
    intro.setIntroductionListener(new StoragePermissionCallback.IntroductionListener() {
      @Override
      public void onFinished() {
        ((ViewGroup) intro.getParent()).removeView(intro);
        // The intro has already been removed when the picker starts, so it is gone by the time the
        // user returns.
        activity.launchActivityForResult(fragment, new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1006);
      }
    });
  }
}
