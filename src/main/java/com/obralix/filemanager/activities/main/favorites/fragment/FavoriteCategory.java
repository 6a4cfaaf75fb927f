/*
 * The "favorite" type makes FileLoader list the controller's bookmarks from any folder. The "root"
 * path is never read for this type.
 */
package com.obralix.filemanager.activities.main.favorites.fragment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The favorites; its add button opens the favorites picker.
 */
public class FavoriteCategory extends FileListFragment {
  public static FileListFragment newInstance() {
    return new FavoriteCategory().openFolder(FileBrowser.root("root", R.string.lbl_favorites, "favorite"));
  }
}
