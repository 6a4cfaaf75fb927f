package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's /drive request builder.
 */
public class DriveRequestBuilder {
  private final OneDriveClient client;

  DriveRequestBuilder(OneDriveClient client) {
    this.client = client;
  }

  public DriveRequest buildRequest() {
    return new DriveRequest(client);
  }

  /**
   * The SDK addresses the item on the OneDrive service; here client.file turns the id into a file
   * on the device.
   */
  public ItemRequestBuilder getItems(String id) {
    return new ItemRequestBuilder(client, client.file(id));
  }
}
