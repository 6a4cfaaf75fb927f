/*
 * Opens the file list at the "root" path, with the images title and the "image" type driving the
 * listing.
 */
package com.obralix.filemanager.activities.main.images.fragment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;

/**
 * The image category: the folders holding images, then each folder's images.
 */
public class ImageCategory extends FileListFragment {
  public static FileListFragment newInstance() {
    return new ImageCategory().openFolder(FileBrowser.root("root", R.string.lbl_images, "image"));
  }
}
