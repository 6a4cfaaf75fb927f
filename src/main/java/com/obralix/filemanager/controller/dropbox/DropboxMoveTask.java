/*
 * Moves Dropbox items into one folder through DropboxTask, keeping each item's name.
 */
package com.obralix.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

import java.util.List;

/**
 * Moves the items at the paths into the parent folder, keeping their names.
 */
public class DropboxMoveTask extends DropboxTask<Void> {
  public interface MoveCallback extends Callback {
  }

  private final String parentPath;
  private final List<String> paths;

  public DropboxMoveTask(Context context, String parentPath, List<String> paths, DbxClientV2 client, MoveCallback callback) {
    super(context, client, callback);
    this.parentPath = parentPath;
    this.paths = paths;
  }

  @Override
  void run(Void[] params) throws Exception {
    for (String path : paths) {
      // For example, "/a/b.txt" moved into "/dest" becomes "/dest/b.txt". Items already moved stay
      // moved if a later one throws.
      client.files().moveV2(path, parentPath + "/" + nameOf(path));
    }
  }
}
