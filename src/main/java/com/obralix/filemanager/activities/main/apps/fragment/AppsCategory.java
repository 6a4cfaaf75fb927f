/*
 * Opens a list at path "root" with type "app". FileLoader fills it from AppScanner, flat, with no
 * folder grouping.
 */
package com.obralix.filemanager.activities.main.apps.fragment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The apps category: the installed apps.
 */
public class AppsCategory extends FileListFragment {
  public static FileListFragment newInstance() {
    return new AppsCategory().openFolder(FileBrowser.root("root", R.string.lbl_apps, "app"));
  }
}
