/*
 * Copies Dropbox items into one folder through DropboxTask, which supplies the client, the dialog
 * and the callback.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

import java.util.List;

/**
 * Copies the items at the paths into the parent folder, keeping their names.
 */
public class DropboxCopyTask extends DropboxTask<Void> {
  public interface CopyCallback extends Callback {
  }

  private final String parentPath;
  private final List<String> paths;

  public DropboxCopyTask(Context context, String parentPath, List<String> paths, DbxClientV2 client, CopyCallback callback) {
    super(context, client, callback);
    this.parentPath = parentPath;
    this.paths = paths;
  }

  @Override
  void run(Void[] params) throws Exception {
    for (String path : paths) {
      // The destination is the parent plus the source's last segment: "/docs/a.txt" into "/backup"
      // gives "/backup/a.txt", and a root parent of "" gives "/a.txt". The first failure stops the
      // later copies.
      client.files().copyV2(path, parentPath + "/" + nameOf(path));
    }
  }
}
