/*
 * Keeps a stack of opened folders, whose top is the shown folder, and holds the single FileLoader
 * that fills the list. navigateTo is the one path used for opening, going back and refreshing. It
 * cancels the old loader, tells the callbacks to show loading and the folder name, then starts a
 * new loader with the current type. The type carries over between folders, so a folder without a
 * type inherits the section's.
 */
package com.obralix.filemanager.activities.filelist;

import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Navigation of one file list: the stack of opened folders (top = current), the list type and the
 * loader of the current folder. It outlives the list's views.
 */
public class FileBrowser {
  private final MainActivity activity;
  private final FileListCallbacks callbacks;
  private final Stack<FileInfo> pathStack = new Stack<>();
  /**
   * Stays "NONE_DEFINE" until a folder with a type is shown. FileLoader matches none of its cases
   * on this text, so it lists the folder's path directly.
   */
  private String type = "NONE_DEFINE";
  private FileLoader loader;

  public FileBrowser(MainActivity activity, FileListCallbacks callbacks) {
    this.activity = activity;
    this.callbacks = callbacks;
  }

  /**
   * The first folder of a section: a directory entry of that list type, named by a string.
   */
  public static FileInfo root(String path, int nameId, String type) {
    FileInfo folder = new FileInfo(path, BaseApplication.getAppContext().getString(nameId));
    folder.isDirectory = true;
    folder.setType(type);
    return folder;
  }

  public String getType() {
    return type;
  }

  public FileInfo getCurrentFolder() {
    return pathStack.empty() ? null : pathStack.peek();
  }

  public FileLoader getLoader() {
    return loader;
  }

  public List<FileInfo> getFiles() {
    // Returns the loader's own list rather than a copy, so the result grows as more pages load.
    return loader == null ? new ArrayList<FileInfo>() : loader.files;
  }

  public Stack<FileInfo> getPathStack() {
    return pathStack;
  }

  /**
   * Shows folder (pushed on the stack when push is true); its type, when set, becomes the list's.
   */
  public void navigateTo(FileInfo folder, boolean push) {
    if (push) {
      pathStack.push(folder);
    }
    if (folder.getType() != null) {
      type = folder.getType();
    }
    if (loader != null) {
      // Once cancelled, AsyncTask skips onPostExecute, so an old folder's page can never land
      // after the new folder is shown.
      loader.cancel();
    }
    callbacks.showLoading();
    callbacks.showFolder(folder.getName());
    loader = new FileLoader(activity, folder, type, callbacks);
    loader.load();
  }

  /**
   * Returns to the folder below the top of the stack; false when the top is the first folder.
   */
  public boolean goBack() {
    // With only the first folder on the stack, the method returns false so the caller handles
    // back. For example, from [root, A], A is popped and root is loaded again.
    if (pathStack.size() < 2) {
      return false;
    }
    pathStack.pop();
    navigateTo(pathStack.peek(), false);
    return true;
  }

  public void refresh() {
    if (!pathStack.empty()) {
      // Starts a new loader for the top folder from page one, without pushing anything.
      navigateTo(pathStack.peek(), false);
    }
  }
}
