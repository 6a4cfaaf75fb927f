/*
 * Requests here act on local files through java.io.File when send() runs, while the Box SDK's
 * requests go to Box's servers over HTTP. rename, copy and delete only build requests. Each send()
 * resolves its ids through find(), which fails while the session has no user id.
 */
package com.box.androidsdk.content;

import android.content.Context;
import android.preference.PreferenceManager;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import folders.FolderFiles;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Stand-in for the Box SDK's API base: the signed-in account's files are the folder files/ of
 * the account folder that the setting BOX_SERVER_FOLDER names (by default "box" in the app's
 * files), which also holds account.properties (name, login). Id "0" is the root folder; other ids
 * stand for an item's path. Each request does its work on that folder when sent.
 */
public class BoxApi {
  private static final Charset UTF8 = Charset.forName("UTF-8");
  final BoxSession session;

  public BoxApi(BoxSession session) {
    this.session = session;
  }

  /**
   * A request of the API; send() does it.
   */
  public abstract static class Request<T> {
    public abstract T send() throws BoxException;
  }

  public static File accountFolder(Context context) {
    String folder = PreferenceManager.getDefaultSharedPreferences(context).getString("BOX_SERVER_FOLDER", "");
    return folder.isEmpty() ? new File(context.getFilesDir(), "box") : new File(folder);
  }

  private File files() {
    File files = new File(accountFolder(session.getApplicationContext()), "files");
    files.mkdirs();
    return files;
  }

  File find(String id) throws BoxException {
    if (session.getUserId() == null) {
      throw new BoxException("Not signed in");
    }
    File file = id.equals("0") ? files() : new File(files(), new String(FolderFiles.unhex(id), UTF8));
    if (!file.exists()) {
      throw new BoxException("Not found: " + id);
    }
    return file;
  }

  File child(String parentId, String name) throws BoxException {
    File file = new File(find(parentId), name);
    if (file.exists()) {
      throw new BoxException("Item name in use: " + name);
    }
    return file;
  }

  BoxItem item(File file) {
    String path = file.getAbsolutePath().substring(files().getAbsolutePath().length());
    String id = path.isEmpty() ? "0" : FolderFiles.hex(path.getBytes(UTF8));
    return file.isDirectory() ? new BoxFolder(id, file.getName(), 0, file.lastModified())
        : new BoxFile(id, file.getName(), file.length(), file.lastModified());
  }

  <T extends BoxItem> Request<T> rename(final String id, final String name) {
    return new Request<T>() {
      @Override
      @SuppressWarnings("unchecked")
      public T send() throws BoxException {
        File file = find(id);
        File renamed = new File(file.getParentFile(), name);
        if (renamed.exists() || !file.renameTo(renamed)) {
          throw new BoxException("Item name in use: " + name);
        }
        return (T) item(renamed);
      }
    };
  }

  <T extends BoxItem> Request<T> copy(final String id, final String parentId, final boolean move) {
    return new Request<T>() {
      @Override
      @SuppressWarnings("unchecked")
      public T send() throws BoxException {
        File file = find(id);
        File target = child(parentId, file.getName());
        if ((target.getAbsolutePath() + "/").startsWith(file.getAbsolutePath() + "/")) {
          throw new BoxException("Cannot move or copy a folder into itself");
        }
        try {
          if (!move) {
            FolderFiles.copy(file, target);
          } else if (!file.renameTo(target)) {
            throw new IOException("Move failed: " + file);
          }
        } catch (IOException e) {
          throw new BoxException(e.getMessage());
        }
        return (T) item(target);
      }
    };
  }

  Request<Void> delete(final String id) {
    return new Request<Void>() {
      @Override
      public Void send() throws BoxException {
        FolderFiles.delete(find(id));
        return null;
      }
    };
  }
}
