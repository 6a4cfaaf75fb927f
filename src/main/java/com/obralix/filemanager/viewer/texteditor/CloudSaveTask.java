/*
 * Base for the cloud save tasks. Subclasses implement send, and doInBackground turns its outcome
 * into a CloudActionMessageObject: success with the returned id, or failure after logging. No
 * exception ever leaves the background thread.
 */
package com.obralix.filemanager.viewer.texteditor;

import android.content.Context;
import android.os.AsyncTask;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.models.CloudActionMessageObject;
import com.utils.AppLogger;
import com.utils.ToastUtils;

/**
 * Saves the text editor's file to a cloud off the main thread; the editor hands the result (a
 * CloudActionMessageObject) to onResult, which shows its message.
 */
abstract class CloudSaveTask extends AsyncTask<String, Void, Object> {
  final Context context;

  CloudSaveTask(Context context) {
    this.context = context;
  }

  /**
   * Sends execute's (name, folder or file id, local path); returns the saved file's id.
   */
  abstract String send(String... params) throws Exception;

  @Override protected Object doInBackground(String... params) {
    try {
      // The saved file's id rides on the success message, so the caller receives it along with the
      // text.
      return new CloudActionMessageObject(true, context.getString(R.string.message_save_file_success)).id(send(params));
    } catch (Exception e) {
      // Any exception from send ends here, including an unreadable local file; the caller gets no
      // exception, only a false result with no id.
      AppLogger.logError(e);
      return new CloudActionMessageObject(false, context.getString(R.string.message_save_to_file_failed));
    }
  }

  protected void onResult(CloudActionMessageObject message) {
    ToastUtils.show(context, message.getMessage());
  }
}
