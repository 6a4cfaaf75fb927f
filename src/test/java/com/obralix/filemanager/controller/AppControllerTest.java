/*
 * Checks AppController's bookmark store: adding a path that is already bookmarked does not add it
 * twice, updateFileInfo moves a bookmark to a new path through its mark id, and bookmarks, marks
 * and saved app names are still there when a new AppController is built on the same application.
 */
package com.obralix.filemanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.actionfile.FileInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

  @Test
  public void bookmarksKeepTheirMarkThroughARenameAndPersist() {
    AppController store = BaseApplication.getInstance().getController();
    store.addBookmarks(Arrays.asList(new FileInfo("/sdcard/a.txt", "a.txt"), new FileInfo("/sdcard/b", "b")));
    // Adding a.txt again leaves the count at 2.
    store.addBookmark(new FileInfo("/sdcard/a.txt", "a.txt"));
    assertEquals(2, store.getBookmarks().size());

    long mark = store.getFileMarkId("/sdcard/a.txt");
    FileInfo renamed = new FileInfo("/sdcard/c.txt", "c.txt");
    // The renamed file carries the old mark id; that id is what ties it to the existing bookmark,
    // so the bookmark follows the new path and leaves the old one.
    renamed.idFileMark = mark;
    store.updateFileInfo(renamed);
    assertTrue(store.isBookmarked("/sdcard/c.txt"));
    assertFalse(store.isBookmarked("/sdcard/a.txt"));

    store.remove(Collections.singletonList(new FileInfo("/sdcard/b", "b")));
    store.saveAppInfo("com.example.notes", "Notes");
    // A new store reads the same books.
    AppController reopened = new AppController(BaseApplication.getInstance());
    assertEquals(1, reopened.getBookmarks().size());
    assertEquals(mark, reopened.getFileMarkId("/sdcard/c.txt"));
    assertEquals("Notes", reopened.getAppName("com.example.notes"));
  }
}
