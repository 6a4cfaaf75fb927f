package com.onedrive.sdk.extensions;

import java.io.File;

/**
 * Stand-in for the OneDrive SDK's request builder of an item's content.
 */
public class ItemStreamRequestBuilder {
  private final OneDriveClient client;
  private final File file;

  ItemStreamRequestBuilder(OneDriveClient client, File file) {
    this.client = client;
    this.file = file;
  }

  public ItemStreamRequest buildRequest() {
    return new ItemStreamRequest(client, file);
  }
}
