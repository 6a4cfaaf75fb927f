package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ChunkedUploadProvider;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for the OneDrive SDK's upload session of one file.
 */
public class UploadSession {
  private final OneDriveClient client;
  private final File file;

  UploadSession(OneDriveClient client, File file) {
    this.client = client;
    this.file = file;
  }

  public <T> ChunkedUploadProvider<T> createUploadProvider(IOneDriveClient client, InputStream input, int size, final Class<T> type) {
    // Unlike the SDK, which uploads through it, this ignores the client argument.
    return new ChunkedUploadProvider<T>(file, input, size) {
      @Override protected T uploaded() {
        return type.cast(UploadSession.this.client.item(file));
      }
    };
  }
}
