/*
 * Copies Google Drive files, given by id, into one folder through DriveActionTask; the execute
 * arguments are ignored.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.activities.cloud.CloudController;

import java.util.Collections;
import java.util.List;

/**
 * Copies Google Drive files (by id) into a folder; the first failure stops the rest.
 */
public class DriveCopyListItemsTask extends DriveActionTask {
  private final String folderId;
  private final List<String> itemIds;

  public DriveCopyListItemsTask(Context context, String folderId, List<String> itemIds, GoogleAccountCredential credential, CloudController listener) {
    super(context, credential, listener, R.string.message_copy_failed);
    this.folderId = folderId;
    this.itemIds = itemIds;
  }

  @Override void run(Drive drive, String... params) throws Exception {
    for (String id : itemIds) {
      // The request body sets only the parent list, which places each copy in folderId;
      // setFields("id") limits the response to the new id. Copies made before a failure remain.
      drive.files().copy(id, new File().setParents(Collections.singletonList(folderId))).setFields("id").execute();
    }
  }
}
