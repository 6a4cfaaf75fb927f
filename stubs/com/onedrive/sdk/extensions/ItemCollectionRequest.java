package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for the OneDrive SDK's request on a folder's children: list them, create a folder.
 */
public class ItemCollectionRequest {
  private final OneDriveClient client;
  private final File folder;

  ItemCollectionRequest(OneDriveClient client, File folder) {
    this.client = client;
    this.folder = folder;
  }

  /**
   * Lists the children, by name; files of unfinished uploads (names starting with ".") are left out.
   */
  public void get(ICallback<ItemCollectionPage> callback) {
    // Children are read from the local folder rather than fetched from the service.
    client.run("GET children " + folder, callback, new Callable<ItemCollectionPage>() {
      @Override public ItemCollectionPage call() throws Exception {
        OneDriveClient.check(folder.isDirectory(), "folder not found");
        String[] names = folder.list();
        Arrays.sort(names);
        List<Item> items = new ArrayList<>();
        for (String name : names) {
          if (!name.startsWith(".")) {
            items.add(client.item(new File(folder, name)));
          }
        }
        return new ItemCollectionPage(items);
      }
    });
  }

  /**
   * Creates the folder named by the item; an existing name fails.
   */
  public void post(final Item item, ICallback<Item> callback) {
    client.run("POST children " + folder, callback, new Callable<Item>() {
      @Override public Item call() throws Exception {
        File created = new File(folder, item.name);
        OneDriveClient.check(folder.isDirectory(), "folder not found");
        OneDriveClient.check(!created.exists(), item.name + " already exists");
        OneDriveClient.check(created.mkdir(), "cannot create " + item.name);
        return client.item(created);
      }
    });
  }
}
