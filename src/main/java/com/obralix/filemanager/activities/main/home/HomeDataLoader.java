/*
 * Works out Home's figures on a pool thread: the file count of each category, the recent files
 * grouped by day and the files at the internal storage root. Each count goes to the listener on
 * the main thread as it is ready, and onDataChanged follows once the load ends. reload() cancels
 * any earlier load before it starts a new one, and release() only cancels. The lists are built in
 * locals and put into the fields in one block under the instance lock, which the synchronized
 * getters also take, so a reader sees either the whole old set or the whole new one.
 */
package com.obralix.filemanager.activities.main.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.obralix.filemanager.activities.filelist.FileLoader;
import com.obralix.filemanager.activities.main.CategoryScanner;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.main.RecentFileListener;
import com.obralix.filemanager.activities.main.apps.AppScanner;
import com.obralix.filemanager.activities.main.audio.AudioScanner;
import com.obralix.filemanager.activities.main.document.DocumentScanner;
import com.obralix.filemanager.activities.main.image.ImageScanner;
import com.obralix.filemanager.activities.main.video.VideoScanner;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.recyclebin.RecycleBinMover;
import com.obralix.filemanager.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Loads Home's figures in the background and reports each on the main thread as it is ready:
 * the file count of each category, the recent files grouped by day ("file_recent") and the files
 * at the storage root ("folder").
 */
public class HomeDataLoader {

  /**
   * One figure for one type.
   */
  public static class CountResult {
    /**
     * A type tag set in doInBackground, such as "image", "favorite" or "folder".
     */
    public final String type;
    /**
     * The size of the list found for that type.
     */
    public final int count;

    CountResult(String type, int count) {
      this.type = type;
      this.count = count;
    }
  }

  /**
   * The application context rather than the activity, so the running task holds no reference to
   * the activity.
   */
  private final Context context;
  /**
   * May be null, and every callback checks it on the main thread, so it can be set or cleared
   * between updates.
   */
  private RecentFileListener listener;
  private AsyncTask<Void, CountResult, Void> task;
  /**
   * These start empty, so the getters never return null before the first load ends; a load
   * replaces each list and never changes it in place.
   */
  private List<FileInfo> recentFiles = new ArrayList<>();
  private List<FileInfo> currentFiles = new ArrayList<>();
  private List<String> groupKeys = new ArrayList<>();
  private HashMap<String, List<FileInfo>> groupMap = new HashMap<>();

  public HomeDataLoader(MainActivity activity) {
    context = activity.getApplicationContext();
  }

  public void setListener(RecentFileListener listener) {
    this.listener = listener;
  }

  @SuppressLint("StaticFieldLeak")
  public void reload() {
    // Cancels the load still in flight, so only the newest load reports its counts.
    release();
    task = new AsyncTask<Void, CountResult, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        // All arguments are evaluated before the call, so the five scans all run first and their
        // five counts then reach the listener together, in this order.
        publishProgress(count("image", new ImageScanner(context)), count("audio", new AudioScanner(context)),
            count("video", new VideoScanner(context)), count("document", new DocumentScanner(context)),
            count("app", new AppScanner(context)));
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        publishProgress(new CountResult("file_download", FileLoader.listFolder(downloads).size()),
            new CountResult("compress", FileLoader.listAll(context, "compress").size()),
            new CountResult("favorite", BaseApplication.getInstance().getController().getBookmarks().size()),
            new CountResult("recycler_bin", new RecycleBinMover(context).getRecycledFiles().size()));
        // Days are grouped in the order the recent list first meets them: files from days A, B, A
        // give keys [A, B], with A holding two files.
        List<FileInfo> recent = FileLoader.listAll(context, "file_recent");
        List<String> keys = new ArrayList<>();
        HashMap<String, List<FileInfo>> map = new HashMap<>();
        // Day keys are built with Locale.US, so the key text does not change with the device
        // language.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (FileInfo file : recent) {
          String key = dayFormat.format(new Date(file.modifyTime));
          if (!map.containsKey(key)) {
            keys.add(key);
            map.put(key, new ArrayList<FileInfo>());
          }
          map.get(key).add(file);
        }
        List<FileInfo> rootFiles = FileLoader.listFolder(AppUtils.getInternalStoragePath());
        // Uses the same monitor as the synchronized getters, so the four fields change together as
        // one set.
        synchronized (HomeDataLoader.this) {
          recentFiles = recent;
          groupKeys = keys;
          groupMap = map;
          currentFiles = rootFiles;
        }
        // Sent only after the lists are swapped in, so a listener that reads the getters on this
        // update already gets the new lists.
        publishProgress(new CountResult("file_recent", recent.size()), new CountResult("folder", rootFiles.size()));
        return null;
      }

      @Override
      protected void onProgressUpdate(CountResult... results) {
        for (CountResult result : results) {
          if (listener != null) {
            listener.onCountUpdated(result);
          }
        }
      }

      @Override
      protected void onPostExecute(Void result) {
        // Never reached for a cancelled load, so a load ended by release() sends no onDataChanged.
        if (listener != null) {
          listener.onDataChanged();
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * scan() has to run before getFiles(), because the count is the size of the list that the scan
   * fills.
   */
  private static CountResult count(String type, CategoryScanner scanner) {
    scanner.scan();
    return new CountResult(type, scanner.getFiles().size());
  }

  /**
   * Stops a load still running; its results are not reported.
   */
  public void release() {
    if (task != null) {
      // Passing false lets a background run already under way go on without interruption; only its
      // callbacks are cut off.
      task.cancel(false);
    }
  }

  public synchronized List<FileInfo> getRecentFiles() {
    return recentFiles;
  }

  public synchronized List<FileInfo> getCurrentFiles() {
    return currentFiles;
  }

  public synchronized List<String> getGroupKeys() {
    return groupKeys;
  }

  public synchronized HashMap<String, List<FileInfo>> getGroupMap() {
    return groupMap;
  }
}
