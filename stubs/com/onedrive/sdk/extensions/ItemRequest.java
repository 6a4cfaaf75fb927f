package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

import folders.FolderFiles;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Stand-in for the OneDrive SDK's request on one item: patch (rename, move) and delete.
 */
public class ItemRequest {
  private final OneDriveClient client;
  private final File file;

  ItemRequest(OneDriveClient client, File file) {
    this.client = client;
    this.file = file;
  }

  /**
   * Applies the item's name and parentReference, where set, to this item.
   */
  public void patch(final Item changes, ICallback<Item> callback) {
    // Rename and move are one local renameTo, where the SDK sends the changes to the service.
    client.run("PATCH " + file, callback, new Callable<Item>() {
      @Override public Item call() throws Exception {
        File parent = changes.parentReference != null ? client.file(changes.parentReference.id) : file.getParentFile();
        File target = new File(parent, changes.name != null ? changes.name : file.getName());
        OneDriveClient.check(file.exists(), "item not found");
        OneDriveClient.check(parent.isDirectory(), "folder not found");
        OneDriveClient.check(target.equals(file) || !target.exists(), target.getName() + " already exists");
        OneDriveClient.check(file.renameTo(target), "cannot change " + file.getName());
        return client.item(target);
      }
    });
  }

  public void delete(ICallback<Void> callback) {
    client.run("DELETE " + file, callback, new Callable<Void>() {
      @Override public Void call() throws Exception {
        OneDriveClient.check(file.exists(), "item not found");
        FolderFiles.delete(file);
        OneDriveClient.check(!file.exists(), "cannot delete " + file.getName());
        return null;
      }
    });
  }
}
