/*
 * Static helpers used across the app. Storage paths and sizes come from File and FileOperations,
 * and file categories come from the extension lists in FileExtensions. Opening and sharing go
 * through FileProvider content Uris and intents. The static state is the chart drawable table and
 * a single progress dialog, which showProgressDialog replaces and dismissProgressDialog clears.
 */
package com.obralix.filemanager.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.easy.filemanager.fileexplorer.R;
import com.google.gson.Gson;
import com.obralix.filemanager.controller.fileoperation.FileExtensions;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.e.cache.FileClipboard;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.recyclebin.RecycleBinMover;
import com.obralix.filemanager.viewer.image.ImageViewerActivity;
import com.obralix.filemanager.viewer.texteditor.TextEditorActivity;
import com.utility.files.Utils;
import com.utils.AppPreferences;
import com.utils.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's shared helpers: network, storage volumes and sizes, file types, dates, opening and
 * sharing files, and the one progress dialog.
 */
public class AppUtils {
  /**
   * Five levels indexed by getChartDrawable, one for each 20 % of usage.
   */
  private static final int[] CHARTS = {R.drawable.chart_level_0, R.drawable.chart_level_1,
      R.drawable.chart_level_2, R.drawable.chart_level_3, R.drawable.chart_level_4};
  /**
   * Only one progress dialog exists at a time, and it keeps the context it was shown in until it
   * is dismissed.
   */
  private static ProgressDialog progressDialog;

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    // With no active network the result is null, which counts as offline.
    return info != null && info.isConnected();
  }

  // Storage

  public static String getInternalStoragePath() {
    // The primary shared storage root, the same folder the recycle bin folder lives in.
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  /**
   * The SD card root, or null when no card is mounted.
   */
  public static String getSdCardPath(Context context) {
    String path = FileOperations.getExternalSdCardPath(context);
    // FileOperations reports no card as an empty string, which becomes null here so callers test
    // for null.
    return path.isEmpty() ? null : path;
  }

  public static boolean isSdCardMounted(Context context) {
    return getSdCardPath(context) != null;
  }

  /**
   * True when the picked document tree is the root of the SD card, e.g. "…/tree/1234-5678%3A".
   */
  public static boolean isSdCardRoot(Context context, Uri treeUri) {
    String sdCardPath = getSdCardPath(context);
    // A volume's root document id is its folder name plus a colon, so the last segment of the card
    // path plus ":" is compared.
    return sdCardPath != null
        && DocumentsContract.getTreeDocumentId(treeUri).equals(new File(sdCardPath).getName() + ":");
  }

  /**
   * A folder whose content can't be listed, so nothing below it can be watched.
   */
  public static boolean isRestrictedFolder(File folder) {
    // listFiles also returns null for a path that is not a folder or can't be read, which counts
    // as restricted too.
    return folder.listFiles() == null;
  }

  public static boolean isRecycleBinEnabled(String path) {
    // Answers whether path lies inside the recycle bin folder.
    return RecycleBinMover.isInRecycleBin(path);
  }

  /**
   * The visible subfolders of path, sorted by name.
   */
  public static List<FileInfo> listFolders(Context context, String path) {
    List<FileInfo> folders = new ArrayList<>();
    File[] children = new File(path).listFiles();
    // An unreadable or missing path gives an empty list.
    if (children != null) {
      for (File child : children) {
        if (FileOperations.isVisibleFolder(child)) {
          FileInfo folder = new FileInfo(child.getPath(), child.getName());
          folder.isDirectory = true;
          folders.add(folder);
        }
      }
    }
    // The sort ignores case, so "b" comes before "C".
    Collections.sort(folders, new Comparator<FileInfo>() {
      @Override public int compare(FileInfo a, FileInfo b) {
        return a.getName().compareToIgnoreCase(b.getName());
      }
    });
    return folders;
  }

  /**
   * The local folder that holds the files of one cloud ("DROPBOX", "BOX", ...).
   */
  public static String getCloudFolderPath(Context context, String cloudType) {
    File folder = new File(StorageUtils.getCloudCacheDir(context), cloudType);
    // Created on demand, so callers get an existing folder whenever creation succeeds.
    folder.mkdirs();
    return folder.getPath();
  }

  /**
   * The local copy of a cloud file, one folder per remote id so the name stays as it is.
   */
  public static String getCloudFilePath(Context context, String cloudType, String id, String name) {
    // Each remote id gets its own folder, so two cloud files with the same name don't overwrite
    // each other.
    File folder = new File(getCloudFolderPath(context, cloudType), id);
    folder.mkdirs();
    return new File(folder, name).getPath();
  }

  // Sizes

  public static long getTotalBytes(String path) {
    // Both sizes are those of the whole volume that holds path, not of the folder itself.
    return new File(path).getTotalSpace();
  }

  public static long getFreeBytes(String path) {
    // Usable space counts only the bytes this app may still write, which can be less than the free
    // space.
    return new File(path).getUsableSpace();
  }

  /**
   * Bytes in GB, rounded to two decimals (the analyzer prints the total as it is).
   */
  public static double toGigabytes(double bytes) {
    // For example, 1,610,612,736 bytes divided by 2^30 is 1.5; times 100 is 150, and rounding then
    // dividing back gives 1.5.
    return Math.round(bytes / (1024 * 1024 * 1024) * 100) / 100.0;
  }

  public static double usedPercent(double total, double free) {
    // A total of 0 gives NaN, which getChartDrawable maps to the lowest level.
    return (total - free) / total * 100;
  }

  public static String formatSize(long size) {
    if (size <= 0) {
      return "0 B";
    }
    String[] units = {"B", "KB", "MB", "GB", "TB"};
    // The unit is the largest power of 1024 not above size, capped at TB. For example, 1536 gives
    // a log ratio of 1.06, so unit 1 and "1.5 KB"; 2^50 bytes gives 5, capped to 4, so "1,024 TB".
    int unit = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
    return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, unit)) + " " + units[unit];
  }

  /**
   * A usage chart in five steps of 20 %.
   */
  public static int getChartDrawable(double percent) {
    // Percent is split into steps of 20 and clamped, e.g. 45 gives level 2, 100 gives 5 clamped to
    // 4, and negatives give 0.
    return CHARTS[Math.max(0, Math.min(CHARTS.length - 1, (int) (percent / 20)))];
  }

  /**
   * The bytes of the files of one category ("image", "video", ...) right inside path; "folder"
   * counts every file.
   */
  public static long getDirectorySize(Context context, String path, String type) {
    long size = 0;
    File[] children = new File(path).listFiles();
    if (children != null) {
      for (File child : children) {
        // Only direct children count, not files in subfolders, and hidden or unreadable files are
        // left out.
        if (child.isFile() && !child.isHidden() && child.canRead()
            && ("folder".equals(type) || type.equals(getCategory(child.getPath())))) {
          size += child.length();
        }
      }
    }
    return size;
  }

  // File types

  public static boolean isImage(String path) {
    return hasExtension(path, FileExtensions.imageExtensions);
  }

  public static boolean isVideo(String path) {
    return hasExtension(path, FileExtensions.videoExtensions);
  }

  public static boolean isAudio(String path) {
    return hasExtension(path, FileExtensions.audioExtensions);
  }

  public static boolean isDocument(String path) {
    return hasExtension(path, FileExtensions.documentExtensions);
  }

  public static boolean isArchive(String path) {
    return hasExtension(path, FileExtensions.compressExtensions);
  }

  public static boolean isApk(String path) {
    return path.toLowerCase(Locale.US).endsWith(".apk");
  }

  private static boolean hasExtension(String path, String[] extensions) {
    // The path is lower-cased before matching, so list entries only match if they are lower case
    // themselves.
    String name = path.toLowerCase(Locale.US);
    for (String extension : extensions) {
      if (name.endsWith(extension)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The category of a file as the lists name it, or null.
   */
  private static String getCategory(String path) {
    // The first matching list wins in this order, so a path that matches two lists takes the
    // earlier category.
    return isImage(path) ? "image" : isVideo(path) ? "video" : isAudio(path) ? "audio"
        : isDocument(path) ? "document" : isArchive(path) ? "compress" : isApk(path) ? "app" : null;
  }

  /**
   * "folder" for a folder, else the file's category ("file" when it has none).
   */
  public static String getFileInfoType(String path, String storageRoot) {
    String category = getCategory(path);
    // A folder is always "folder", even when its name ends with an archive extension.
    return new File(path).isDirectory() ? "folder" : category == null ? "file" : category;
  }

  public static String getFileTypeLabel(FileInfo fileInfo, Context context) {
    if (new File(fileInfo.getPath()).isDirectory()) {
      return context.getString(R.string.txt_type_folder);
    }
    String extension = FileNameUtils.getExtension(fileInfo.getPath());
    // Adds the upper-cased extension in parentheses when the file has one.
    return context.getString(R.string.txt_type_file)
        + (extension == null ? "" : " (" + extension.toUpperCase(Locale.US) + ")");
  }

  /**
   * Size and date of a file, e.g. "1.5 MB - 12/03/2019 10:15".
   */
  public static String getFileDescription(String path) {
    // A missing file has length 0 and a last-modified time of 0, giving "0 B" and the epoch date.
    return formatSize(new File(path).length()) + " - " + formatDate(path, "dd/MM/yyyy HH:mm");
  }

  /**
   * Archives downloaded from a cloud are shown in their folder, where they can be extracted.
   */
  public static boolean shouldOpenInMain(String fileName) {
    return isArchive(fileName);
  }

  // Dates

  public static String getDateFormat(Context context) {
    // Follows the device's 12- or 24-hour setting.
    return DateFormat.is24HourFormat(context) ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy hh:mm a";
  }

  public static String formatDate(String path, String pattern) {
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(new File(path).lastModified()));
  }

  public static String formatDateTime(Context context, long millis) {
    return new SimpleDateFormat(getDateFormat(context), Locale.getDefault()).format(new Date(millis));
  }

  // Open, share

  /**
   * Opens the file at index of files. An image opens in the image viewer, which pages through
   * the list's images; any other file opens as openFile(File, Context, boolean) does.
   */
  public static void openFile(Context context, String type, List<FileInfo> files, int index, boolean chooser) {
    FileInfo file = files.get(index);
    // Only images go to the viewer; any other file takes the single-file path.
    if (!isImage(file.getPath())) {
      openFile(new File(file.getPath()), context, chooser);
      return;
    }
    // The viewer gets only the images, so the position is recomputed, e.g. files [a.txt, b.jpg,
    // c.jpg] at index 2 give images [b.jpg, c.jpg] and position 1.
    List<FileInfo> images = new ArrayList<>();
    for (FileInfo info : files) {
      if (isImage(info.getPath())) {
        images.add(info);
      }
    }
    // The list is handed over through FileClipboard under type rather than in the intent.
    FileClipboard.set(type, images);
    // Marks the app unlocked before another of its screens opens.
    AppPreferences.put(context, "KEY_APP_IS_UNLOCKED", true);
    context.startActivity(new Intent(context, ImageViewerActivity.class).putExtra("position", images.indexOf(file)));
  }

  /**
   * With chooser, or when no app opens the type, the user picks the app. Otherwise a plain-text
   * file opens in the text editor and any other file in its default app.
   */
  public static void openFile(File file, Context context, boolean chooser) {
    // The text editor is skipped when a chooser was asked for.
    if (!chooser && Utils.isEditFile(file.getName())) {
      AppPreferences.put(context, "KEY_APP_IS_UNLOCKED", true);
      context.startActivity(new Intent(context, TextEditorActivity.class)
          .setAction("ACTION_EDIT_LOCAL_FILE").putExtra("PATH_TEXT", file.getPath()));
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setDataAndType(getUri(file.getPath(), context), getMimeType(file.getPath()))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // When no app handles the type, the chooser is shown instead of starting an intent that
    // nothing can handle.
    boolean pick = chooser || intent.resolveActivity(context.getPackageManager()) == null;
    context.startActivity(pick ? Intent.createChooser(intent, file.getName()) : intent);
  }

  public static void shareFiles(Context context, ArrayList<String> paths) {
    ArrayList<Uri> uris = new ArrayList<>();
    for (String path : paths) {
      uris.add(getUri(path, context));
    }
    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    context.startActivity(Intent.createChooser(intent, null));
  }

  /**
   * The content Uri that other apps may read, or null for a path the provider does not serve.
   */
  public static Uri getUri(String path, Context context) {
    try {
      // The authority is the package name plus ".provider". getUriForFile throws
      // IllegalArgumentException for a file outside the provider's configured paths, and that
      // becomes null here.
      return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private static String getMimeType(String path) {
    String extension = FileNameUtils.getExtension(path);
    String type = extension == null ? null
        : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    return type == null ? "*/*" : type;
  }

  /**
   * Scales the bitmap so that it covers height x width, keeping its proportions.
   */
  public static Bitmap resizeBitmap(Bitmap bitmap, int height, int width) {
    // The larger of the two ratios is used so that both sides reach at least the target, e.g. a
    // 400x200 bitmap into width 300 and height 300 has ratios 0.75 and 1.5, so it becomes 600x300.
    float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
    return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
        Math.round(bitmap.getHeight() * scale), true);
  }

  public static <T> T fromJson(String json, Class<T> type) {
    // A new Gson is created for every call.
    return new Gson().fromJson(json, type);
  }

  // UI

  public static void showConfirmDialog(Context context, String message, String positive,
                                       DialogInterface.OnClickListener listener) {
    // Cancel only closes the dialog; the listener runs only for the positive button.
    new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positive, listener)
        .setNegativeButton(R.string.cancel, null).show();
  }

  /**
   * Shows the one shared, non-cancelable progress dialog, replacing one still shown.
   */
  public static void showProgressDialog(Context context, String message) {
    // Any dialog still shown is closed first, so none is left behind.
    dismissProgressDialog();
    progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(message);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  public static void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // Cleared either way, so a later call never touches the dialog of a finished screen.
    progressDialog = null;
  }

  /**
   * Sets the up arrow and rebuilds the options menu for the screen's new state.
   */
  public static void refreshActionBar(Activity activity, boolean showHomeAsUp) {
    ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    activity.invalidateOptionsMenu();
  }

  /**
   * Shows the keyboard for the focused view while editing, and hides it after.
   */
  public static void setEditing(Activity activity, boolean editing) {
    // Showing the keyboard needs a focused view, while hiding goes through the window's root view
    // whatever has focus.
    if (editing) {
      ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
          .showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    } else {
      ToastUtils.hideKeyboard(activity, activity.getWindow().getDecorView());
    }
  }
}
