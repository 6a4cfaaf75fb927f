/*
 * Subclasses supply success and may replace failure. The create-folder and rename tasks swap in a
 * fixed message, while the file-listing task calls this failure through super.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.utils.AppLogger;
import com.utils.ToastUtils;

/**
 * Base OneDrive callback: a failure is logged and its message shown.
 */
public abstract class DefaultCallback<T> implements ICallback<T> {
  protected final Context context;

  public DefaultCallback(Context context) {
    this.context = context;
  }

  @Override public void failure(ClientException ex) {
    AppLogger.logError(ex);
    // The toast shows the exception's own message, not a localized text.
    ToastUtils.show(context, ex.getMessage());
  }
}
