package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.options.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK's chunked upload: writes the stream into the drive folder chunk by
 * chunk (to a hidden part file, renamed when complete), reporting progress after each chunk, on the
 * caller's thread.
 */
public abstract class ChunkedUploadProvider<T> {
  private final File target;
  private final InputStream input;
  private final int size;

  /**
   * Takes a local target file; the SDK's provider is built from an UploadSession and the client
   * and sends chunks to the session's URL.
   */
  protected ChunkedUploadProvider(File target, InputStream input, int size) {
    this.target = target;
    this.input = input;
    this.size = size;
  }

  /** The uploaded item, as the drive now holds it. */
  protected abstract T uploaded();

  /**
   * configs: [0] the chunk size, [1] the retries (a local write needs none). The option
   * "@name.conflictBehavior" = "fail" refuses an existing name.
   */
  public void upload(List<Option> options, IProgressCallback<T> callback, int... configs) throws IOException {
    for (Option option : options) {
      // The conflict rule is applied here before writing, while the SDK passes the option on to
      // the service.
      if ("@name.conflictBehavior".equals(option.getName()) && "fail".equals(option.getValue()) && target.exists()) {
        input.close();
        callback.failure(new ClientException(target.getName() + " already exists", null));
        return;
      }
    }
    File part = new File(target.getParentFile(), "." + target.getName() + ".part");
    byte[] chunk = new byte[configs.length > 0 ? configs[0] : 327680];
    long done = 0;
    OutputStream out = new FileOutputStream(part);
    try {
      for (int n; (n = fill(chunk)) > 0; ) {
        out.write(chunk, 0, n);
        done += n;
        callback.progress(done, size);
      }
    } finally {
      out.close();
      input.close();
    }
    if (!part.renameTo(target)) {
      callback.failure(new ClientException("cannot write " + target.getName(), null));
      return;
    }
    callback.success(uploaded());
  }

  private int fill(byte[] chunk) throws IOException {
    int filled = 0;
    for (int n; filled < chunk.length && (n = input.read(chunk, filled, chunk.length - filled)) > 0; ) {
      filled += n;
    }
    return filled;
  }
}
