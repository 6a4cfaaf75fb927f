package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

/**
 * Stand-in for the OneDrive SDK's result callback: success or failure of one request.
 */
public interface ICallback<Result> {
  void success(Result result);

  void failure(ClientException ex);
}
