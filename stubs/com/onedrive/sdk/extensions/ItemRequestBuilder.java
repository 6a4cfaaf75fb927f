package com.onedrive.sdk.extensions;

import java.io.File;

/**
 * Stand-in for the OneDrive SDK's request builder of one item (the file or folder at file).
 */
public class ItemRequestBuilder {
  private final OneDriveClient client;
  private final File file;

  ItemRequestBuilder(OneDriveClient client, File file) {
    this.client = client;
    this.file = file;
  }

  public ItemRequest buildRequest() {
    return new ItemRequest(client, file);
  }

  public ItemCollectionRequestBuilder getChildren() {
    return new ItemCollectionRequestBuilder(client, file);
  }

  public ItemStreamRequestBuilder getContent() {
    return new ItemStreamRequestBuilder(client, file);
  }

  public CreateSessionRequestBuilder getCreateSession(ChunkedUploadSessionDescriptor descriptor) {
    // The descriptor is ignored here, unlike the SDK, which sends it with the session request.
    return new CreateSessionRequestBuilder(client, file);
  }

  public ItemCopyRequestBuilder getCopy(String name, ItemReference parentReference) {
    return new ItemCopyRequestBuilder(client, file, name, parentReference);
  }
}
