/*
 * Maps the cloud browser's generic operations onto GoogleDriveManager calls keyed by Drive ids,
 * and turns Drive File listings into FileCloudInfo rows. onCreate builds the manager with this
 * fragment as its listener and the shared cache, then asks for an account. Listings come back
 * through onDriveListed, which passes them to showFiles. Folder ids come from currentFolder() or
 * from the FileCloudInfo the base class passes in, and every override goes through the manager
 * built in onCreate.
 */
package com.obralix.filemanager.activities.cloud.browser;

import android.os.Bundle;

import com.google.api.services.drive.model.File;
import com.obralix.filemanager.controller.cloud.GoogleDriveManager;
import com.obralix.filemanager.controller.models.FileCloudInfo;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Drive browser. Items are named by their Drive ids ("root" is the root) and keep their
 * File as item.
 */
public class GoogleDriveBrowserFragment extends CloudBrowserFragment {
  private GoogleDriveManager controller;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs getActivity(), so it is built here; every later override dereferences controller, so
    // none of them may run before onCreate.
    controller = new GoogleDriveManager(getActivity(), null, this, cache);
    controller.chooseAccount();
  }

  @Override
  protected void openFolder(FileCloudInfo folder) {
    controller.loadFiles(folder.id, null, true);
  }

  @Override
  String getCloudType() {
    return "GOOGLE_DRIVE";
  }

  @Override
  void createFolder(String name) {
    controller.createFolder(currentFolder().id, name);
  }

  @Override
  String getRootId() {
    return "root";
  }

  @Override
  protected void openRoot() {
    controller.loadFiles(getRootId(), null, true);
  }

  @Override
  public void refreshList(boolean force) {
    // Opening a folder or the root passes true for the third argument, so a forced refresh is the
    // only call here that passes false.
    controller.loadFiles(currentFolder().id, null, !force);
  }

  @Override
  public void onDriveListed(String path, boolean error, List<File> items) {
    // The base class handles the listing first. The rows are then built and shown even when error
    // is true, so items must be a list and not null.
    super.onDriveListed(path, error, items);
    showFiles(toFiles(items));
  }

  @Override
  void renameItem(FileInfo file, String newName) {
    controller.renameItem(((FileCloudInfo) file).id, newName);
  }

  @Override
  void deleteFiles(List<FileInfo> files) {
    controller.deleteItems(items(files));
  }

  @Override
  void transferItems(FileCloudInfo folder, List<FileInfo> files, boolean move) {
    // A move hands the manager items(files), while a copy hands it ids(files).
    if (move)
      controller.moveItems(folder.id, items(files));
    else controller.copyItems(folder.id, ids(files));
  }

  @Override
  void pickFolder(final FileCloudInfo folder, final List<FileInfo> files, final boolean move) {
    // Uses its own listener instead of onDriveListed, so the shown list is left as it is. The
    // loaded rows go to showFolderPicker with the chosen files and the move flag carried through.
    controller.loadFolder(folder.id, new ItemsListener() {
      @Override
      public void onActionSuccess(List<?> items) {
        showFolderPicker(folder, toFiles((List<File>) items), files, move);
      }
    });
  }

  @Override
  void downloadFile(FileCloudInfo file, String action) {
    controller.downloadFile((File) file.item, action);
  }

  @Override
  public void onDownload(List<FileInfo> files) {
    controller.queueDownloads(items(files));
  }

  @Override
  public void uploadFilesTo(FileInfo folder, List<String> files) {
    super.uploadFilesTo(folder, files);
    controller.uploadFiles(((FileCloudInfo) folder).id, files);
  }

  /**
   * Builds one row per Drive File and keeps the File in item, so that downloadFile can cast it
   * back. Name and path are both the Drive name, because a Drive item has no local path.
   */
  private static List<FileInfo> toFiles(List<File> items) {
    List<FileInfo> files = new ArrayList<>();
    for (File item : items) {
      FileCloudInfo file = new FileCloudInfo();
      file.id = item.getId();
      file.item = item;
      file.setName(item.getName());
      file.setPath(item.getName());
      // Only this MIME type marks a folder; every other item becomes a file.
      file.isDirectory = "application/vnd.google-apps.folder".equals(item.getMimeType());
      // getSize() can be null; in that case sizeFile keeps its default.
      if (item.getSize() != null)
        file.sizeFile = item.getSize();
      // DateTime.getValue() gives milliseconds since the epoch, the same unit File.lastModified
      // fills for local rows.
      file.modifyTime = item.getModifiedTime().getValue();
      files.add(file);
    }
    return files;
  }
}
