package com.onedrive.sdk.concurrency;

/**
 * Stand-in for the OneDrive SDK's callback that also hears upload progress.
 */
public interface IProgressCallback<Result> extends ICallback<Result> {
  void progress(long current, long max);
}
