/*
 * Each file is re-parented by one update request whose metadata body is empty, so no other field
 * changes: the target folder is added and every parent that the given File object lists is removed
 * in the same call.
 */
package com.obralix.filemanager.controller.googledrive;

import android.content.Context;
import android.text.TextUtils;

import com.easy.filemanager.fileexplorer.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.obralix.filemanager.activities.cloud.CloudController;

import java.util.List;

/**
 * Moves Google Drive files and folders into a folder (out of their present parents); the first
 * failure stops the rest.
 */
public class DriveMoveListItemsTask extends DriveActionTask {
  private final String folderId;
  private final List<File> files;

  public DriveMoveListItemsTask(Context context, String folderId, List<File> files, GoogleAccountCredential credential, CloudController listener) {
    super(context, credential, listener, R.string.message_move_failed);
    this.folderId = folderId;
    this.files = files;
  }

  /**
   * Requests run in list order. An exception from execute leaves the loop, so earlier files stay
   * moved and later ones keep their old parents.
   */
  @Override void run(Drive drive, String... params) throws Exception {
    for (File file : files) {
      // A parents list of ["a","b"] becomes "a,b", and a file with no parents list passes null.
      // setFields("id") limits the answer to the id.
      drive.files().update(file.getId(), new File()).setAddParents(folderId)
          .setRemoveParents(file.getParents() == null ? null : TextUtils.join(",", file.getParents())).setFields("id").execute();
    }
  }
}
