/*
 * Shows a two-item dialog and sends the choice, with the folder's path, to FileOperationDialogs,
 * which opens the matching create dialog for that folder.
 */
package com.obralix.filemanager.activities.filelist;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.controller.FileOperationDialogs;
import com.obralix.filemanager.models.actionfile.FileInfo;

/**
 * The add button's choice in a folder: a new folder or a new file, made there.
 */
public class NewItemMenu {
  public static void show(final MainActivity activity, final FileInfo folder, final FileOperationDialogs dialogs) {
    // This order fixes the indices read in onClick: 0 is a new folder and 1 is a new file.
    CharSequence[] items = {activity.getString(R.string.lbl_create_new_folder), activity.getString(R.string.lbl_create_new_file)};
    new AlertDialog.Builder(activity)
        .setTitle(R.string.title_create_file_folder)
        .setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Any index other than 0 opens the file dialog, so an extra item in the array would
            // open it too.
            if (which == 0) {
              dialogs.showCreateFolderDialog(activity, folder.getPath());
            } else {
              dialogs.showCreateFileDialog(activity, folder.getPath());
            }
          }
        })
        .show();
  }
}
