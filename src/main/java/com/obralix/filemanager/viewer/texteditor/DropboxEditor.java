/*
 * Uploads the text editor's local file to Dropbox through the shared DbxClientV2 from
 * DropboxClientHolder. UploadTask builds the Dropbox path from folder and name, overwrites
 * whatever is there and returns the file's id to CloudSaveTask.
 */
package com.obralix.filemanager.viewer.texteditor;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.obralix.filemanager.controller.dropbox.DropboxClientHolder;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The text editor's access to Dropbox, in the open session.
 */
public class DropboxEditor {
  DbxClientV2 client;

  public DropboxEditor(Context context) {
    client = DropboxClientHolder.getClient();
  }

  /**
   * Saves a local file to Dropbox: execute(name, parent folder path, local path). The result's id
   * is the Dropbox file's id.
   */
  public static class UploadTask extends CloudSaveTask {
    private final DbxClientV2 client;

    public UploadTask(Context context, DbxClientV2 client) {
      super(context);
      this.client = client;
    }

    @Override
    String send(String... params) throws Exception {
      InputStream in = new FileInputStream(params[2]);
      try {
        // The path is folder + "/" + name, so "/Notes" and "a.txt" give "/Notes/a.txt", and an
        // empty root folder "" gives "/a.txt". OVERWRITE replaces an existing file at that path,
        // so the same task serves both first saves and later ones.
        FileMetadata file = client.files().uploadBuilder(params[1] + "/" + params[0])
            .withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
        return file.getId();
      } finally {
        // Closed in finally whether the upload succeeds or throws.
        in.close();
      }
    }
  }
}
