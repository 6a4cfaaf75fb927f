/*
 * Drives the app's local file lists under Robolectric, starting each time from a fresh
 * MainActivity. Each test writes real files into shared storage through TestApp, clicks drawer,
 * Home, row and dialog views, then polls the visible fragment's adapter until it holds the
 * expected names. Lists load in the background and reload through delayed posts on the main
 * looper, so every check goes through later(), idle() or shows(), which advance that looper's
 * clock before reading. row() finds, scrolls to and lays out a row so it can be clicked, and
 * dialog() reads the latest dialog. current() looks the fragment up again on every call, because
 * screens replace it in the container.
 */
package com.obralix.filemanager.activities.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.controller.FileListDriver;
import com.obralix.filemanager.e.cache.FileClipboard;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.recyclebin.RecycleBinMover;
import com.obralix.filemanager.services.ActionWithFileService;
import com.utils.AppPreferences;

import io.paperdb.Paper;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The local file lists as the app reaches them from its start: the drawer and Home open each
 * section on files made here, rows open, back steps out, selection acts through the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {
  /**
   * Reassigned whenever a test starts a new activity; every helper reads it, so it must be set
   * before any helper runs.
   */
  private MainActivity main;

  @Before
  public void grant() {
    // Granted before each test so the app may write external storage, where the tests put their
    // files.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Paper's books outlive a test in the JVM: no favorites, as on a new device.
    Paper.book("bookmarks").destroy();
  }

  @Test
  public void everySectionOpensFromTheDrawerOrHomeWithItsFiles() throws Exception {
    TestApp.file("Docs/a.txt", "a");
    TestApp.file("Docs/b.pdf", "b");
    TestApp.file("Pics/p.jpg", "p");
    TestApp.file("Music/s.mp3", "s");
    TestApp.file("Movies/m.mp4", "m");
    TestApp.file("Download/z.zip", "z");
    TestApp.file("Download/x.apk", "x");
    // Backdated by 30 days (30 × 24 × 3600 × 1000 = 2,592,000,000 ms), so it still counts as a
    // document but must stay out of the recent list checked further down.
    TestApp.file("Old/old.txt", "o").setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
    try (RandomAccessFile big = new RandomAccessFile(TestApp.file("Big/big.bin", ""), "rw")) {
      // 10 × 1024 × 1024 = 10,485,760 bytes, which makes big.bin the only entry of the large-files
      // screen opened below; the empty file is only extended, never written.
      big.setLength(10L * 1024 * 1024);
    }
    main = TestApp.startMain(null);
    main.findViewById(R.id.ll_internal_home).performClick();
    // Home's internal storage entry lists the storage root, and the wait also lets the background
    // load finish before the drawer is used.
    TestApp.waitUntil(() -> later() && names().containsAll(Arrays.asList("Big", "Docs", "Download", "Movies", "Music", "Old", "Pics")));
    // Paired by index with shown, which holds the sorted names each entry's list must reach.
    // Favorites are empty because grant() cleared the bookmarks book, and the recycle bin has
    // nothing in it yet. Images, videos and audio list the folders that hold such files rather
    // than the files.
    int[] entries = {R.id.ll_downloads_settings, R.id.ll_images_settings, R.id.ll_videos_settings, R.id.ll_audios_settings,
        R.id.ll_documents_settings, R.id.ll_compress_settings, R.id.ll_apps_settings, R.id.ll_favorites_settings,
        R.id.ll_recycle_bin_settings};
    String[] shown = {"[x.apk, z.zip]", "[Pics]", "[Movies]", "[Music]", "[a.txt, b.pdf, old.txt]", "[z.zip]", "[x.apk]", "[]", "[]"};
    for (int i = 0; i < entries.length; i++) {
      main.findViewById(entries[i]).performClick();
      shows(shown[i]);
    }
    main.findViewById(R.id.ll_images_settings).performClick();
    idle();
    // Opening Pics and then its photo leaves the photo in FileClipboard, which the test reads to
    // confirm the tapped file was picked.
    row("Pics").performClick();
    shows("[p.jpg]");
    row("p.jpg").performClick();
    assertEquals("p.jpg", FileClipboard.getFiles().get(0).getName());
    main.findViewById(R.id.ll_home_settings).performClick();
    idle();
    main.findViewById(R.id.tv_view_all).performClick();
    // View all shows the recent files: the fresh ones must appear, and old.txt, backdated above,
    // must not.
    TestApp.waitUntil(() -> later() && names().containsAll(Arrays.asList("a.txt", "big.bin", "x.apk")) && !names().contains("old.txt"));

    // Each startMain builds a new activity, so main is reassigned and the helpers follow it.
    main = TestApp.startMain(new Intent("ACTION_LARGE"));
    shows("[big.bin]");
    main = TestApp.startMain(new Intent("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", TestApp.storage() + "/Docs"));
    shows("[a.txt, b.pdf]");
    // Opened straight into a folder by intent, the activity has no screen behind it, so one back
    // press finishes it.
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  @Test
  public void aFolderLoadsMoreOnScrollOpensItsItemsAndBackStepsOut() throws Exception {
    // Thirty folders d00 to d29 and thirty files f00 to f29, plus the three below, give Many 63
    // entries.
    for (int i = 0; i < 30; i++) {
      TestApp.file(String.format("Many/d%02d/x.txt", i), "x");
      TestApp.file(String.format("Many/f%02d.txt", i), "f");
    }
    TestApp.file("Many/p1.jpg", "p");
    TestApp.file("Many/p2.jpg", "p");
    TestApp.file("Many/z.zip", "z");
    main = TestApp.startMain(null);
    main.findViewById(R.id.ll_internal_home).performClick();
    idle();
    row("Many").performClick();
    // Only the first 50 entries load at first; scrolling to the end loads the other 13, for 63.
    TestApp.waitUntil(() -> later() && names().size() == 50);
    list().scrollBy(0, 100000);
    TestApp.waitUntil(() -> later() && names().size() == 63);
    row("d25").performClick();
    idle();
    assertEquals("d25", main.getSupportActionBar().getTitle());
    main.onBackPressed();
    TestApp.waitUntil(() -> later() && names().size() == 50);
    assertEquals("Many", main.getSupportActionBar().getTitle());
    // The folders come first, so d25 sat at index 25; after back, the list has reloaded to its
    // first 50 but is scrolled so d25 is again the first visible row.
    assertEquals(25, ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition());

    list().scrollBy(0, 100000);
    // p2.jpg is the second of the folder's two images, so the viewer receives position 1 and
    // FileClipboard holds both images.
    row("p2.jpg").performClick();
    Intent viewer = shadowOf(main).getNextStartedActivity();
    assertEquals(1, viewer.getIntExtra("position", -1));
    assertEquals(2, FileClipboard.getFiles().size());
    row("f03.txt").performClick();
    // A text file opens in the editor through ACTION_EDIT_LOCAL_FILE, while the zip first asks
    // through the extract dialog.
    assertEquals("ACTION_EDIT_LOCAL_FILE", shadowOf(main).getNextStartedActivity().getAction());
    row("z.zip").performClick();
    assertEquals(main.getString(R.string.btn_extract_file), dialog().getContentView().getText().toString());
    dialog().dismiss();

    // The first back only ends the selection and its action mode, staying in Many. The next goes
    // up to the storage root, and the last leaves the file list, so its RecyclerView is gone.
    row("f01.txt").performLongClick();
    main.onBackPressed();
    idle();
    assertEquals(0, current().adapter.getSelectedCount());
    assertNull(current().actionMode);
    assertEquals("Many", main.getSupportActionBar().getTitle());
    main.onBackPressed();
    TestApp.waitUntil(() -> later() && names().contains("Many"));
    main.onBackPressed();
    idle();
    assertNull(main.findViewById(R.id.list_item));
  }

  @Test
  public void theSelectionBarSelectsAllAndRecyclesWhatTheBinRestoresOrEmpties() throws Exception {
    File a = TestApp.file("Work/a.txt", "a");
    File b = TestApp.file("Work/b.txt", "b");
    File old = TestApp.file("Work/Old/x.txt", "x").getParentFile();
    TestApp.file("Work/Old/y.txt", "y");
    // Registers FileListDriver's media provider under the media authority, so content queries made
    // there while files move find a provider.
    Robolectric.setupContentProvider(FileListDriver.MediaStoreAsOnADevice.class, "media");
    main = TestApp.startMain(null);
    main.findViewById(R.id.ll_internal_home).performClick();
    idle();
    row("Work").performClick();
    idle();
    // A folder's detail counts its children: Old holds x.txt and y.txt, so it reads 2 with the
    // plural label.
    assertEquals("2 " + main.getString(R.string.lbl_items), detail("Old"));
    row("a.txt").performLongClick();
    // The action mode title counts the selection with a singular or plural label: 1 after the long
    // click, 2 once b.txt is tapped.
    assertEquals("1 " + main.getString(R.string.lbl_item), current().actionMode.getTitle());
    row("b.txt").performClick();
    assertEquals("2 " + main.getString(R.string.lbl_items), current().actionMode.getTitle());
    // Tapping b.txt again deselects it. Select all then reaches 3 (Old, a.txt and b.txt), and
    // deselect all, shown only while everything is selected, clears them.
    row("b.txt").performClick();
    actionItem(R.id.select_all);
    assertEquals(3, current().adapter.getSelectedCount());
    assertTrue(current().actionMode.getMenu().findItem(R.id.deselect_all).isVisible());
    actionItem(R.id.deselect_all);
    assertEquals(0, current().adapter.getSelectedCount());
    row("a.txt").performClick();
    actionItem(R.id.delete_selected);
    assertEquals(main.getString(R.string.txt_confirm_move_at_file_recycle_bin), dialog().getContentView().getText().toString());
    dialog().getActionButton(DialogAction.POSITIVE).performClick();
    // Confirming moves a.txt out of the folder and off its place on disk.
    shows("[Old, b.txt]");
    assertFalse(a.exists());

    main.findViewById(R.id.ll_recycle_bin_settings).performClick();
    idle();
    row("a.txt").performLongClick();
    main.findViewById(R.id.more_selected).performClick();
    // Restore puts a.txt back where it came from, so the bin is empty and the file exists again.
    TestApp.clickPopupItem(main.getString(R.string.menu_file_restore));
    shows("[]");
    assertTrue(a.exists());

    // Back returns from the bin to Work, where b.txt and the Old folder are recycled together.
    main.onBackPressed();
    idle();
    row("b.txt").performLongClick();
    row("Old").performClick();
    actionItem(R.id.delete_selected);
    dialog().getActionButton(DialogAction.POSITIVE).performClick();
    idle();
    main.findViewById(R.id.ll_recycle_bin_settings).performClick();
    shows("[Old, b.txt]");
    // In the bin, a row's detail is the path it came from, here the original path of Old.
    assertEquals(old.getPath(), detail("Old"));
    shadowOf(main).clickMenuItem(R.id.menu_empty_trash);
    dialog().getActionButton(DialogAction.POSITIVE).performClick();
    // Emptying the bin only starts ActionWithFileService, and Robolectric does not run started
    // services. The test therefore builds one from that intent, gives it a start command, and
    // waits until the bin holds nothing.
    Robolectric.buildService(ActionWithFileService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
    TestApp.waitUntil(() -> new RecycleBinMover(main).getRecycledFiles().isEmpty());
    shows("[]");
    assertFalse(b.exists());
  }

  @Test
  public void theAddButtonMakesItemsTheGridIsRememberedAndFavoritesArePicked() throws Exception {
    File a = TestApp.file("Work/a.txt", "a");
    main = TestApp.startMain(new Intent("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", a.getParent()));
    idle();
    // Choice 0 of the New dialog makes a folder. Choice 1 makes a text file: the name gets .txt
    // and the editor is started on that path.
    add(0, "NewDir");
    assertTrue(new File(a.getParent(), "NewDir").isDirectory());
    shows("[NewDir, a.txt]");
    add(1, "note");
    Intent editor = shadowOf(main).getNextStartedActivity();
    assertEquals(a.getParent() + "/note.txt", editor.getStringExtra("PATH_TEXT"));
    // The grid view is kept beyond this activity: the Favorites list of the next new activity also
    // uses a GridLayoutManager.
    shadowOf(main).clickMenuItem(R.id.menu_view_grid);
    idle();
    assertTrue(list().getLayoutManager() instanceof GridLayoutManager);

    main = TestApp.startMain(null);
    main.findViewById(R.id.btn_favorite_home).performClick();
    idle();
    assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
    // New on Favorites opens a picker list, where Work is opened, a.txt chosen and then added as
    // the only favorite.
    main.findViewById(R.id.button_new).performClick();
    idle();
    RecyclerView picker = main.findViewById(R.id.list_favorite_pick);
    row(picker, "Work").performClick();
    row(picker, "a.txt").performClick();
    main.findViewById(R.id.button_add_favorites).performClick();
    shows("[a.txt]");
  }

  /** A device with an SD card: the app finds it among the storage volumes' app folders. */
  @Implements(className = "android.app.ContextImpl")
  public static class WithSdCard extends ShadowContextImpl {
    @Implementation
    protected File[] getExternalFilesDirs(String type) {
      // The first entry is whatever the shadowed context gives; the second lies under sdCard(), so
      // the app sees a second storage volume.
      return new File[] {super.getExternalFilesDirs(type)[0], new File(sdCard(), "Android/data/app/files/" + type)};
    }
  }

  static File sdCard() {
    // A sibling of the primary external storage directory, named as the tree URIs in the test
    // expect.
    return new File(Environment.getExternalStorageDirectory().getParentFile(), "1234-5678");
  }

  @Test
  @Config(shadows = WithSdCard.class)
  public void theSdCardListsItsFilesAndItsAccessIntroSavesOnlyTheCardsRoot() throws Exception {
    new File(sdCard(), "Card").mkdirs();
    new File(sdCard(), "c.txt").createNewFile();
    main = TestApp.startMain(null);
    main.findViewById(R.id.ll_sdcard_home).performClick();
    shows("[Card, c.txt]");
    // Picking a subfolder of the card is refused with a toast and saves nothing; only picking the
    // card's root stores its URI under TREE_URI.
    String root = "content://com.android.externalstorage.documents/tree/1234-5678%3A";
    pickTree(root + "Card");
    assertEquals(main.getString(R.string.txt_alert_choose_root_sdcard), ShadowToast.getTextOfLatestToast());
    assertEquals("", AppPreferences.get(main, "TREE_URI", ""));
    pickTree(root);
    assertEquals(root, AppPreferences.get(main, "TREE_URI", ""));
  }

  /** The popup's SD card access item, its intro, then the system's folder picker answered. */
  private void pickTree(String tree) throws Exception {
    main.findViewById(R.id.more_selected).performClick();
    TestApp.clickPopupItem(main.getString(R.string.menu_file_sdcard_access));
    // Back is blocked while the intro is up. Its button lifts the block and starts the system's
    // document tree picker.
    assertTrue(main.backPressBlocked);
    main.findViewById(R.id.button_sdcard_intro).performClick();
    assertFalse(main.backPressBlocked);
    Intent picker = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
    // The picker's answer is delivered as an OK result carrying the chosen tree URI.
    shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
    idle();
  }

  /**
   * Presses New, picks the entry at choice in the list dialog, types name into the input dialog
   * that follows and confirms it.
   */
  private void add(int choice, String name) throws Exception {
    main.findViewById(R.id.button_new).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
    dialog().getInputEditText().setText(name);
    dialog().getActionButton(DialogAction.POSITIVE).performClick();
    idle();
  }

  private void actionItem(int id) {
    // Runs an action mode menu item as if it were tapped; there must be a live action mode, so a
    // row has to be selected first.
    current().actionMode.getMenu().performIdentifierAction(id, 0);
  }

  private FileListFragment current() {
    // Looked up on every call, since each screen change replaces the fragment in the container.
    return (FileListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private RecyclerView list() {
    return main.findViewById(R.id.list_item);
  }

  private List<String> names() {
    return names(current().adapter.getItems());
  }

  private static List<String> names(List<FileInfo> files) {
    List<String> names = new ArrayList<>();
    for (FileInfo file : files) {
      names.add(file.getName());
    }
    return names;
  }

  /** Waits until the list shows these names (sorted). */
  private void shows(String names) throws Exception {
    try {
      // later() advances the clock on each poll. TreeSet sorts and drops duplicates, and its
      // toString gives the "[a, b]" form the callers pass.
      TestApp.waitUntil(() -> later() && new TreeSet<>(names()).toString().equals(names));
    } catch (AssertionError e) {
      // When the wait times out, the comparison is repeated as assertEquals so that the failure
      // shows expected and actual names.
      assertEquals(names, new TreeSet<>(names()).toString());
    }
  }

  /** Lets the main looper's clock run on a little, so delayed posts (the list's reloads) come due. */
  static boolean later() {
    // Returns true only so it can lead a waitUntil condition joined with &&: each poll first moves
    // the clock 50 ms, then runs the check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    return true;
  }

  private View row(String name) throws Exception {
    return row(list(), name);
  }

  private String detail(String name) throws Exception {
    return ((TextView) row(name).findViewById(R.id.item_detail)).getText().toString();
  }

  /** The list's row that shows the name, once shown, scrolled into view and laid out. */
  public static View row(RecyclerView list, String name) throws Exception {
    List<FileInfo> items = ((com.obralix.filemanager.adapter.FileAdapter) list.getAdapter()).getItems();
    // Polls the items list fetched once above; the scan below then finds the name's index.
    TestApp.waitUntil(() -> later() && names(items).contains(name));
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getName().equals(name)) {
        list.scrollToPosition(i);
        // Measuring and laying out at a fixed 480×800 binds the rows around the scrolled position;
        // without this the view holder lookup finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(i).itemView;
      }
    }
    // Reached only if the wait saw the name but the scan no longer finds it.
    throw new AssertionError("no row " + name + " in " + items.size());
  }

  private static MaterialDialog dialog() {
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  /** Lets background loads post back and the list's delayed reloads come due. */
  private static void idle() throws Exception {
    // Runs background work first, then 300 ms of main-looper time so delayed reloads come due,
    // then background work again for loads those reloads started.
    TestApp.idle(300);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    TestApp.idle(300);
  }
}
