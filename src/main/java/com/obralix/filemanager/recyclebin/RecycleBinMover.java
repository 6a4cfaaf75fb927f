/*
 * Moves files into a hidden bin folder on the primary storage and back again, recording where each
 * one came from. Each recycled item gets its own folder named by its deletion time. That name is
 * also its key in the Paper book, so listing, moving in and restoring all meet on the same name.
 * Batches run one at a time on AsyncTask's serial executor and end on the UI thread with a toast
 * and a list refresh broadcast.
 */
package com.obralix.filemanager.recyclebin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;

/**
 * The recycle bin, in the folder .recyclebin_app_2 of the primary storage: each recycled file lies
 * alone in .files/&lt;deletion time&gt;/, each folder in .dirs/&lt;deletion time&gt;/, and its original
 * path is kept in a Paper book under that time. Moving in and restoring run off the UI thread and
 * end with a toast and the broadcast REFRESH_DATA_FRAGMENT.
 */
public class RecycleBinMover {
  private static final String BOOK = "recycle_bin";

  private final Context context;
  private final FileOperations fileOperations = new FileOperations();

  public RecycleBinMover(Context context) {
    this.context = context;
  }

  private static File binFolder() {
    return new File(Environment.getExternalStorageDirectory(), ".recyclebin_app_2");
  }

  public static boolean isInRecycleBin(String path) {
    // The trailing slash stops the bin folder itself, and siblings whose names merely start the
    // same (such as .recyclebin_app_2x), from matching.
    return path.startsWith(binFolder().getAbsolutePath() + "/");
  }

  /**
   * The recycled items: path is where the item lies in the bin, with its original path and
   * deletion time.
   */
  public List<FileInfo> getRecycledFiles() {
    List<FileInfo> files = new ArrayList<>();
    for (String kind : new String[]{".files", ".dirs"}) {
      File[] entries = new File(binFolder(), kind).listFiles();
      // listFiles returns null when the kind folder is missing, which yields no items rather than
      // an error.
      for (int i = 0; entries != null && i < entries.length; i++) {
        File[] items = entries[i].listFiles();
        // Only the first child of an entry is read; entries left empty are skipped.
        if (items != null && items.length > 0) {
          FileInfo file = new FileInfo(items[0].getAbsolutePath(), items[0].getName());
          file.isDirectory = items[0].isDirectory();
          file.sizeFile = FileOperations.getPathSize(file.getPath());
          file.modifyTime = items[0].lastModified();
          // An entry without a record reads as an empty origin, which restore later refuses.
          file.pathOrigin = Paper.book(BOOK).read(entries[i].getName(), "");
          // The entry name must be numeric; any other folder name here throws
          // NumberFormatException.
          file.deleteTime = Long.parseLong(entries[i].getName());
          files.add(file);
        }
      }
    }
    return files;
  }

  public void moveToRecycleBin(List<FileInfo> files) {
    runInBackground(files, false);
  }

  public void restoreFromRecycleBin(List<FileInfo> files) {
    runInBackground(files, true);
  }

  @SuppressLint("StaticFieldLeak")
  private void runInBackground(List<FileInfo> files, final boolean restore) {
    // The list is copied so later changes by the caller don't reach the background loop.
    final List<FileInfo> items = new ArrayList<>(files);
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        boolean success = true;
        for (FileInfo item : items) {
          File file = new File(item.getPath());
          // The compound assignment evaluates every item, so one failure marks the batch failed
          // while the rest are still tried.
          success &= restore ? restore(file) : recycle(file);
        }
        return success;
      }

      @Override
      protected void onPostExecute(Boolean success) {
        int message = restore ? (success ? R.string.message_restore_success : R.string.message_restore_failed)
            : (success ? R.string.txt_delete_success : R.string.message_delete_failed);
        ToastUtils.show(context, context.getString(message));
        context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
      }
    }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
  }

  private boolean recycle(File source) {
    long time = System.currentTimeMillis();
    // Two items recycled in the same millisecond t get t and t+1, so each entry name, and thus
    // each book key, stays unique across both kinds.
    while (new File(binFolder(), ".files/" + time).exists() || new File(binFolder(), ".dirs/" + time).exists()) {
      time++;
    }
    File entry = new File(binFolder(), (source.isDirectory() ? ".dirs/" : ".files/") + time);
    // Fails before touching anything when the source is gone or the entry folder can't be created.
    if (!source.exists() || !entry.mkdirs()) {
      return false;
    }
    // A rename only works within one volume, so the move through FileOperations is the fallback.
    boolean moved = source.renameTo(new File(entry, source.getName()))
        || fileOperations.moveFile(context, source, entry.getPath()).isSuccess();
    if (moved) {
      Paper.book(BOOK).write(entry.getName(), source.getAbsolutePath());
    } else {
      // On failure the new entry is removed so that no empty entry is left in the bin.
      FileOperations.deleteRecursively(entry);
    }
    return moved;
  }

  /**
   * Puts the item back at its original path, unless something else took that path meanwhile.
   */
  private boolean restore(File item) {
    // item is the file inside its entry, so the parent folder's name is the book key.
    File entry = item.getParentFile();
    String origin = Paper.book(BOOK).read(entry.getName(), "");
    File target = new File(origin);
    if (origin.isEmpty() || target.exists() || !(target.getParentFile().exists() || target.getParentFile().mkdirs())) {
      return false;
    }
    boolean moved = item.renameTo(target) || fileOperations.moveFile(context, item, target.getParent()).isSuccess();
    if (moved) {
      // Once the item is out, the emptied entry folder and its record are removed.
      entry.delete();
      Paper.book(BOOK).delete(entry.getName());
    }
    return moved;
  }
}
