/*
 * Creates one Dropbox folder at the full path passed to execute, such as "/docs/new", using
 * DropboxTask's dialog and callback.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

/**
 * Creates the folder at the path given to execute.
 */
public class DropboxCreateFolderTask extends DropboxTask<String> {
  public interface CreateFolderCallback extends Callback {
  }

  public DropboxCreateFolderTask(Context context, DbxClientV2 client, CreateFolderCallback callback) {
    super(context, client, callback);
  }

  @Override
  void run(String[] paths) throws Exception {
    // Only the first argument is used; with none at all this throws, and the error reaches
    // onError.
    client.files().createFolderV2(paths[0]);
  }
}
