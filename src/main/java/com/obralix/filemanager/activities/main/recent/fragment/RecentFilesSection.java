/*
 * Opens the file list at the "root" path, with the recent-files title and the "file_recent" type
 * choosing what is listed.
 */
package com.obralix.filemanager.activities.main.recent.fragment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The files changed in the last days, newest first.
 */
public class RecentFilesSection extends FileListFragment {
  public static FileListFragment newInstance() {
    return new RecentFilesSection().openFolder(FileBrowser.root("root", R.string.lbl_recent_files, "file_recent"));
  }
}
