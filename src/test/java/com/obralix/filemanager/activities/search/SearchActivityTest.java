/*
 * Checks the search screen in Robolectric on four files written under storage by files(): a main
 * screen is started, its search menu item is clicked, and open() builds the SearchActivity from
 * the intent that screen queued. find() types a query and fires the keyboard's search action.
 * shown() reads the result adapter's items as paths below storage, sorted in a TreeSet so the
 * asserted strings do not depend on row order. Every helper reads the screen held in the search
 * field, so open() must run before find(), shown() or list(), and again after each new main
 * screen.
 */
package com.obralix.filemanager.activities.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.filelist.FileListFragmentTest;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.controller.FileListDriver;
import com.obralix.filemanager.adapter.FileAdapter;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.sendanywhere.SendAnyWhereService;
import com.utils.AppPreferences;

import java.time.Duration;
import java.util.TreeSet;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import relay.SendAnywhereRelay;

/**
 * Search by name, opened from Home's search item (all storage) and from a list's (its folder or
 * category), on files made here; its matches open and take the list's file actions.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
  /**
   * Replaced by each open(); find(), shown() and list() all act on whichever screen was built
   * last.
   */
  private SearchActivity search;

  @Test
  public void homeSearchesAllStorageAndAnEmptyQuerySearchesNothing() throws Exception {
    files();
    MainActivity main = TestApp.startMain(null);
    shadowOf(main).clickMenuItem(R.id.menu_search);
    open(main);
    // The upper-case query still matches all three lower-case names, from Docs, its deep subfolder
    // and Pics, while Other/note.txt stays out.
    assertEquals("[/Docs/deep/old_report.pdf, /Docs/report.txt, /Pics/report.png]", find("REPORT"));
    assertEquals("[]", find(""));
    // An empty query shows no rows yet keeps the empty-result text hidden; only a real query with
    // no hits shows it.
    assertEquals(View.GONE, search.findViewById(R.id.tv_search_empty).getVisibility());
    assertEquals("[]", find("nothing"));
    assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_empty).getVisibility());
  }

  @Test
  public void aListSearchesInsideItsFolderOrCategoryAndActsOnTheMatches() throws Exception {
    files();
    MainActivity images = TestApp.startMain(null);
    // Opens the image category from Home and waits until it lists its one image, so the search
    // below starts from that category.
    images.findViewById(R.id.btn_image_home).performClick();
    TestApp.waitUntil(() -> images.findViewById(R.id.list_item) != null
        && ((RecyclerView) images.findViewById(R.id.list_item)).getAdapter().getItemCount() == 1);
    shadowOf(images).clickMenuItem(R.id.menu_search);
    open(images);
    // Only the image matches, though report.txt and old_report.pdf also hold the word: the
    // category bounds the search.
    assertEquals("[/Pics/report.png]", find("report"));
    FileListFragmentTest.row(list(), "report.png").performClick();
    // The regex strips everything up to the last dot, so the short class name compares the same
    // whether or not it carries a package prefix.
    assertEquals("ImageViewerActivity", shadowOf(search).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));

    MainActivity main = TestApp.startMain(null);
    // Internal storage, then its Docs folder; each 500 ms idle lets the list load before the next
    // tap.
    main.findViewById(R.id.ll_internal_settings).performClick();
    TestApp.idle(500);
    FileListFragmentTest.row((RecyclerView) main.findViewById(R.id.list_item), "Docs").performClick();
    TestApp.idle(500);
    shadowOf(main).clickMenuItem(R.id.menu_search);
    open(main);
    // From Docs the search reaches its deep subfolder but not Pics.
    assertEquals("[/Docs/deep/old_report.pdf, /Docs/report.txt]", find("report"));
    // Renames a match through its more button, the rename popup item and the input dialog's
    // positive button.
    FileListFragmentTest.row(list(), "report.txt").findViewById(R.id.item_more_option).performClick();
    TestApp.clickPopupItem(search.getString(R.string.popup_rename));
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("final_report.txt");
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The match list picks up the new name in place, without a new search.
    TestApp.waitUntil(() -> shown().equals("[/Docs/deep/old_report.pdf, /Docs/final_report.txt]"));

    // A local relay is started and its port written into the send server preference, so the send
    // goes to it.
    SendAnywhereRelay relay = new SendAnywhereRelay(0);
    relay.start();
    AppPreferences.put(search, SendAnyWhereService.KEY_SENDANYWHERE_SERVER, "http://127.0.0.1:" + relay.getListeningPort());
    // The long press selects the row, and the send item then starts the send service.
    FileListFragmentTest.row(list(), "final_report.txt").performLongClick();
    TestApp.clickPopupItem(search.getString(R.string.menu_file_send));
    // Robolectric does not run a started service itself, so the test builds it from the queued
    // intent and runs one start command.
    Robolectric.buildService(SendAnyWhereService.class, shadowOf(search).getNextStartedService()).create().startCommand(0, 1);
    TestApp.waitUntil(() -> TestApp.message(ShadowDialog.getLatestDialog()).startsWith(search.getString(R.string.message_sendanywhere_key)));
    relay.stop();
  }

  /**
   * Storage write permission, the media provider under the "media" authority, and four
   * one-character files; three hold "report" in their names.
   */
  private static void files() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Robolectric.setupContentProvider(FileListDriver.MediaStoreAsOnADevice.class, "media");
    TestApp.file("Docs/report.txt", "r");
    TestApp.file("Docs/deep/old_report.pdf", "o");
    TestApp.file("Pics/report.png", "p");
    TestApp.file("Other/note.txt", "n");
  }

  /** Starts the search screen that the app asked for last. */
  private void open(Activity from) throws Exception {
    Intent intent;
    // Skips any other queued activity starts until the search screen's intent; if the queue runs
    // out, intent is null and the call below fails with a NullPointerException.
    do {
      intent = shadowOf(from).getNextStartedActivity();
    } while (!intent.getComponent().getClassName().equals(SearchActivity.class.getName()));
    // Pauses the caller as the system does when another screen comes to the front.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
    // setup() takes the activity through create, start and resume, so its views and listeners are
    // ready for find().
    search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
  }

  /** Types the query and presses the keyboard's search key; the matches shown. */
  private String find(String query) throws Exception {
    EditText text = search.findViewById(R.id.edt_search);
    text.setText(query);
    text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // Gives the search a second to run and post its results to the list.
    TestApp.idle(1000);
    return shown();
  }

  /** The paths below storage of the matches shown. */
  private String shown() {
    TreeSet<String> paths = new TreeSet<>();
    for (FileInfo file : ((FileAdapter) list().getAdapter()).getItems()) {
      // Cuts off the storage root: with storage at "/s", "/s/Pics/report.png" becomes
      // "/Pics/report.png".
      paths.add(file.getPath().substring(TestApp.storage().getPath().length()));
    }
    // A TreeSet prints as "[a, b]" in sorted order, and as "[]" when nothing matched.
    return paths.toString();
  }

  private RecyclerView list() {
    return search.findViewById(R.id.list_search);
  }
}
