/*
 * Performs single Dropbox transfers for CloudDownloadManager through the shared client in
 * DropboxClientHolder, so init must have run first.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.files.WriteMode;
import com.obralix.filemanager.controller.CloudDownloadManager;
import com.obralix.filemanager.controller.models.CloudFileDownload;
import com.obralix.filemanager.controller.models.CloudFileUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Dropbox's download and upload work for CloudDownloadManager, in the open session.
 */
public class DropboxTransfer implements CloudDownloadManager.Transfer {

  @Override
  public void download(Context context, CloudFileDownload file) throws Exception {
    // Opening the output creates or truncates the local file before the request is made; it is
    // closed in finally even if the download throws.
    OutputStream out = new FileOutputStream(file.local_path);
    try {
      // The revision selects the exact file version at path_lower.
      DropboxClientHolder.getClient().files().download(file.path_lower, file.rev).download(out);
    } finally {
      out.close();
    }
  }

  @Override
  public void upload(Context context, CloudFileUpload upload, String path) throws Exception {
    InputStream in = new FileInputStream(path);
    try {
      // ADD with autorename keeps existing remote files: a name clash gets a new name instead of
      // an overwrite. The target is the folder path plus the local file name, so "/docs" and
      // "a.txt" give "/docs/a.txt".
      DropboxClientHolder.getClient().files().uploadBuilder(upload.remote_folder_path + "/" + new File(path).getName())
          .withMode(WriteMode.ADD).withAutorename(true).uploadAndFinish(in);
    } finally {
      in.close();
    }
  }
}
