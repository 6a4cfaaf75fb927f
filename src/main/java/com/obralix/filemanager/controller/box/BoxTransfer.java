/*
 * Performs single Box file transfers for CloudDownloadManager, building a fresh BoxSession and
 * file API from the context on each call.
 */
package com.obralix.filemanager.controller.box;

import android.content.Context;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.models.BoxSession;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.CloudFileUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Box's download and upload work for CloudDownloadManager, in the stored session.
 */
public class BoxTransfer implements CloudDownloadManager.Transfer {

  @Override
  public void download(Context context, CloudFileDownload file) throws Exception {
    // The request writes the remote file with file_id into the local file at local_path.
    new BoxApiFile(new BoxSession(context)).getDownloadRequest(new File(file.local_path), file.file_id).send();
  }

  @Override
  public void upload(Context context, CloudFileUpload upload, String path) throws Exception {
    // The upload name is the last segment of the local path, and the file is placed in folder_id.
    // The stream is closed in finally even when the send throws.
    InputStream in = new FileInputStream(path);
    try {
      new BoxApiFile(new BoxSession(context)).getUploadRequest(in, new File(path).getName(), upload.folder_id).send();
    } finally {
      in.close();
    }
  }
}
