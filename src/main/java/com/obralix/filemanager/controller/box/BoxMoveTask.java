/*
 * Moves a list of Box items into one destination folder through BoxTask, which runs the work off
 * the UI thread and then either refreshes the listener or shows the move-failed message.
 */
package com.obralix.filemanager.controller.box;

import android.content.Context;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;

import java.util.List;

/**
 * Moves the items into the parent folder.
 */
public class BoxMoveTask extends BoxTask<Void> {
  private final String parentId;
  private final List<BoxItem> items;

  public BoxMoveTask(Context context, String parentId, List<BoxItem> items, BoxApiFolder folderApi, BoxApiFile fileApi, CloudController listener) {
    super(context, folderApi, fileApi, listener, R.string.message_move_failed);
    this.parentId = parentId;
    this.items = items;
  }

  @Override
  void run(Void[] params) throws Exception {
    // Each item goes through the folder API or the file API, chosen by its runtime type, and the
    // requests are sent one at a time. The execute arguments are unused. An exception stops the
    // loop, and moves sent before it are already done on the server.
    for (BoxItem item : items) {
      (item instanceof BoxFolder ? folderApi.getMoveRequest(item.getId(), parentId)
          : fileApi.getMoveRequest(item.getId(), parentId)).send();
    }
  }
}
