/*
 * Drives the file lists for other tests: the constructor prepares media, storage and permissions
 * and starts the main screen, then open() shows a list from the drawer and keeps its fragment in
 * list. Row, popup, selection and new-item helpers all read that fragment, so open() must come
 * first. Static helpers answer the latest dialog, pick a copy or move target by storage and folder
 * names, and run ActionWithFileService from the intent the app queued, since Robolectric does not
 * run started services itself. Popup titles are read from the latest popup window.
 */
package com.obralix.filemanager.controller;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.filelist.FileListFragment;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.adapter.FileAdapter;
import com.obralix.filemanager.models.actionfile.FileInfo;
import com.obralix.filemanager.services.ActionWithFileService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the file lists as a user does: the app started from its launcher, a list opened from the
 * drawer, rows tapped, popups and dialogs answered, and the file service run with the intent the
 * dialogs started.
 */
public final class FileListDriver {
  /**
   * main is set once; list is replaced by every open().
   */
  public final MainActivity main;
  public FileListFragment list;

  public FileListDriver() throws Exception {
    // Registered under the "media" authority, so the app's media-store calls reach
    // MediaStoreAsOnADevice.
    Robolectric.setupContentProvider(MediaStoreAsOnADevice.class, "media");
    // Mounted storage, so the app treats external storage as available.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    main = TestApp.startMain(null);
  }

  /**
   * The media store as on a device: deleting rows that are not there removes none (Robolectric's
   * fake throws instead); an inserted row gets a new id.
   */
  public static class MediaStoreAsOnADevice extends ContentProvider {
    /**
     * Counts inserts for this provider instance: the first insert returns the uri with /1
     * appended, the second with /2.
     */
    private long lastId;

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      // Always empty, but with the asked-for columns, or just _id when no projection is given, so
      // callers can still look columns up.
      return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
    }

    @Override
    public String getType(Uri uri) {
      // No MIME type for any uri.
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return ContentUris.withAppendedId(uri, ++lastId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      // Reports no rows removed, whatever is asked.
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      // Reports no rows changed.
      return 0;
    }
  }

  /** Opens a drawer entry, then the named folders one row at a time. */
  public FileListDriver open(int drawerEntry, String... folders) throws Exception {
    main.findViewById(drawerEntry).performClick();
    // Gives the drawer click time to put the list fragment in the container.
    TestApp.idle(300);
    // The cast fails when the drawer entry shows a fragment other than a file list.
    list = (FileListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    for (String folder : folders) {
      // Each folder opens in the same fragment; row() waits until the current list holds it.
      row(folder).performClick();
    }
    return this;
  }

  /** Waits out a reload of the list (it starts 200 ms after a refresh broadcast). */
  public void settle() throws Exception {
    // 300 ms covers the 200 ms delay before a reload starts; the wait then runs until the loading
    // bar is hidden.
    TestApp.idle(300);
    TestApp.waitUntil(() -> list.getView().findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE);
  }

  /** The row of the named item, once the list shows it. */
  public View row(final String name) throws Exception {
    // Waits for the adapter to hold the name, then scrolls to it, because the RecyclerView only
    // has view holders for bound rows.
    TestApp.waitUntil(() -> names().contains(name));
    RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.list_item);
    rv.scrollToPosition(names().indexOf(name));
    TestApp.idle(100);
    // With duplicate names, indexOf picks the first row that has the name.
    return rv.findViewHolderForAdapterPosition(names().indexOf(name)).itemView;
  }

  public List<String> names() {
    List<String> names = new ArrayList<>();
    // Names in adapter order, including rows not on screen.
    for (FileInfo file : ((FileAdapter) ((RecyclerView) list.getView().findViewById(R.id.list_item)).getAdapter()).getItems()) {
      names.add(file.getName());
    }
    return names;
  }

  /** Opens the row's popup (its more button) and returns the titles it shows. */
  public List<String> popup(String name) throws Exception {
    // Settles first, so the row is not taken from a list that is about to reload.
    settle();
    row(name).findViewById(R.id.item_more_option).performClick();
    return shownItems();
  }

  public static List<String> shownItems() {
    // Walks down first children from the popup's content until it reaches the ListView; any other
    // layout ends in a ClassCastException.
    View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    while (!(view instanceof ListView)) {
      view = ((ViewGroup) view).getChildAt(0);
    }
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
      // The adapter's items are MenuItems; String.valueOf turns a null title into "null".
      titles.add(String.valueOf(((MenuItem) ((ListView) view).getAdapter().getItem(i)).getTitle()));
    }
    return titles;
  }

  /** Opens the row's popup and taps the item with that title. */
  public void pick(String name, int title) throws Exception {
    popup(name);
    TestApp.clickPopupItem(main.getString(title));
  }

  /** Selects the rows by long presses and opens the selection's popup, returning its titles. */
  public List<String> selectionPopup(String... names) throws Exception {
    settle();
    for (String name : names) {
      // The first long press starts selection and each further one adds its row.
      row(name).performLongClick();
    }
    TestApp.idle(100);
    // The selection's more button lives in the main screen, not in the list.
    main.findViewById(R.id.more_selected).performClick();
    return shownItems();
  }

  public void pickForSelection(int title, String... names) throws Exception {
    selectionPopup(names);
    TestApp.clickPopupItem(main.getString(title));
  }

  /** Taps the list's add button and picks New folder (0) or New file (1). */
  public void newItem(int which) throws Exception {
    list.getView().findViewById(R.id.button_new).performClick();
    ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    TestApp.idle(100);
  }

  public static File path(String relative) {
    // Relative paths are resolved under the external storage directory.
    return new File(Environment.getExternalStorageDirectory(), relative);
  }

  public static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  public static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  public static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  public static MaterialDialog dialog() {
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  /** Types into the dialog's input, when text is given, and presses its positive button. */
  public static void answer(String text) throws Exception {
    // A null text presses the positive button without touching the input, as copyInto() does to
    // confirm the picker.
    if (text != null) {
      dialog().getInputEditText().setText(text);
    }
    dialog().getActionButton(DialogAction.POSITIVE).performClick();
    TestApp.idle(100);
  }

  /** In the copy/move picker: a storage (ll_target_internal or _sdcard), then folders by name. */
  public static void target(int storage, String... folders) throws Exception {
    MaterialDialog dialog = dialog();
    // Chooses the storage first; each folder is then looked up in the picker's list after it has
    // had time to load.
    dialog.findViewById(storage).performClick();
    for (String folder : folders) {
      TestApp.idle(100);
      RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.rv_folder_list);
      // Only rows that are attached views are searched, and every row with a matching name is
      // clicked; when none matches, the next folder is looked for in the same list.
      for (int i = 0; i < rv.getChildCount(); i++) {
        if (folder.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_folder_name)).getText().toString())) {
          rv.getChildAt(i).performClick();
        }
      }
    }
    TestApp.idle(100);
  }

  /** Picks the target in the copy/move picker, confirms, and runs the file service. */
  public static void copyInto(int storage, String... folders) throws Exception {
    target(storage, folders);
    answer(null);
    runService();
  }

  /** Runs the file service with the intent the app started last, until it stops itself. */
  public static void runService() throws Exception {
    // Builds the service from the last started-service intent and runs one start command with
    // flags 0 and start id 1.
    final ServiceController<ActionWithFileService> service = Robolectric.buildService(ActionWithFileService.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    // The service stops itself when its work is done, which is what the wait watches for.
    TestApp.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    // Gives work posted after the service stops time to run.
    TestApp.idle(400);
  }
}
