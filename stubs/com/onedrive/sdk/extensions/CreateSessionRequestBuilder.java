package com.onedrive.sdk.extensions;

import java.io.File;

/**
 * Stand-in for the OneDrive SDK's request builder of an upload session for the file at file.
 */
public class CreateSessionRequestBuilder {
  private final CreateSessionRequest request;

  CreateSessionRequestBuilder(OneDriveClient client, File file) {
    request = new CreateSessionRequest(client, file);
  }

  public CreateSessionRequest buildRequest() {
    return request;
  }
}
