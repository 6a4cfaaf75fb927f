/*
 * Deletes each Box item in a list, using the folder or file API by runtime type, under BoxTask's
 * dialog and refresh handling; a failure shows the delete-failed message.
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
 * Deletes the items (folders with their content) — the delete job of BoxCloudController.
 */
public class BoxUploadTask extends BoxTask<Void> {
  private final List<BoxItem> items;

  public BoxUploadTask(Context context, BoxApiFolder folderApi, BoxApiFile fileApi, List<BoxItem> items, CloudController listener) {
    super(context, folderApi, fileApi, listener, R.string.message_delete_failed);
    this.items = items;
  }

  @Override
  void run(Void[] params) throws Exception {
    // Items are deleted in list order, and the execute arguments are ignored. The first exception
    // ends the loop, so items before it stay deleted and items after it are untouched.
    for (BoxItem item : items) {
      (item instanceof BoxFolder ? folderApi.getDeleteRequest(item.getId()) : fileApi.getDeleteRequest(item.getId())).send();
    }
  }
}
