package com.obralix.filemanager.viewer.texteditor;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.controller.dropbox.DropboxSessionHelper;
import com.obralix.filemanager.models.CloudActionMessageObject;
import com.utils.AppLogger;
import com.utils.ToastUtils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The text editor's access to Dropbox, in the open session.
 */
public class DropboxEditor {
  DbxClientV2 client;

  public DropboxEditor(Context context) {
    client = DropboxSessionHelper.getClient();
  }

  /**
   * Saves a local file to Dropbox: execute(name, parent folder path, local path). The result's id
   * is the Dropbox file's id.
   */
  public static class UploadTask extends AsyncTask<String, Void, Object> {
    private final Context context;
    private final DbxClientV2 client;

    public UploadTask(Context context, DbxClientV2 client) {
      this.context = context;
      this.client = client;
    }

    @Override
    protected Object doInBackground(String... params) {
      try {
        InputStream in = new FileInputStream(params[2]);
        try {
          FileMetadata file = client.files().uploadBuilder(params[1] + "/" + params[0])
              .withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
          return new CloudActionMessageObject(true, context.getString(R.string.message_save_file_success)).id(file.getId());
        } finally {
          in.close();
        }
      } catch (Exception e) {
        AppLogger.logError(e);
        return new CloudActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
      }
    }

    protected void onResult(CloudActionMessageObject message) {
      ToastUtils.show(context, message.getMessage());
    }
  }
}
