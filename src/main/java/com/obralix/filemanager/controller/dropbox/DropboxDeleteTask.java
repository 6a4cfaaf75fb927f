/*
 * Deletes each Dropbox path passed to execute in turn, under DropboxTask's dialog and callback.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

/**
 * Deletes the files and folders at the paths given to execute.
 */
public class DropboxDeleteTask extends DropboxTask<String> {
  public interface DeleteCallback extends Callback {
  }

  public DropboxDeleteTask(Context context, DbxClientV2 client, DeleteCallback callback) {
    super(context, client, callback);
  }

  @Override
  void run(String[] paths) throws Exception {
    // With no paths the loop does nothing and onComplete still fires; a failure stops the
    // remaining deletes.
    for (String path : paths) {
      client.files().deleteV2(path);
    }
  }
}
