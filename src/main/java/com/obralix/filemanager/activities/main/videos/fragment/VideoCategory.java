/*
 * Opens the file list at the "root" path, with the videos title and the "video" type driving the
 * listing.
 */
package com.obralix.filemanager.activities.main.videos.fragment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The video category: the folders holding videos, then each folder's videos.
 */
public class VideoCategory extends FileListFragment {
  public static FileListFragment newInstance() {
    return new VideoCategory().openFolder(FileBrowser.root("root", R.string.lbl_videos, "video"));
  }
}
