package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Stand-in for the OneDrive SDK's client. The drive is a folder on the device: the setting
 * "ONEDRIVE_FOLDER" names it, by default "OneDrive" in the app's files, and its name is the
 * account's name. Each request does its work on that folder on a background thread and answers on
 * the main thread. An item's id is its path in the drive, Base64-encoded; the drive is "root".
 */
public class OneDriveClient implements IOneDriveClient {
  private static final Charset UTF8 = Charset.forName("UTF-8");
  private static final int ID_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
  private final IClientConfig config;
  final File root;

  OneDriveClient(IClientConfig config, File root) {
    this.config = config;
    this.root = root;
  }

  @Override public MSAAuthenticator getAuthenticator() {
    return config.getAuthenticator();
  }

  @Override public DriveRequestBuilder getDrive() {
    return new DriveRequestBuilder(this);
  }

  File file(String id) {
    return "root".equals(id) ? root : new File(root, new String(Base64.decode(id, ID_FLAGS), UTF8));
  }

  /**
   * Because an id is built from the path, an item's id changes when it is moved or renamed, unlike
   * OneDrive, whose item ids stay the same.
   */
  String id(File file) {
    String path = file.getAbsolutePath().substring(root.getAbsolutePath().length());
    return path.isEmpty() ? "root" : Base64.encodeToString(path.substring(1).getBytes(UTF8), ID_FLAGS);
  }

  Item item(File file) {
    Item item = new Item();
    item.id = id(file);
    item.name = file.getName();
    // A folder's size is 0 here, whereas OneDrive reports the total size of a folder's contents.
    item.size = file.isFile() ? file.length() : 0L;
    item.lastModifiedDateTime = Calendar.getInstance();
    item.lastModifiedDateTime.setTimeInMillis(file.lastModified());
    if (file.isDirectory()) {
      item.folder = new Folder();
    }
    item.rawObject = new JsonObject();
    if (file.isFile()) {
      // The download URL is a file: URI of the local file, unlike OneDrive, which gives a web
      // link.
      item.rawObject.addProperty("@content.downloadUrl", file.toURI().toString());
    }
    return item;
  }

  /**
   * Runs one request's work off the main thread and hands its result or error to the callback on
   * the main thread.
   */
  <T> void run(final String request, final ICallback<T> callback, final Callable<T> work) {
    config.getLogger().logDebug(request);
    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
      @Override public void run() {
        T result = null;
        ClientException error = null;
        try {
          result = work.call();
        } catch (Exception e) {
          error = e instanceof ClientException ? (ClientException) e : new ClientException(e.getMessage(), e);
        }
        final T value = result;
        final ClientException failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            if (failure == null) {
              callback.success(value);
            } else {
              callback.failure(failure);
            }
          }
        });
      }
    });
  }

  static void check(boolean ok, String message) throws IOException {
    if (!ok) {
      throw new IOException(message);
    }
  }

  /**
   * Signs in (a plain stand-in: at once) and builds the client on the drive folder.
   */
  public static class Builder {
    private IClientConfig config;

    public Builder fromConfig(IClientConfig config) {
      this.config = config;
      return this;
    }

    public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
      String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("ONEDRIVE_FOLDER", "");
      final File root = path.isEmpty() ? new File(activity.getFilesDir(), "OneDrive") : new File(path);
      final OneDriveClient client = new OneDriveClient(config, root);
      config.getAuthenticator().login();
      client.run("login", callback, new Callable<IOneDriveClient>() {
        @Override public IOneDriveClient call() throws Exception {
          check(root.isDirectory() || root.mkdirs(), "cannot open the drive " + root);
          return client;
        }
      });
    }
  }
}
