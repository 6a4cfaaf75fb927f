/*
 * A BoxTask that sends one copy request per item into parentId, using the folder API for a
 * BoxFolder and the file API for anything else. It passes message_copy_failed to BoxTask as its
 * failure message.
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
 * Copies the items into the parent folder.
 */
public class BoxCopyTask extends BoxTask<Void> {
  private final String parentId;
  private final List<BoxItem> items;

  public BoxCopyTask(Context context, String parentId, List<BoxItem> items, BoxApiFolder folderApi, BoxApiFile fileApi, CloudController listener) {
    super(context, folderApi, fileApi, listener, R.string.message_copy_failed);
    this.parentId = parentId;
    this.items = items;
  }

  @Override
  void run(Void[] params) throws Exception {
    // Requests go one after another; the first one that throws ends run, and copies made before it
    // stay in place.
    for (BoxItem item : items) {
      (item instanceof BoxFolder ? folderApi.getCopyRequest(item.getId(), parentId)
          : fileApi.getCopyRequest(item.getId(), parentId)).send();
    }
  }
}
