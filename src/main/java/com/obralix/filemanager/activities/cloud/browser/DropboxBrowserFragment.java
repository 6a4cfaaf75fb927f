/*
 * Turns Dropbox metadata into FileCloudInfo rows and forwards user actions to a
 * DropboxCloudController, whose session is restored in onCreate before anything is listed. Folders
 * are listed by their lower-case path, while rename, delete, move and copy use each row's display
 * path. Listings return through onDropboxListed and searches through an ItemsListener, and both
 * are converted by toFiles before showFiles.
 */
package com.obralix.filemanager.activities.cloud.browser;

import android.os.Bundle;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.obralix.filemanager.controller.cloud.DropboxCloudController;
import com.obralix.filemanager.controller.models.FileCloudInfo;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dropbox browser. A folder's id is its lower-case API path ("" for the root); a file keeps
 * its metadata as item.
 */
public class DropboxBrowserFragment extends CloudBrowserFragment {
  private DropboxCloudController controller;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    controller = new DropboxCloudController(getActivity(), null, this, cache);
    controller.restoreSession();
  }

  @Override
  protected void openFolder(FileCloudInfo folder) {
    controller.listFolder(folder.id, true);
  }

  @Override
  String getCloudType() {
    return "DROPBOX";
  }

  @Override
  void createFolder(String name) {
    controller.createFolder(currentFolder().id, name);
  }

  @Override
  String getRootId() {
    return "";
  }

  @Override
  protected void openRoot() {
    controller.listFolder(getRootId(), true);
  }

  @Override
  public void refreshList(boolean force) {
    // As in the other browsers, force is inverted into the second argument that listFolder
    // otherwise gets as true.
    controller.listFolder(currentFolder().id, !force);
  }

  @Override
  public void onDropboxListed(String path, boolean error, List<Metadata> items) {
    super.onDropboxListed(path, error, items);
    showFiles(toFiles(items));
  }

  @Override
  void search(String keyword) {
    controller.searchFiles(keyword, new ItemsListener() {
      @Override
      public void onActionSuccess(List<?> items) {
        showFiles(toFiles(items));
      }
    });
  }

  @Override
  void renameItem(FileInfo file, String newName) {
    String path = file.getPath();
    // Keeps the parent part of the path, up to and including the last slash: "/Photos/a.jpg"
    // renamed to "b.jpg" gives "/Photos/b.jpg"; a path with no slash gives lastIndexOf -1, so the
    // result is just the new name.
    controller.renameItem(path, path.substring(0, path.lastIndexOf('/') + 1) + newName);
  }

  @Override
  void deleteFiles(List<FileInfo> files) {
    // deleteItems takes an array, while moveItems and copyItems take the list.
    controller.deleteItems(paths(files).toArray(new String[0]));
  }

  @Override
  void transferItems(FileCloudInfo folder, List<FileInfo> files, boolean move) {
    if (move)
      controller.moveItems(folder.id, paths(files));
    else controller.copyItems(folder.id, paths(files));
  }

  @Override
  void downloadFile(FileCloudInfo file, String action) {
    // The item must be FileMetadata; a folder row would fail this cast.
    controller.downloadFile((FileMetadata) file.item, action);
  }

  @Override
  public void onDownload(List<FileInfo> files) {
    controller.downloadFiles(items(files));
  }

  @Override
  public void uploadFilesTo(FileInfo folder, List<String> files) {
    super.uploadFilesTo(folder, files);
    // Uploads go to the folder's id, its lower-case path.
    controller.uploadFiles(((FileCloudInfo) folder).id, files);
  }

  private static List<String> paths(List<FileInfo> files) {
    List<String> paths = new ArrayList<>();
    // These are display paths, since getPath returns what toFiles set from getPathDisplay.
    for (FileInfo file : files)
      paths.add(file.getPath());
    return paths;
  }

  private static List<FileInfo> toFiles(List<?> items) {
    List<FileInfo> files = new ArrayList<>();
    for (Object item : items) {
      Metadata metadata = (Metadata) item;
      FileCloudInfo file = new FileCloudInfo();
      // The lower-case path is the id used to list and upload into the folder, while the display
      // path below keeps the user's casing for the other actions.
      file.id = metadata.getPathLower();
      file.item = metadata;
      file.setName(metadata.getName());
      file.setPath(metadata.getPathDisplay());
      file.isDirectory = metadata instanceof FolderMetadata;
      // Only files carry a size and a server time; folders leave sizeFile and modifyTime at the
      // row's defaults.
      if (metadata instanceof FileMetadata) {
        file.sizeFile = ((FileMetadata) metadata).getSize();
        file.modifyTime = ((FileMetadata) metadata).getServerModified().getTime();
      }
      files.add(file);
    }
    return files;
  }
}
