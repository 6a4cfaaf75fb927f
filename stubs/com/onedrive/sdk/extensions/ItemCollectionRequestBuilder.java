package com.onedrive.sdk.extensions;

import java.io.File;

/**
 * Stand-in for the OneDrive SDK's request builder of a folder's children.
 */
public class ItemCollectionRequestBuilder {
  private final OneDriveClient client;
  private final File folder;

  ItemCollectionRequestBuilder(OneDriveClient client, File folder) {
    this.client = client;
    this.folder = folder;
  }

  /**
   * The child of the given name, as in children/{name}/content (it may not exist yet).
   */
  public ItemRequestBuilder byId(String name) {
    return new ItemRequestBuilder(client, new File(folder, name));
  }

  public ItemCollectionRequest buildRequest() {
    return new ItemCollectionRequest(client, folder);
  }
}
