/*
 * Takes a list's files, roots and folder from start(), matches file names against a lower-cased
 * query on a pool thread, and shows the matches in a FileAdapter. Each new query cancels the
 * search still running. The rows use the file list's popup and FileOperationDialogs for actions;
 * the selection and paste hooks do nothing here. A "REFRESH_DATA_FRAGMENT" broadcast and a restore
 * from the recycle bin both run the current query again, so the results follow changes to the
 * files.
 */
package com.obralix.filemanager.activities.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.activities.filelist.FileLoader;
import com.obralix.filemanager.activities.main.FileActionListener;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.adapter.FileAdapter;
import com.obralix.filemanager.controller.FileContextMenu;
import com.obralix.filemanager.controller.FileOperationDialogs;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.filemanager.listener.FileClickListener;
import com.obralix.filemanager.filemanager.listener.PositionListener;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.recyclebin.RecycleBinMover;
import com.obralix.filemanager.sendanywhere.SendAnyWhereService;
import com.obralix.filemanager.sendanywhere.SendAnywhereHelper;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.FileShortcutHelper;
import com.obralix.filemanager.utils.StorageUtils;
import com.utils.AppPreferences;
import com.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Finds files by name in a list's files and below its folders (from Home: all storage), and acts
 * on the matches with the file list's popup and dialogs.
 */
public class SearchActivity extends BaseActivity implements FileActionListener, PositionListener, FileClickListener {
  private static final List<String> CATEGORIES = Arrays.asList("image", "video", "audio", "document", "compress", "app");
  /**
   * Hands the lists from start() to the new activity without intent extras; onCreate reads
   * whatever the last start() call stored.
   */
  private static List<FileInfo> pendingSource;
  private static List<FileInfo> pendingRoots;

  private String folderPath;
  private String type;
  /**
   * When false, only the names of the given files are matched, and no folder is walked.
   */
  private boolean deep;
  private List<FileInfo> source;
  private List<FileInfo> roots;
  /**
   * Starts empty, so a refresh broadcast received before any search only clears the list.
   */
  private String query = "";
  private EditText searchText;
  private View progressBar;
  private TextView emptyText;
  private FileAdapter adapter;
  private FileContextMenu contextMenu;
  private FileOperationDialogs dialogs;
  private final SendAnywhereHelper sendAnywhereHelper = new SendAnywhereHelper(this, null);
  private AsyncTask<String, Void, List<FileInfo>> task;

