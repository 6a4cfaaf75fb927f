/*
 * Downloads need no client or credential: the address in file_url is opened directly, and
 * FileOperations.writeStream copies its bytes to local_path.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.CloudFileUpload;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * OneDrive's part of CloudDownloadManager: a download reads the item's download address into its
 * local path. OneDrive uploads run in UploadFileOneDriveService instead.
 */
public class OneDriveTransfer implements CloudDownloadManager.Transfer {
  @Override public void download(Context context, CloudFileDownload file) throws Exception {
    // The address must be an absolute URL. A null or malformed file_url throws here, before any
    // local file is touched.
    InputStream in = new URL(file.file_url).openStream();
    try {
      FileOperations.writeStream(in, new File(file.local_path));
    } finally {
      in.close();
    }
  }

  @Override public void upload(Context context, CloudFileUpload upload, String path) {
    // Every upload job routed here fails with this exception.
    throw new UnsupportedOperationException("OneDrive uploads run in UploadFileOneDriveService");
  }
}
