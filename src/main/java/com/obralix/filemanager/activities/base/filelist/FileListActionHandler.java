/*
 * MainActivity calls this on the list screen that is resumed, so back presses and folder openings
 * reach the list shown at the time.
 */
package com.obralix.filemanager.activities.base.filelist;

import android.support.v4.app.Fragment;

import com.obralix.filemanager.models.actionfile.FileInfo;

/**
 * The list screen MainActivity hands back presses and folders to open to while it is resumed.
 */
public interface FileListActionHandler {
  /** Returns false when the screen has nothing to go back to, leaving the press to the activity. */
  boolean handleBackPressed();

  Fragment openFolder(FileInfo file);
}
