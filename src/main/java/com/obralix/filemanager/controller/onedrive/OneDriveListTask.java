/*
 * Each callback's success calls next() again, so requests form a chain where the next one starts
 * only after the previous one answers. index is the only progress state.
 */
package com.obralix.filemanager.controller.onedrive;

import android.content.Context;

import com.obralix.filemanager.activities.cloud.CloudController;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.utils.AppLogger;
import com.utils.ToastUtils;

import java.util.List;

/**
 * Changes OneDrive items one after the other (next() starts); then reloads the browser's list.
 * The first failure shows the failure message and stops the rest.
 */
abstract class OneDriveListTask<T, R> {
  final Context context;
  final IOneDriveClient client;
  private final List<T> items;
  private final CloudController listener;
  private final int failedMessage;
  /**
   * Index of the next item to send. It only grows, so a task object runs its list once.
   */
  private int index;

  OneDriveListTask(Context context, IOneDriveClient client, List<T> items, CloudController listener, int failedMessage) {
    this.context = context;
    this.client = client;
    this.items = items;
    this.listener = listener;
    this.failedMessage = failedMessage;
  }

  /**
   * Sends the change of one item, telling the callback.
   */
  abstract void send(T item, DefaultCallback<R> callback);

  void next() {
    // An empty list reloads at once without any request. With two items, next() runs three times
    // and the third call reloads.
    if (index == items.size()) {
      listener.refreshList(true);
      return;
    }
    // index++ moves on before the request goes out, so the call to next() from the success
    // callback picks the following item.
    send(items.get(index++), new DefaultCallback<R>(context) {
      @Override public void success(R result) {
        next();
      }

      @Override public void failure(ClientException ex) {
        AppLogger.logError(ex);
        ToastUtils.show(context, context.getString(failedMessage));
        // The failure path reloads the list, so the browser shows which items were already
        // changed.
        listener.refreshList(true);
      }
    });
  }
}
