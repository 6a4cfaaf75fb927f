/*
 * Renames one Box file or folder to the name passed to execute, choosing the folder or file API by
 * the item's type, while BoxTask handles the thread, the dialog and the outcome.
 */
package com.obralix.filemanager.controller.box;

import android.content.Context;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;

/**
 * Renames the item to execute's argument.
 */
public class BoxRenameTask extends BoxTask<String> {
  private final BoxItem item;

  public BoxRenameTask(Context context, BoxItem item, BoxApiFolder folderApi, BoxApiFile fileApi, CloudController listener) {
    super(context, folderApi, fileApi, listener, R.string.message_rename_failed);
    this.item = item;
  }

  /**
   * At least one argument is expected; with none, names[0] throws, and BoxTask reports that as the
   * rename-failed message.
   */
  @Override
  void run(String[] names) throws Exception {
    (item instanceof BoxFolder ? folderApi.getRenameRequest(item.getId(), names[0])
        : fileApi.getRenameRequest(item.getId(), names[0])).send();
  }
}
