/*
 * Builds folder-browser fragments of type "folder", opened at internal storage, at the SD card
 * path, at the public Download folder, or at any given path. The first three use FileBrowser.root
 * with a title resource.
 */
package com.obralix.filemanager.activities.main.storage.fragment;

import android.content.Context;
import android.os.Environment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.filelist.FileBrowser;
import com.obralix.filemanager.activities.filelist.FileListFragment;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.utils.AppUtils;

import java.io.File;

/**
 * The folder browser opened at internal storage, the SD card, Download or a given folder.
 */
public class StorageSection extends FileListFragment {
  public static FileListFragment newInternalInstance() {
    return new StorageSection().openFolder(FileBrowser.root(AppUtils.getInternalStoragePath(), R.string.txt_internal_storage, "folder"));
  }

  public static FileListFragment newSdCardInstance(Context context) {
    return new StorageSection().openFolder(FileBrowser.root(AppUtils.getSdCardPath(context), R.string.txt_sdcard, "folder"));
  }

  public static FileListFragment newDownloadsInstance() {
    // The same Download path that Home uses for its download count.
    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    return new StorageSection().openFolder(FileBrowser.root(path, R.string.lbl_downloads, "folder"));
  }

  public static FileListFragment newInstance(Context context, String folderPath) {
    // A path-only entry is built by hand: its name is the last part of the path, and it is marked
    // as a directory of type "folder" so it opens as a folder.
    FileInfo folder = new FileInfo(folderPath, new File(folderPath).getName());
    folder.isDirectory = true;
    folder.setType("folder");
    return new StorageSection().openFolder(folder);
  }
}
