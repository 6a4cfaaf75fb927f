package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.File;

/**
 * Stand-in for the OneDrive SDK's request that opens an upload session (synchronous).
 */
public class CreateSessionRequest {
  private final OneDriveClient client;
  private final File file;

  CreateSessionRequest(OneDriveClient client, File file) {
    this.client = client;
    this.file = file;
  }

  /**
   * Only the parent folder is checked; the SDK sends this request to the service.
   */
  public UploadSession post() throws ClientException {
    if (!file.getParentFile().isDirectory()) {
      throw new ClientException("folder not found", null);
    }
    return new UploadSession(client, file);
  }
}
