/*
 * A stateful driver for the cloud screens under Robolectric, one per test. It keeps the main
 * screen, the account screen's controller and the current browser; because Robolectric only
 * records startActivity calls, each step taps a view, finds the recorded intent with waitForStart
 * and builds the started activity from it by hand, pausing and resuming the account screen around
 * the browser as the system would. Calls need an order: openAccounts before row, sign or
 * openBrowser, and openBrowser before any browser helper. List helpers first lay the browser out,
 * and actions end with main-looper idling so background results arrive.
 */
package com.obralix.filemanager.activities.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.android.AuthActivity;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.e.cache.CacheManager;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.utils.AppPreferences;

import dropboxserver.DropboxSignInActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cloud screens as a user goes through them: the app started from its launcher, the account
 * screen opened from the drawer or Home, a cloud signed in and its browser used with the
 * browser's own buttons, menus and dialogs.
 */
public final class CloudRun {
  public final MainActivity main;
  /**
   * Kept as a controller, not the activity, so its lifecycle can be paused and resumed around the
   * browser.
   */
  public ActivityController<CloudActivity> accounts;
  /**
   * The browser last opened by openBrowser; null before that.
   */
  public DetailsCloudActivity browser;

  public CloudRun() throws Exception {
    // Storage permissions are granted before the main screen starts, so the start finds them held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    main = TestApp.startMain(null);
    // Paper's books outlive a test in the JVM: start with empty listing caches, as on a new device.
    for (String type : CloudActivity.TYPES) {
      CacheManager.clearCache(type);
    }
  }

  /** A stand-in server's folder in the app's files: "path=text" makes a file, "path/" a folder. */
  public static File server(String name, String... entries) throws Exception {
    File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    for (String entry : entries) {
      // split with limit 2 cuts at the first '=', so the text may contain '='; an entry with
      // neither '=' nor a trailing '/' throws an index error.
      File file = new File(root, entry.split("=", 2)[0]);
      // Existing files are left in place, so a later call with the same name adds to the folder;
      // server("box", "files/Docs/Notes.txt=saved") adds one file to the earlier tree.
      file.getParentFile().mkdirs();
      if (entry.endsWith("/")) {
        file.mkdirs();
      } else {
        try (FileOutputStream out = new FileOutputStream(file)) {
          out.write(entry.split("=", 2)[1].getBytes("UTF-8"));
        }
      }
    }
    return root;
  }

