/*
 * The "compress" type makes FileLoader walk internal storage and the SD card for archives, sorted
 * by name. The "root" path is never read for this type.
 */
package com.obralix.filemanager.activities.main.compress.fragment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The archive category: every archive found on the storage.
 */
public class CompressCategory extends FileListFragment {
  public static FileListFragment newInstance() {
    return new CompressCategory().openFolder(FileBrowser.root("root", R.string.lbl_compressed, "compress"));
  }
}
