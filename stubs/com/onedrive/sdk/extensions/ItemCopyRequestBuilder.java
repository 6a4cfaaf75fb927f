package com.onedrive.sdk.extensions;

import java.io.File;

/**
 * Stand-in for the OneDrive SDK's copy request builder of one item.
 */
public class ItemCopyRequestBuilder {
  private final ItemCopyRequest request;

  ItemCopyRequestBuilder(OneDriveClient client, File file, String name, ItemReference parentReference) {
    request = new ItemCopyRequest(client, file, name, parentReference);
  }

  public ItemCopyRequest buildRequest() {
    return request;
  }
}
