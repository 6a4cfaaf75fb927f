package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

import folders.FolderFiles;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Stand-in for the OneDrive SDK's copy request: copies the item (a folder with all it holds) into
 * the referenced folder under the given name; an existing name fails.
 */
public class ItemCopyRequest {
  private final OneDriveClient client;
  private final File file;
  private final String name;
  private final ItemReference parentReference;

  ItemCopyRequest(OneDriveClient client, File file, String name, ItemReference parentReference) {
    this.client = client;
    this.file = file;
    this.name = name;
    this.parentReference = parentReference;
  }

  public void post(ICallback<Item> callback) {
    // The copy is finished before the callback, which gets the new Item; the SDK's copy runs on
    // the service and its callback gets an AsyncMonitor.
    client.run("POST copy " + file, callback, new Callable<Item>() {
      @Override public Item call() throws Exception {
        File target = new File(client.file(parentReference.id), name != null ? name : file.getName());
        OneDriveClient.check(file.exists(), "item not found");
        OneDriveClient.check(target.getParentFile().isDirectory(), "folder not found");
        OneDriveClient.check(!target.exists(), target.getName() + " already exists");
        FolderFiles.copy(file, target);
        return client.item(target);
      }
    });
  }
}
