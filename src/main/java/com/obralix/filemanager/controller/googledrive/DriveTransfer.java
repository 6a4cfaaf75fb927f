/*
 * Both directions build a fresh Drive client from the saved credential on each call. The static
 * upload does the actual sending and accepts any Drive client, metadata and existing file id.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.CloudFileUpload;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Collections;

/**
 * Google Drive's part of CloudDownloadManager, as the account saved at sign-in: a download writes
 * the file's content to its local path, an upload sends one local file into the job's folder.
 */
public class DriveTransfer implements CloudDownloadManager.Transfer {
  @Override public void download(Context context, CloudFileDownload file) throws Exception {
    // FileOutputStream creates or truncates the local file before the request, so a failed
    // download can leave an empty or partial file at local_path.
    OutputStream out = new FileOutputStream(file.local_path);
    try {
      // executeMediaAndDownloadTo streams the file's bytes, not its metadata, into out. Any
      // exception reaches the caller after finally closes the stream.
      DriveServiceFactory.create(context, DriveServiceFactory.savedCredential(context)).files().get(file.file_id)
          .executeMediaAndDownloadTo(out);
    } finally {
      out.close();
    }
  }

  @Override public void upload(Context context, CloudFileUpload upload, String path) throws Exception {
    // The new file keeps the local base name, so "/sdcard/a/report.pdf" becomes "report.pdf".
    // upload.folder_id is its only parent, and the null fileId makes the call a create.
    upload(DriveServiceFactory.create(context, DriveServiceFactory.savedCredential(context)),
        new File().setName(new java.io.File(path).getName()).setParents(Collections.singletonList(upload.folder_id)), null, path);
  }

  /**
   * Sends the local file as a new file (fileId null) or as the new content of fileId, in one
   * request; returns the file's id.
   */
  public static String upload(Drive drive, File meta, String fileId, String path) throws Exception {
    java.io.File local = new java.io.File(path);
    // The content type is guessed from the name's extension. A name the JDK's table does not
    // recognise falls back to application/octet-stream below.
    String type = URLConnection.guessContentTypeFromName(local.getName());
    FileContent content = new FileContent(type != null ? type : "application/octet-stream", local);
    if (fileId == null) {
      Drive.Files.Create create = drive.files().create(meta, content);
      // Direct upload sends the metadata and the whole content in one request rather than a
      // resumable session, so an interrupted upload starts over.
      create.getMediaHttpUploader().setDirectUploadEnabled(true);
      return create.setFields("id").execute().getId();
    }
    // This path replaces fileId's content and applies meta's fields to it. Both paths ask only for
    // the id in the answer.
    Drive.Files.Update update = drive.files().update(fileId, meta, content);
    update.getMediaHttpUploader().setDirectUploadEnabled(true);
    return update.setFields("id").execute().getId();
  }
}
