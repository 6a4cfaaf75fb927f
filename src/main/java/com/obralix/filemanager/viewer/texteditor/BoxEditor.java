/*
 * Uploads the text editor's local file to Box on a background task. The Box file client is built
 * once from a BoxSession on the given Context. Each task opens the local file named by its third
 * parameter and sends it either as a new file or as a new version. It returns the Box file's id to
 * CloudSaveTask, which wraps it in the result message.
 */
package com.obralix.filemanager.viewer.texteditor;

import android.content.Context;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The text editor's access to Box, in the stored session.
 */
public class BoxEditor {
  BoxApiFile client;

  public BoxEditor(Context context) {
    client = new BoxApiFile(new BoxSession(context));
  }

  /**
   * Uploads a new file: execute(name, parent folder id, local path); the result's id is the new
   * file's.
   */
  public static class UploadTask extends Task {
    public UploadTask(Context context, BoxApiFile client) {
      super(context, client);
    }

    @Override
    BoxFile send(InputStream in, String[] params) throws Exception {
      // Only params[0], the name, and params[1], the parent folder id, go into the request;
      // params[2] has already been opened as the stream.
      return client.getUploadRequest(in, params[0], params[1]).send();
    }
  }

  /**
   * Replaces a file's content: execute(name, file id, local path).
   */
  public static class UpdateTask extends Task {
    public UpdateTask(Context context, BoxApiFile client) {
      super(context, client);
    }

    @Override
    BoxFile send(InputStream in, String[] params) throws Exception {
      // Only params[1], the existing file's id, is sent; the new version takes the content from
      // the stream.
      return client.getUploadNewVersionRequest(in, params[1]).send();
    }
  }

  /**
   * Sends the local file as a stream.
   */
  abstract static class Task extends CloudSaveTask {
    final BoxApiFile client;

    Task(Context context, BoxApiFile client) {
      super(context);
      this.client = client;
    }

    abstract BoxFile send(InputStream in, String[] params) throws Exception;

    @Override
    String send(String... params) throws Exception {
      // Opened on the background thread; a missing path throws here, and CloudSaveTask turns that
      // into the failure message.
      InputStream in = new FileInputStream(params[2]);
      try {
        return send(in, params).getId();
      } finally {
        in.close();
      }
    }
  }
}
