/*
 * Builds the full result for one folder or category once, in the background, then releases it to
 * the callbacks fifty rows at a time. load runs listFiles and takes the first page; loadMore
 * reuses allFiles and takes the next slice after what files already holds. listFiles picks the
 * source by type: bookmarks, the recycle bin, a category scanner, a whole-storage walk for
 * archives, recent files or large files, or a plain directory listing for any other type.
 */
package com.obralix.filemanager.activities.filelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.main.CategoryScanner;
import com.obralix.filemanager.activities.main.apps.AppScanner;
import com.obralix.filemanager.activities.main.audio.AudioScanner;
import com.obralix.filemanager.activities.main.document.DocumentScanner;
import com.obralix.filemanager.activities.main.image.ImageScanner;
import com.obralix.filemanager.activities.main.video.VideoScanner;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.recyclebin.RecycleBinMover;
import com.obralix.filemanager.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the files of one folder or category in the background and hands them to the list a page
 * at a time. Image, audio and video lists at the path "root" show the folders holding such files.
 */
public class FileLoader {
  private static final int PAGE_SIZE = 50;
  /**
   * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
   */
  private static final long RECENT_MILLIS = 7L * 24 * 60 * 60 * 1000;
  /**
   * 10 × 1024 × 1024 = 10,485,760 bytes.
   */
  private static final long LARGE_BYTES = 10L * 1024 * 1024;

  /**
   * Set by loadMore and cleared when its page arrives, so canLoadMore refuses a second request in
   * between. load() never sets it.
   */
  public boolean loading = false;
  /**
   * The rows handed out so far, always a leading slice of allFiles. It is package-private so that
   * FileBrowser.getFiles can return it.
   */
  final List<FileInfo> files = new ArrayList<>();
  /**
   * The whole result of the last listFiles. Only the first run replaces it; later pages and
   * getFilter only read it.
   */
  private List<FileInfo> allFiles = new ArrayList<>();
  private final Context context;
  private final FileInfo folder;
  private final String type;
  private final FileListCallbacks callbacks;
  private AsyncTask<Void, Void, List<FileInfo>> task;

  FileLoader(Context context, FileInfo folder, String type, FileListCallbacks callbacks) {
    this.context = context;
    this.folder = folder;
    this.type = type;
    this.callbacks = callbacks;
  }

  void load() {
    run(true);
  }

  void cancel() {
    if (task != null) {
      // Passing false lets a running listing finish, but AsyncTask then skips onPostExecute, so no
      // page is added or reported.
      task.cancel(false);
    }
  }

  /**
   * For example, with 120 files: after the first page 50 < 120 is true, and after two more pages
   * files holds 120 and this turns false.
   */
  public boolean canLoadMore() {
    return !loading && files.size() < allFiles.size();
  }

  public void loadMore() {
    loading = true;
    callbacks.showLoadingMore();
    run(false);
  }

  /**
   * "allfile" gives every file of the folder, not only the pages shown; any other text gives the
   * files whose name contains it.
   */
  public List<FileInfo> getFilter(String filter) {
    List<FileInfo> result = new ArrayList<>();
    for (FileInfo file : allFiles) {
      // The match ignores case, and an empty filter matches every name.
      if ("allfile".equals(filter) || file.getName().toLowerCase().contains(filter.toLowerCase())) {
        result.add(file);
      }
    }
    return result;
  }

