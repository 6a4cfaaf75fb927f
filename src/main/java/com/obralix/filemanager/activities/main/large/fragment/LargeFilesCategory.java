/*
 * Opens the file list at the "root" path, with the large-files title and the "file_large" type
 * choosing what is listed.
 */
package com.obralix.filemanager.activities.main.large.fragment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The largest files of the storage, largest first.
 */
public class LargeFilesCategory extends FileListFragment {
  public static FileListFragment newInstance() {
    return new LargeFilesCategory().openFolder(FileBrowser.root("root", R.string.lbl_large_files, "file_large"));
  }
}
