/*
 * A BoxTask that needs only the folder API, so it passes fileApi as null, and sends one create
 * request under parentId.
 */
package com.obralix.filemanager.controller.box;

import android.content.Context;

import com.box.androidsdk.content.BoxApiFolder;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.cloud.CloudController;

/**
 * Creates a folder, named by execute's argument, in the parent folder.
 */
public class BoxCreateFolderTask extends BoxTask<String> {
  private final String parentId;

  public BoxCreateFolderTask(Context context, String parentId, BoxApiFolder folderApi, CloudController listener) {
    super(context, folderApi, null, listener, R.string.message_create_folder_failed);
    this.parentId = parentId;
  }

  @Override
  void run(String[] names) throws Exception {
    // Only the first argument is used; running it with no name throws
    // ArrayIndexOutOfBoundsException inside run.
    folderApi.getCreateRequest(parentId, names[0]).send();
  }
}
