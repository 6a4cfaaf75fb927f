/*
 * Builds the file list fragment that opens the recycle bin's root entry, labelled with the recycle
 * bin title.
 */
package com.obralix.filemanager.recyclebin;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The recycle bin's list: restore or empty from it.
 */
public class RecycleBinCategory extends FileListFragment {
  public static FileListFragment newInstance() {
    return new RecycleBinCategory().openFolder(FileBrowser.root("root", R.string.lbl_recycle_bin, "recycler_bin"));
  }
}
