/*
 * Persists each key's list in a named Paper book, URL-encoding keys first.
 */
package com.obralix.filemanager.e.cache;

import com.utils.AppLogger;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PaperCache<T> implements Cache<T> {
  /**
   * Package-visible so BoxCache reaches the same book.
   */
  String bookName;

  public PaperCache(String bookName) {
    this.bookName = bookName;
  }

  @Override
  public void put(String key, List<T> value) {
    if (value != null) {
      Paper.book(bookName).write(encodeKey(key), value);
    }
  }

  @Override
  public List<T> get(String key) {
    List<T> listObject = Paper.book(bookName).read(encodeKey(key));
    // A missing key returns a new empty list rather than null.
    if (listObject == null) {
      return new ArrayList<>();
    } else {
      return listObject;
    }
  }

  @Override
  public void remove(String key) {
    Paper.book(bookName).delete(encodeKey(key));
  }

  @Override
  public boolean contains(String key) {
    return Paper.book(bookName).contains(encodeKey(key));
  }

  @Override
  public void clear() {
    AppLogger.logInfo("Clear cache : " + bookName);
    // destroy removes every key in this book, not just one.
    Paper.book(bookName).destroy();
  }

  /**
   * URL-encodes the key as UTF-8, e.g. "/sdcard/My Files" becomes "%2Fsdcard%2FMy+Files", so path
   * keys carry no slashes or spaces; if encoding throws, the raw key is used.
   */
  public String encodeKey(String key) {
    try {
      key = URLEncoder.encode(key, "utf-8");
    } catch (UnsupportedEncodingException ignored) {
    }
    return key;
  }
}