  @SuppressLint("StaticFieldLeak")
  private void run(final boolean first) {
    task = new AsyncTask<Void, Void, List<FileInfo>>() {
      @Override
      protected List<FileInfo> doInBackground(Void... params) {
        // Only the first run builds allFiles. Later pages slice the same list, so changes on disk
        // appear only after a fresh load.
        if (first) {
          allFiles = listFiles();
        }
        int start = files.size();
        // Takes the slice [start, start+50) cut at the end, copied so the page is not a view of
        // allFiles. For example, with 120 files and start 100 it gives 100 to 120; when start
        // equals the size the page is empty.
        return new ArrayList<>(allFiles.subList(start, Math.min(start + PAGE_SIZE, allFiles.size())));
      }

      @Override
      protected void onPostExecute(List<FileInfo> page) {
        // Runs on the main thread, and this is the only place files grows.
        files.addAll(page);
        loading = false;
        // Later pages are appended even when they are empty. Only the first page chooses between
        // the error text and the full list.
        if (!first) {
          callbacks.appendFiles(page);
        } else if (files.isEmpty()) {
          callbacks.showError(context.getString(R.string.msg_no_files));
        } else {
          callbacks.showFiles(files);
        }
        // Called after every page, so empty-state views keep in step with files.
        callbacks.onEmptyStateChanged();
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private List<FileInfo> listFiles() {
    switch (type) {
      case "favorite":
        return BaseApplication.getInstance().getController().getBookmarks();
      case "recycler_bin":
        return new RecycleBinMover(context).getRecycledFiles();
      case "image":
        return byFolder(scan(new ImageScanner(context)));
      case "video":
        return byFolder(scan(new VideoScanner(context)));
      case "audio":
        return byFolder(scan(new AudioScanner(context)));
      case "document":
        // Documents and apps are listed flat in scan order, with no grouping by folder.
        return scan(new DocumentScanner(context));
      case "app":
        return scan(new AppScanner(context));
      case "compress":
      case "file_recent":
      case "file_large":
        List<FileInfo> found = new ArrayList<>();
        // Walks internal storage, then the SD card when one is present, into one list, which is
        // then sorted by type.
        walk(new File(AppUtils.getInternalStoragePath()), found);
        if (AppUtils.getSdCardPath(context) != null) {
          walk(new File(AppUtils.getSdCardPath(context)), found);
        }
        sort(found);
        return found;
      default:
        return listFolder(folder.getPath());
    }
  }

  /**
   * scan() must run before getFiles(), which returns the list that scan filled.
   */
  private static List<FileInfo> scan(CategoryScanner scanner) {
    scanner.scan();
    return scanner.getFiles();
  }

  /**
   * The visible content of a folder, folders first, each part by name.
   */
  public static List<FileInfo> listFolder(String path) {
    List<FileInfo> result = new ArrayList<>();
    File[] children = new File(path).listFiles();
    // listFiles() returns null for a missing or unreadable path; the loop guard then yields an
    // empty list.
    for (int i = 0; children != null && i < children.length; i++) {
      if (!children[i].isHidden()) {
        result.add(toFileInfo(children[i]));
      }
    }
    Collections.sort(result, new Comparator<FileInfo>() {
      @Override
      public int compare(FileInfo a, FileInfo b) {
        // Folders come before files, and within each group names compare ignoring case. For
        // example, folder "b", "c.txt" and "A.txt" sort as b, A.txt, c.txt.
        return a.isDirectory != b.isDirectory ? (a.isDirectory ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName());
      }
    });
    return result;
  }

  private static FileInfo toFileInfo(File file) {
    FileInfo info = new FileInfo(file.getAbsolutePath(), file.getName());
    info.isDirectory = file.isDirectory();
    info.sizeFile = file.length();
    info.modifyTime = file.lastModified();
    // childFiles counts a folder's direct entries, hidden ones included. Files and unreadable
    // folders get 0.
    String[] children = info.isDirectory ? file.list() : null;
    info.childFiles = children == null ? 0 : children.length;
    return info;
  }

  /**
   * At "root", one entry per folder holding found files, with their count; in a folder, the found
   * files that lie in it.
   */
  private List<FileInfo> byFolder(List<FileInfo> found) {
    // LinkedHashMap keeps folders in the order their first file was found, which is the scanner's
    // order.
    Map<String, FileInfo> folders = new LinkedHashMap<>();
    List<FileInfo> inFolder = new ArrayList<>();
    for (FileInfo file : found) {
      File parent = new File(file.getPath()).getParentFile();
      // Only files whose direct parent is folder's path count; files in its subfolders are left
      // out.
      if (parent.getAbsolutePath().equals(folder.getPath())) {
        inFolder.add(file);
      }
      if (!folders.containsKey(parent.getAbsolutePath())) {
        FileInfo entry = toFileInfo(parent);
        // toFileInfo counted every entry on disk, so the count is reset to count only found files,
        // for example 3 images in a folder of 10 entries gives 3. The category type is set so that
        // opening the entry stays in the same list type.
        entry.childFiles = 0;
        entry.setType(type);
        folders.put(parent.getAbsolutePath(), entry);
      }
      folders.get(parent.getAbsolutePath()).childFiles++;
    }
    return "root".equals(folder.getPath()) ? new ArrayList<>(folders.values()) : inFolder;
  }

  /**
   * Recursive, so the call depth grows with folder depth.
   */
  private void walk(File dir, List<FileInfo> found) {
    File[] children = dir.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      File file = children[i];
      // Folders accepted by FileOperations.isVisibleFolder are descended. Anything else counts
      // only if it is a visible regular file that passes matches.
      if (FileOperations.isVisibleFolder(file)) {
        walk(file, found);
      } else if (file.isFile() && !file.isHidden() && matches(file)) {
        found.add(toFileInfo(file));
      }
    }
  }

  private boolean matches(File file) {
    switch (type) {
      case "compress":
        return AppUtils.isArchive(file.getPath());
      case "file_recent":
        // Keeps files modified in the last seven days, measured against the clock at walk time.
        return file.lastModified() >= System.currentTimeMillis() - RECENT_MILLIS;
      default:
        // Reached for "file_large", the only other type that walk is used for.
        return file.length() >= LARGE_BYTES;
    }
  }

  /**
   * Recent files newest first, large files largest first, archives by name.
   */
  private void sort(List<FileInfo> found) {
    Collections.sort(found, new Comparator<FileInfo>() {
      @Override
      public int compare(FileInfo a, FileInfo b) {
        if ("file_recent".equals(type)) {
          return Long.compare(b.modifyTime, a.modifyTime);
        }
        // Both numeric orders compare b to a, which gives descending order.
        return "file_large".equals(type) ? Long.compare(b.sizeFile, a.sizeFile) : a.getName().compareToIgnoreCase(b.getName());
      }
    });
  }

  /**
   * Every file of a whole-storage list ("compress", "file_recent", "file_large"), in its order;
   * blocks, so it runs off the main thread.
   */
  public static List<FileInfo> listAll(Context context, String type) {
    // Uses a throwaway loader with no folder and no callbacks. The three whole-storage types never
    // read either, while any other type would read folder.
    return new FileLoader(context, null, type, null).listFiles();
  }
}
