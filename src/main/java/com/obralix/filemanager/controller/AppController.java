/*
 * Bookmarks are loaded from the Paper book once into an in-memory list, and every change writes
 * the whole list back. All bookmark methods are synchronized on the instance, so the cached list
 * and the book stay in step. Add, remove and lookups identify a bookmark by path, while
 * updateFileInfo matches by idFileMark. App names live in a separate book keyed by package name
 * and are read and written directly, without caching.
 */
package com.obralix.filemanager.controller;

import android.content.Context;

import com.obralix.filemanager.models.actionfile.FileInfo;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store, kept in Paper books: the bookmarks (favorites), each with its file-mark id, and
 * the names of installed apps, which the uninstall clean-up needs after an app is gone. Paper is
 * read lazily, so the store can be built before Paper.init runs.
 */
public class AppController {
  private static final String BOOK_BOOKMARKS = "bookmarks";
  private static final String KEY_BOOKMARKS = "files";
  private static final String BOOK_APPS = "apps";

  /**
   * Null until the first getBookmarks call and again after release; every method that touches it
   * calls getBookmarks first.
   */
  private List<FileInfo> bookmarks;

  public AppController(Context context) {
  }

  /**
   * The bookmarks in the order they were added.
   */
  public synchronized List<FileInfo> getBookmarks() {
    if (bookmarks == null) {
      List<FileInfo> stored = Paper.book(BOOK_BOOKMARKS).read(KEY_BOOKMARKS);
      bookmarks = stored == null ? new ArrayList<FileInfo>() : stored;
    }
    // Returns a copy, so callers cannot change the cache; only the methods of this class modify
    // bookmarks directly.
    return new ArrayList<>(bookmarks);
  }

  /**
   * Adds the file once; it gets a new file-mark id.
   */
  public synchronized void addBookmark(FileInfo fileInfo) {
    if (isBookmarked(fileInfo.getPath())) {
      return;
    }
    // The next id is one past the highest present and at least 1. Existing ids 1 and 4 give 5, and
    // an empty list gives 1. If the highest bookmark is removed, its id is handed out again.
    long nextId = 1;
    for (FileInfo bookmark : getBookmarks()) {
      nextId = Math.max(nextId, bookmark.idFileMark + 1);
    }
    fileInfo.idFileMark = nextId;
    // bookmarks is non-null here because isBookmarked already loaded it through getBookmarks. The
    // caller's FileInfo object itself is stored and has its idFileMark changed.
    bookmarks.add(fileInfo);
    save();
  }

  public synchronized void addBookmarks(List<FileInfo> files) {
    for (FileInfo fileInfo : files) {
      addBookmark(fileInfo);
    }
  }

  public synchronized void remove(List<FileInfo> files) {
    // Called only to make sure the cache is loaded before it is edited.
    getBookmarks();
    for (FileInfo fileInfo : files) {
      // Walks backwards so a removal at i does not shift entries that are still to be checked;
      // every entry with a matching path is removed.
      for (int i = bookmarks.size() - 1; i >= 0; i--) {
        if (bookmarks.get(i).getPath().equals(fileInfo.getPath())) {
          bookmarks.remove(i);
        }
      }
    }
    save();
  }

  public synchronized boolean isBookmarked(String path) {
    return getFileMarkId(path) != -1L;
  }

  /**
   * The file-mark id of the bookmark on that path, or -1 when there is none.
   */
  public synchronized long getFileMarkId(String path) {
    for (FileInfo bookmark : getBookmarks()) {
      if (bookmark.getPath().equals(path)) {
        return bookmark.idFileMark;
      }
    }
    return -1L;
  }

  /**
   * Replaces the bookmark that has the same file-mark id, e.g. after its file was renamed.
   */
  public synchronized void updateFileInfo(FileInfo fileInfo) {
    getBookmarks();
    for (int i = 0; i < bookmarks.size(); i++) {
      // Every entry with that id is replaced. If none matches, the list is saved unchanged.
      if (bookmarks.get(i).idFileMark == fileInfo.idFileMark) {
        bookmarks.set(i, fileInfo);
      }
    }
    save();
  }

  public void saveAppInfo(String packageName, String appName) {
    if (packageName != null && appName != null) {
      Paper.book(BOOK_APPS).write(packageName, appName);
    }
  }

  /**
   * The name stored for a package, or null.
   */
  public String getAppName(String packageName) {
    return Paper.book(BOOK_APPS).read(packageName);
  }

  /**
   * Drops what is held in memory; the next call reads the books again.
   */
  public synchronized void release() {
    bookmarks = null;
  }

  private void save() {
    // Writes a new ArrayList, so the stored object is not the same instance as the cache.
    Paper.book(BOOK_BOOKMARKS).write(KEY_BOOKMARKS, new ArrayList<>(bookmarks));
  }
}
