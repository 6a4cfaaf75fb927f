package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;

import folders.FolderFiles;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;

/**
 * Stand-in for the OneDrive SDK's request on an item's content: put writes the file (new or
 * replaced) in its folder.
 */
public class ItemStreamRequest {
  private final OneDriveClient client;
  private final File file;

  ItemStreamRequest(OneDriveClient client, File file) {
    this.client = client;
    this.file = file;
  }

  /**
   * The SDK uploads the bytes to OneDrive; here they are written to the local file through
   * client.run.
   */
  public void put(final byte[] content, final ICallback<Item> callback) {
    client.run("PUT content " + file, callback, new Callable<Item>() {
      @Override public Item call() throws Exception {
        OneDriveClient.check(file.getParentFile().isDirectory() && !file.isDirectory(), "cannot write " + file.getName());
        FolderFiles.write(new ByteArrayInputStream(content), file);
        if (callback instanceof IProgressCallback) {
          ((IProgressCallback<Item>) callback).progress(content.length, content.length);
        }
        return client.item(file);
      }
    });
  }
}
