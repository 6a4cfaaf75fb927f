/*
 * Sends one Drive update whose metadata body holds only the new name, so no other field of the
 * item changes. The rename-failed text is the one handed to DriveActionTask.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;

import com.easy.filemanager.fileexplorer.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.activities.cloud.CloudController;

/**
 * Renames a Google Drive file or folder.
 */
public class DriveRenameItemTask extends DriveActionTask {
  private final String itemId;
  private final String newName;

  public DriveRenameItemTask(Context context, String itemId, String newName, GoogleAccountCredential credential, CloudController listener) {
    super(context, credential, listener, R.string.message_rename_failed);
    this.itemId = itemId;
    this.newName = newName;
  }

  /**
   * The answer is cut to the id and is not read. An exception from execute propagates out of run.
   */
  @Override void run(Drive drive, String... params) throws Exception {
    drive.files().update(itemId, new File().setName(newName)).setFields("id").execute();
  }
}
