/*
 * Maps the cloud browser's generic operations onto OneDriveManager calls keyed by OneDrive ids,
 * and turns FileOneDrive listings into FileCloudInfo rows. onCreate only builds the manager, with
 * this fragment as its listener and the shared cache; sign-in waits until the root is opened.
 * Listings arrive through onOneDriveListed, which hands them to showFiles. Folder ids come from
 * currentFolder() or from the FileCloudInfo passed in.
 */
package com.obralix.filemanager.activities.cloud.browser;

import android.os.Bundle;

import com.obralix.filemanager.controller.cloud.OneDriveManager;
import com.obralix.filemanager.controller.models.FileCloudInfo;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.models.onedrive.FileOneDrive;

import java.util.ArrayList;
import java.util.List;

/**
 * The OneDrive browser. Items are named by their OneDrive ids ("root" is the root) and keep their
 * FileOneDrive as item. While no client is signed in, refresh restores the session and lists
 * the root.
 */
public class OneDriveBrowserFragment extends CloudBrowserFragment {
  private OneDriveManager controller;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Unlike the Drive browser, no account prompt is made here; openRoot decides whether a session
    // must be restored first.
    controller = new OneDriveManager(getActivity(), null, this, cache);
  }

  @Override
  protected void openFolder(FileCloudInfo folder) {
    controller.loadFiles(folder.id, true);
  }

  @Override
  String getCloudType() {
    return "ONE_DRIVE";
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
    // Listing needs a client. With none, refresh() is called and no listing is requested directly.
    if (controller.getClient() == null)
      controller.refresh();
    else controller.loadFiles(getRootId(), true);
  }

  @Override
  public void refreshList(boolean force) {
    // Opening always passes true, so only a forced refresh passes false.
    controller.loadFiles(currentFolder().id, !force);
  }

  @Override
  public void onOneDriveListed(String path, String folderName, boolean error, List<FileOneDrive> items) {
    // The base class sees the result first. The rows are then shown even on error, so items must
    // not be null.
    super.onOneDriveListed(path, folderName, error, items);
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
    // Here a move passes ids(files) and a copy passes items(files), the opposite of the Drive
    // browser.
    if (move)
      controller.moveItems(folder.id, ids(files));
    else controller.copyItems(folder.id, items(files));
  }

  @Override
  void pickFolder(final FileCloudInfo folder, final List<FileInfo> files, final boolean move) {
    // Has its own listener, so the picker's rows never replace the shown list.
    controller.loadFolders(folder.id, new ItemsListener() {
      @Override
      public void onActionSuccess(List<?> items) {
        showFolderPicker(folder, toFiles((List<FileOneDrive>) items), files, move);
      }
    });
  }

  @Override
  void downloadFile(FileCloudInfo file, String action) {
    controller.downloadFile((FileOneDrive) file.item, action);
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
   * Keeps the FileOneDrive in item so that downloadFile can cast it back. Name doubles as path
   * because the item has no local path.
   */
  private static List<FileInfo> toFiles(List<FileOneDrive> items) {
    List<FileInfo> files = new ArrayList<>();
    for (FileOneDrive item : items) {
      FileCloudInfo file = new FileCloudInfo();
      file.id = item.id;
      file.item = item;
      file.setName(item.name);
      file.setPath(item.name);
      // The folder flag, size and time are copied straight from FileOneDrive fields, with no MIME
      // check or null test.
      file.isDirectory = item.isFolder;
      file.sizeFile = item.size;
      file.modifyTime = item.modifyTime;
      files.add(file);
    }
    return files;
  }
}
