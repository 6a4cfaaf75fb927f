/*
 * Callbacks through which the cloud controllers, their tasks and the download manager push results
 * into the browser: one listing method per cloud, each carrying the folder path, the flag and the
 * items, plus a refresh request and a finished download.
 */
package com.obralix.filemanager.activities.cloud;

import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.models.onedrive.FileOneDrive;

import java.util.List;

/**
 * The cloud browser as the cloud controllers, their tasks and CloudDownloadManager report to it.
 * The listing flag is true for a cached or failed listing, which is not cached again.
 */
public interface CloudController {
  void onDropboxListed(String path, boolean error, List<Metadata> items);

  void onBoxListed(String path, boolean error, List<BoxItem> items);

  void onDriveListed(String path, boolean error, List<File> items);

  void onOneDriveListed(String path, String folderName, boolean error, List<FileOneDrive> items);

  void refreshList(boolean force);

  void onDownloaded(CloudFileDownload file);
}