  public static String text(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  /** The drawer's cloud entry (or Home's cloud tile) opens the account screen. */
  public CloudActivity openAccounts(boolean fromHome) throws Exception {
    main.findViewById(fromHome ? R.id.ll_clound_home : R.id.ll_cloud_settings).performClick();
    // The tap only records the start; the account screen is then built from that recorded intent.
    Intent intent = waitForStart(CloudActivity.class);
    accounts = Robolectric.buildActivity(CloudActivity.class, intent).setup();
    TestApp.idle(300);
    return accounts.get();
  }

  public CloudActivity openAccounts() throws Exception {
    return openAccounts(false);
  }

  /** The account row of a cloud: 0 Google Drive, 1 Dropbox, 2 OneDrive, 3 Box. */
  public View row(int index) {
    // Index 0 to 3 picks the row; any other index throws.
    return accounts.get().findViewById(new int[] {R.id.account_google_drive, R.id.account_dropbox,
        R.id.account_onedrive, R.id.account_box}[index]);
  }

  public String accountText(int index) {
    return ((TextView) row(index).findViewById(R.id.text_cloud_account)).getText().toString();
  }

  /** The row's Sign in / Sign out button; waits until the row's account line changes. */
  public void sign(final int index) throws Exception {
    final String before = accountText(index);
    row(index).findViewById(R.id.button_sign).performClick();
    // For Dropbox, an unchanged account line right after the tap means the SDK's sign-in
    // activities have to be walked through first.
    if (index == 1 && accountText(1).equals(before)) {
      dropboxSignIn();
    }
    // Waits up to ten seconds for the line to differ from before, which covers both signing in and
    // signing out.
    TestApp.waitUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return !accountText(index).equals(before);
      }
    });
  }

  /**
   * Dropbox's sign-in as the system runs it: the SDK's AuthActivity opens the sign-in page in a
   * browser (the intent resolves to the page's stand-in), whose redirect comes back to
   * AuthActivity; then the account screen resumes.
   */
  private void dropboxSignIn() throws Exception {
    // The order matters: AuthActivity's setup starts the sign-in page, whose setup starts the
    // redirect; that redirect is handed back to the same AuthActivity as a new intent before it is
    // torn down.
    ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, waitForStart(AuthActivity.class)).setup();
    Robolectric.buildActivity(DropboxSignInActivity.class, waitForStart(DropboxSignInActivity.class)).setup();
    auth.newIntent(waitForStart(AuthActivity.class)).pause().stop().destroy();
    // The account screen is paused and resumed as when it returns to the foreground after the
    // sign-in.
    accounts.pause().resume();
  }

  /** Taps a signed-in cloud's row: its browser opens on the root. */
  public DetailsCloudActivity openBrowser(int index) throws Exception {
    row(index).performClick();
    Intent intent = waitForStart(DetailsCloudActivity.class);
    // The account screen goes to the background as under a new activity; closeBrowser resumes it.
    accounts.pause();
    browser = Robolectric.buildActivity(DetailsCloudActivity.class, intent).setup().get();
    TestApp.idle(300);
    return browser;
  }

  /**
   * The app started with a stand-in server's folder in the setting key, then the cloud's row on
   * the account screen (from Home or the drawer) signed in and its browser opened.
   */
  public static CloudRun signedIn(File server, String key, boolean fromHome, int index) throws Exception {
    // The setting is stored before the constructor starts the main screen.
    AppPreferences.put(RuntimeEnvironment.getApplication(), key, server.getPath());
    CloudRun run = new CloudRun();
    run.openAccounts(fromHome);
    run.sign(index);
    run.openBrowser(index);
    return run;
  }

  /** Leaves the browser with the toolbar's up arrow, back to the account screen. */
  public void closeBrowser() throws Exception {
    shadowOf(browser).clickMenuItem(android.R.id.home);
    assertEquals(true, browser.isFinishing());
    // The account screen comes back to the front, as when the browser finishes.
    accounts.resume();
    TestApp.idle(100);
  }

  /**
   * A full measure and layout at 1080 by 1920 pixels comes before any reading, since a
   * RecyclerView has no child rows until it is laid out.
   */
  private RecyclerView layout(int listId) {
    View screen = browser.getWindow().getDecorView();
    screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    screen.layout(0, 0, 1080, 1920);
    return (RecyclerView) browser.findViewById(listId);
  }

  /** The texts a list of the browser shows (file names, or breadcrumbs), files sorted. */
  public List<String> texts(int listId, int textId) {
    RecyclerView list = layout(listId);
    List<String> names = new ArrayList<>();
    // Only rows laid out within that 1920-pixel height are seen.
    for (int i = 0; i < list.getChildCount(); i++) {
      names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
    }
    return names;
  }

  public List<String> names() {
    List<String> names = texts(R.id.list_file, R.id.item_name);
    // Sorted so that comparisons do not depend on the list's own order; crumbs keep their display
    // order.
    Collections.sort(names);
    return names;
  }

  public List<String> crumbs() {
    return texts(R.id.list_folder, R.id.text_path_name);
  }

  /**
   * The expected names must be given in sorted order, e.g. "Notes.txt", "Sub", with capitals
   * sorting before lower case.
   */
  public void waitForNames(final String... expected) throws Exception {
    try {
      TestApp.waitUntil(new Callable<Boolean>() {
        @Override
        public Boolean call() {
          return names().equals(Arrays.asList(expected));
        }
      });
    } catch (AssertionError e) {
      // On timeout the check is repeated with assertEquals, so the failure shows the expected
      // names against those shown.
      assertEquals(Arrays.asList(expected), names());
    }
  }

  public View rowOf(String name) {
    RecyclerView list = layout(R.id.list_file);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString().equals(name)) {
        return list.getChildAt(i);
      }
    }
    // The error lists the names shown, to see what was on screen.
    throw new AssertionError("no row " + name + " in " + names());
  }

  /** Taps the row's more button, then the item of that title in the action menu. */
  public void more(String name, String title) throws Exception {
    rowOf(name).findViewById(R.id.item_more_option).performClick();
    // Idles so the popup is up before its item is looked for.
    TestApp.idle(100);
    TestApp.clickPopupItem(title);
  }

  /** The new button, then the create menu's entry: 0 folder, 1 text file, 2 upload. */
  public void create(int which) throws Exception {
    browser.findViewById(R.id.button_new).performClick();
    TestApp.idle(100);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    TestApp.idle(100);
  }

  /** Types the text into the dialog's field and presses its positive button. */
  public void input(String text) throws Exception {
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    dialog.getInputEditText().setText(text);
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    TestApp.idle(100);
  }

  /** Answers the open confirmation dialog. */
  public void confirm(boolean ok) throws Exception {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    TestApp.idle(100);
  }

  public void confirm() throws Exception {
    confirm(true);
  }

  /** The snackbar's action ("Paste here"). */
  public void paste() throws Exception {
    // Idles first so the snackbar is showing before its action is looked up.
    TestApp.idle(100);
    browser.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
    TestApp.idle(100);
  }

  /** The toolbar's search: types and submits the query (expand), or closes it. */
  public void search(String query) throws Exception {
    MenuItem item = ((Toolbar) browser.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.menu_cloud_search);
    if (query == null) {
      // A null query closes the search view; anything else opens it and submits, as the second
      // argument true does.
      item.collapseActionView();
    } else {
      item.expandActionView();
      ((SearchView) item.getActionView()).setQuery(query, true);
    }
    TestApp.idle(100);
  }

  /** The picker the upload opens comes back with these local files, as the picker returns them. */
  public void pick(File... files) throws Exception {
    Intent picker = waitForStart(LFilePickerActivity.class);
    ArrayList<String> paths = new ArrayList<>();
    for (File file : files) {
      paths.add(file.getPath());
    }
    // The picked paths go back under the "paths" extra, as the result for the picker's own intent.
    shadowOf(browser).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
  }

  /** Long-presses the rows (selecting them), then picks the title in the selection's more menu. */
  public void selectAndDo(String title, String... names) throws Exception {
    for (String name : names) {
      // Each row is long-pressed; the first long press starts the action mode.
      rowOf(name).performLongClick();
    }
    // A new layout pass lets the action mode's more button be laid out before it is tapped.
    layout(R.id.list_file);
    browser.findViewById(R.id.more_selected).performClick();
    TestApp.idle(100);
    TestApp.clickPopupItem(title);
  }

  /**
   * Waits until the app starts that activity (as the system resolves the intent) and gives its
   * intent, passing over the other starts (such as the main screen's permission requests).
   */
  public static Intent waitForStart(final Class<?> activity) throws Exception {
    final Intent[] found = new Intent[1];
    TestApp.waitUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Each recorded start is taken off the queue and resolved through the package manager;
        // starts of other activities are dropped for good, and the loop stops at the first match,
        // leaving later starts queued.
        for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
          ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
          // A start that resolves to no activity counts as no match.
          found[0] = target != null && target.activityInfo.name.equals(activity.getName()) ? i : null;
        }
        return found[0] != null;
      }
    });
    return found[0];
  }

  public static String lastToast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /** Waits for the toast's text, then forgets the toasts shown so far. */
  public static void waitForToast(final String text) throws Exception {
    try {
      TestApp.waitUntil(new Callable<Boolean>() {
        @Override
        public Boolean call() {
          return text.equals(ShadowToast.getTextOfLatestToast());
        }
      });
    } catch (AssertionError e) {
      assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
    // Resetting means the next wait cannot be satisfied by this toast's text.
    ShadowToast.reset();
  }

  /** The folders the copy/move folder picker on screen lists. */
  public static List<String> pickerFolders() throws Exception {
    TestApp.idle(300);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
      // Each adapter item is read as its string form.
      names.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
    }
    return names;
  }

  /** Opens the picker's folder at that place in its list. */
  public static void pickerOpen(int index) throws Exception {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    TestApp.idle(300);
  }
}