  private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      search(query);
    }
  };

  /**
   * Opens the search over files (a list's files; folders among them are searched through) and
   * below the folders of roots and folderPath, the folders only when deep. A category type
   * ("image", ...) finds only files of that category.
   */
  public static void start(Activity activity, String folderPath, String type, List<FileInfo> files,
                           List<FileInfo> roots, boolean deep) {
    // Copied, so later changes to the caller's lists do not affect a search that is already open.
    pendingSource = new ArrayList<>(files);
    pendingRoots = new ArrayList<>(roots);
    AppPreferences.put(activity, "KEY_APP_IS_UNLOCKED", true);
    activity.startActivity(new Intent(activity, SearchActivity.class).putExtra("folder_path", folderPath)
        .putExtra("type", type).putExtra("deep", deep));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    folderPath = getIntent().getStringExtra("folder_path");
    type = getIntent().getStringExtra("type");
    // Defaults to true when the extra is missing, so such a search walks folders.
    deep = getIntent().getBooleanExtra("deep", true);
    source = pendingSource;
    roots = pendingRoots;
    setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    progressBar = findViewById(R.id.progressbar_search);
    emptyText = findViewById(R.id.tv_search_empty);
    RecyclerView list = findViewById(R.id.list_search);
    list.setLayoutManager(new LinearLayoutManager(this));
    adapter = new FileAdapter(this, new ArrayList<FileInfo>(), this, this).setType(type);
    list.setAdapter(adapter);
    contextMenu = new FileContextMenu(this, this);
    dialogs = new FileOperationDialogs(this);
    searchText = findViewById(R.id.edt_search);
    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        search(searchText.getText().toString().trim());
        ToastUtils.hideKeyboard(SearchActivity.this, searchText);
        return true;
      }
    });
    // Paired with unregisterReceiver in onDestroy, like the SendAnywhere helper below.
    registerReceiver(refreshReceiver, new IntentFilter("REFRESH_DATA_FRAGMENT"));
    sendAnywhereHelper.register();
  }

  /**
   * An empty query clears the matches and searches nothing.
   */
  @SuppressLint("StaticFieldLeak")
  private void search(String text) {
    query = text;
    if (task != null) {
      // Ends the previous search; findMatches checks the flag between folders, so a stale walk
      // stops early and delivers no result.
      task.cancel(true);
    }
    emptyText.setVisibility(View.GONE);
    // An empty query, and also one of only spaces trimmed away by the editor listener, clears the
    // list.
    if (query.isEmpty()) {
      adapter.setItems(new ArrayList<FileInfo>());
      progressBar.setVisibility(View.GONE);
      return;
    }
    progressBar.setVisibility(View.VISIBLE);
    task = new AsyncTask<String, Void, List<FileInfo>>() {
      @Override protected List<FileInfo> doInBackground(String... params) {
        // Lower-cased with the same default locale as file names in addMatch, so the match ignores
        // case.
        return findMatches(params[0].toLowerCase(Locale.getDefault()), this);
      }

      @Override protected void onPostExecute(List<FileInfo> matches) {
        progressBar.setVisibility(View.GONE);
        // Passes the type again, so the rows keep the category's look.
        adapter.setData(matches, type);
        emptyText.setVisibility(matches.isEmpty() ? View.VISIBLE : View.GONE);
      }
    };
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
  }

  /**
   * Matches the given files first, then walks depth-first from every folder among roots,
   * folderPath and the given files, using a stack. The walk stops at cancellation. Example: type
   * "image", query "cat", and a given folder Pics that holds cat.jpg: Pics itself is not a match
   * because it is a directory, it is walked because deep is set, and cat.jpg is added.
   */
  private List<FileInfo> findMatches(String text, AsyncTask<?, ?, ?> running) {
    // Keyed by path, so a file reached twice appears once, in the order it was first found.
    Map<String, FileInfo> matches = new LinkedHashMap<>();
    // Stops a folder from being pushed a second time when it is reached from more than one start.
    Set<String> visited = new HashSet<>();
    Stack<String> folders = new Stack<>();
    List<FileInfo> starts = new ArrayList<>(roots);
    if (folderPath != null) {
      // An empty name is enough, because only the path of a start is read.
      starts.add(new FileInfo(folderPath, ""));
    }
    for (FileInfo file : source) {
      // Given files can be gone since the list was built, so only existing ones can match; every
      // one still becomes a start.
      if (new File(file.getPath()).exists()) {
        addMatch(file, text, matches);
      }
      starts.add(file);
    }
    for (FileInfo start : starts) {
      // Folders are walked only with deep set, and each start path is pushed only once.
      if (deep && new File(start.getPath()).isDirectory() && visited.add(start.getPath())) {
        folders.push(start.getPath());
      }
    }
    // Cancellation is checked once per folder, so a large folder is listed in full before the walk
    // stops.
    while (!folders.isEmpty() && !running.isCancelled()) {
      for (FileInfo child : FileLoader.listFolder(folders.pop())) {
        addMatch(child, text, matches);
        // The walk goes only into folders that FileOperations.isVisibleFolder accepts, though
        // every child listed is still matched by name.
        if (FileOperations.isVisibleFolder(new File(child.getPath())) && visited.add(child.getPath())) {
          folders.push(child.getPath());
        }
      }
    }
    return new ArrayList<>(matches.values());
  }

  private void addMatch(FileInfo file, String text, Map<String, FileInfo> matches) {
    // For a category type, only files whose path maps to that category can match, never folders;
    // any other type, such as "folder" or "recycler_bin", allows every entry.
    boolean ofType = !CATEGORIES.contains(type)
        || (!file.isDirectory && type.equals(AppUtils.getFileInfoType(file.getPath(), null)));
    if (ofType && file.getName().toLowerCase(Locale.getDefault()).contains(text) && !matches.containsKey(file.getPath())) {
      matches.put(file.getPath(), file);
    }
  }

  @Override public void onPositionClick(View view, int position) {
    FileInfo file = adapter.getItem(position);
    if (view.getId() == R.id.item_more_option) {
      // The more button opens the popup for that one file only.
      contextMenu.show(view, type, Collections.singletonList(file));
    } else {
      openItem(view, file);
    }
  }

  /**
   * Rows are not selected here: a long press opens the file's popup.
   */
  @Override public void onItemLongClick(View view, int position) {
    contextMenu.show(view, type, Collections.singletonList(adapter.getItem(position)));
  }

  /**
   * A folder opens in the file list, an archive with the app the user picks, and any other file
   * as in the list.
   */
  @Override public void openItem(View view, FileInfo file) {
    if (new File(file.getPath()).isDirectory()) {
      openFolder(file.getPath());
    } else if (AppUtils.isArchive(file.getPath())) {
      openWith(file);
    } else {
      // Hands over the whole match list and this file's index, not just the file.
      AppUtils.openFile(this, type, adapter.getItems(), adapter.indexOf(file), false);
    }
  }

  private void openFolder(String path) {
    // Opens the folder in MainActivity through ACTION_OPEN_FILE, with the path as KEY_PATH_FILE.
    launchActivity(new Intent(this, MainActivity.class).setAction("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", path));
  }

  @Override public void openWith(FileInfo file) {
    AppUtils.openFile(new File(file.getPath()), this, true);
  }

  @Override public void openParentFolder(FileInfo file) {
    // Opens the folder that holds the file.
    openFolder(new File(file.getPath()).getParent());
  }

  // Items of an empty selection or of selection mode: the search shows neither.

  @Override public void startSelection() {
  }

  @Override public void toggleSelection(FileInfo file) {
  }

  @Override public void openSettings() {
  }

  @Override public void deselectAll() {
  }

  @Override public void pasteItems(List<FileInfo> items) {
  }

  @Override public void onPermissionClick(View view) {
  }

  @Override public void receiveFiles(View view, FileInfo folder) {
  }

  @Override public void deleteItems(List<FileInfo> items) {
    dialogs.showDeleteOrRecycleDialog(this, items, type);
  }

  @Override public void sendFiles(List<FileInfo> items) {
    ArrayList<String> paths = new ArrayList<>();
    for (FileInfo file : items) {
      paths.add(file.getPath());
    }
    startService(new Intent(this, SendAnyWhereService.class).setAction("send_start").putStringArrayListExtra("send_paths", paths));
  }

  @Override public void copyItems(List<FileInfo> items) {
    StorageUtils.setClipboard(this, items, null);
  }

  @Override public void copyToFolder(List<FileInfo> items) {
    dialogs.showCopyMoveDialog(this, items, false, type);
  }

  @Override public void moveToFolder(List<FileInfo> items) {
    dialogs.showCopyMoveDialog(this, items, true, type);
  }

  @Override public void extractItem(FileInfo file) {
    dialogs.showExtractConfirmDialog(this, file.getPath());
  }

  @Override public void compressItems(List<FileInfo> items) {
    // Proposes the first item's name and its parent folder for the archive, so items must not be
    // empty.
    dialogs.showZipDialog(this, items, items.get(0).getName(), new File(items.get(0).getPath()).getParent());
  }

  @Override public void renameItem(FileInfo file) {
    dialogs.showRenameDialog(this, file.getPath());
  }

  @Override public void showProperties(FileInfo file) {
    // A recycle-bin search shows the bin's properties; otherwise a category type is kept, and any
    // other type shows folder properties.
    if ("recycler_bin".equals(type)) {
      dialogs.showRecycleBinProperties(file, this);
    } else {
      dialogs.showFileProperties(file, CATEGORIES.contains(type) ? type : "folder", this);
    }
  }

  @Override public void shareItems(List<FileInfo> items) {
    ArrayList<String> paths = new ArrayList<>();
    for (FileInfo file : items) {
      paths.add(file.getPath());
    }
    AppUtils.shareFiles(this, paths);
  }

  @Override public void setAsRingtone(FileInfo file) {
    if (FileShortcutHelper.canSetRingtone(this, file.getPath())) {
      FileShortcutHelper.setRingtone(this, file.getPath(), dialogs);
    }
  }

  @SuppressLint("StaticFieldLeak")
  @Override public void setAsWallpaper(final FileInfo file) {
    progressBar.setVisibility(View.VISIBLE);
    // Sets the wallpaper off the main thread, shows the progress bar meanwhile, and reports
    // success or failure in a toast.
    new AsyncTask<Void, Void, Boolean>() {
      @Override protected Boolean doInBackground(Void... params) {
        return FileOperationDialogs.setAsWallpaper(SearchActivity.this, file);
      }

      @Override protected void onPostExecute(Boolean done) {
        progressBar.setVisibility(View.GONE);
        ToastUtils.show(SearchActivity.this, getString(done ? R.string.lbl_set_wallpaper_successfully : R.string.lbl_set_wallpaper_failed));
      }
    }.execute();
  }

  @Override public void addBookmark(FileInfo file) {
    BaseApplication.getInstance().getController().addBookmark(file);
  }

  @Override public void removeFavorites(List<FileInfo> items) {
    BaseApplication.getInstance().getController().remove(items);
    ToastUtils.show(this, getString(R.string.msg_remove_favorite_success));
  }

  @Override public void restoreFromRecycleBin(List<FileInfo> items) {
    new RecycleBinMover(this).restoreFromRecycleBin(items);
    // Runs the query again so the results show the files at their restored places.
    search(query);
  }

  @Override public boolean isSelectionMode() {
    return false;
  }

  @Override public boolean canGoUp() {
    return true;
  }

  @Override public boolean isFavorite(FileInfo file) {
    return BaseApplication.getInstance().getController().isBookmarked(file.getPath());
  }

  /**
   * With the SD card root granted, resumes the dialogs' pending action; else asks for the root.
   */
  @Override public void requestSdCardPermission() {
    // A stored tree URI means the SD card root was granted earlier, so the pending action runs
    // without asking.
    if (!AppPreferences.get(this, "TREE_URI", "").isEmpty()) {
      dialogs.performPendingAction(this);
    } else {
      ToastUtils.show(this, getString(R.string.txt_alert_choose_root_sdcard));
      AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
      // The request code must match the one checked in onActivityResult.
      startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1006);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
    if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
      Uri treeUri = data.getData();
      // Rejects any choice that is not a tree URI for the SD card root and asks again through the
      // toast; the pending action is not run.
      if (!FileOperations.isTreeUri(treeUri.toString()) || !AppUtils.isSdCardRoot(this, treeUri)) {
        ToastUtils.show(this, getString(R.string.txt_alert_choose_root_sdcard));
      } else {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        grantUriPermission(getPackageName(), treeUri, flags);
        // A persistable grant keeps access after a restart, and the stored TREE_URI lets
        // requestSdCardPermission skip the picker next time.
        getContentResolver().takePersistableUriPermission(treeUri, flags);
        AppPreferences.put(this, "TREE_URI", treeUri.toString());
        dialogs.performPendingAction(this);
      }
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onBackPressed() {
    AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
    super.onBackPressed();
  }

  @Override protected void onDestroy() {
    unregisterReceiver(refreshReceiver);
    sendAnywhereHelper.unregister();
    // Cancels a search still running, so it does not deliver results to a destroyed activity.
    if (task != null) {
      task.cancel(true);
    }
    super.onDestroy();
  }
}
