/*
 * Renames a Dropbox item by moving it from the first execute argument to the second, under
 * DropboxTask's dialog and callback.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

/**
 * Renames the item at the first path given to execute to the second.
 */
public class DropboxRenameTask extends DropboxTask<String> {
  public interface RenameCallback extends Callback {
  }

  public DropboxRenameTask(Context context, DbxClientV2 client, RenameCallback callback) {
    super(context, client, callback);
  }

  @Override
  void run(String[] paths) throws Exception {
    // Both arguments are full paths, such as "/docs/old.txt" to "/docs/new.txt"; fewer than two
    // arguments throw, and the error reaches onError.
    client.files().moveV2(paths[0], paths[1]);
  }
}
