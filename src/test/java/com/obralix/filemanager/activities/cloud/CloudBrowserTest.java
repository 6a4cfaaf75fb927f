/*
 * Two long Robolectric scenarios drive the cloud screens through CloudRun. Each writes files into
 * a folder under the app's files directory, stores that folder's path in the cloud's setting key,
 * signs in from the account screen and checks the browser against what the folder holds. Folder
 * contents are changed mid-test to tell a listing read from the cache from a fresh one. The class
 * runs on a 480 by 800 dp screen configuration.
 */
package com.obralix.filemanager.activities.cloud;

import static com.obralix.filemanager.activities.cloud.CloudRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.viewer.texteditor.TextEditorActivity;
import com.utils.AppPreferences;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The common cloud screens: the account list, the browser's navigation, selection, create menu
 * and opening of files, and the listing cache (checked through Dropbox and Box).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CloudBrowserTest {

  @Test
  public void accountListAndTheListingCacheWithItsClearing() throws Exception {
    File server = CloudRun.server("dropbox", "files/a.txt=alpha");
    CloudRun run = new CloudRun();
    AppPreferences.put(run.main, "DROPBOX_SERVER_FOLDER", server.getPath());
    run.openAccounts(false);
    String[] names = {"Google Drive", "Dropbox", "OneDrive", "Box"};
    // Rows come in the fixed order Google Drive, Dropbox, OneDrive, Box, all signed out on a fresh
    // start and with no cache button.
    for (int i = 0; i < 4; i++) {
      assertEquals(names[i], ((TextView) run.row(i).findViewById(R.id.text_cloud_name)).getText().toString());
      assertEquals("Not signed in", run.accountText(i));
      assertEquals("Sign in", ((TextView) run.row(i).findViewById(R.id.button_sign)).getText().toString());
      assertEquals(View.GONE, run.row(i).findViewById(R.id.button_clear_cache).getVisibility());
    }
    run.sign(1);
    assertEquals("Sign out", ((TextView) run.row(1).findViewById(R.id.button_sign)).getText().toString());
    assertEquals(View.VISIBLE, run.row(1).findViewById(R.id.button_clear_cache).getVisibility());

    run.openBrowser(1);
    run.waitForNames("a.txt");
    run.rowOf("a.txt").performClick();
    // Tapping a text file downloads it and opens the editor on the local copy, whose path comes in
    // PATH_TEXT.
    Intent editor = CloudRun.waitForStart(TextEditorActivity.class);
    assertEquals("ACTION_EDIT_CLOUD_FILE", editor.getAction());
    File local = new File(editor.getStringExtra("PATH_TEXT"));
    assertEquals("alpha", text(local));

    // server() adds to the existing folder, so the server now holds a.txt and b.txt; reopening
    // still lists only a.txt, which shows the listing came from the cache.
    CloudRun.server("dropbox", "files/b.txt=beta");
    run.closeBrowser();
    run.openBrowser(1);
    run.waitForNames("a.txt");
    run.closeBrowser();
    // Clearing the cache also deletes the downloaded copy, and the next opening lists the server's
    // current contents.
    run.row(1).findViewById(R.id.button_clear_cache).performClick();
    CloudRun.waitForToast("Cache cleared");
    assertFalse(local.exists());
    run.openBrowser(1);
    run.waitForNames("a.txt", "b.txt");

    CloudRun.server("dropbox", "files/c.txt=gamma");
    run.closeBrowser();
    // Signing out and in again lists c.txt as well, so the cached listing is not kept across a new
    // sign-in.
    run.sign(1);
    run.sign(1);
    run.openBrowser(1);
    run.waitForNames("a.txt", "b.txt", "c.txt");
  }

  @Test
  public void browserNavigationSelectionCreateMenuAndLayout() throws Exception {
    File server = CloudRun.server("box", "files/Docs/Sub/s.txt=s", "files/Docs/a.txt=alpha", "files/Docs/b.txt=beta",
        "files/c.txt=gamma");
    CloudRun run = new CloudRun();
    AppPreferences.put(run.main, "BOX_SERVER_FOLDER", server.getPath());
    run.openAccounts(true);
    run.sign(3);
    run.openBrowser(3);
    run.waitForNames("Docs", "c.txt");
    assertTrue(((RecyclerView) run.browser.findViewById(R.id.list_file)).getLayoutManager() instanceof GridLayoutManager);
    run.rowOf("Docs").performClick();
    run.waitForNames("Sub", "a.txt", "b.txt");
    run.rowOf("Sub").performClick();
    run.waitForNames("s.txt");
    assertEquals(Arrays.asList("Docs", "Sub"), run.crumbs());
    ((RecyclerView) run.browser.findViewById(R.id.list_folder)).getChildAt(0).performClick();
    // Tapping the first breadcrumb returns to Docs and drops the crumbs after it.
    run.waitForNames("Sub", "a.txt", "b.txt");
    assertEquals(Arrays.asList("Docs"), run.crumbs());
    run.browser.findViewById(R.id.button_back_parent).performClick();
    run.waitForNames("Docs", "c.txt");
    assertEquals(Arrays.asList(), run.crumbs());
    run.rowOf("Docs").performClick();
    run.waitForNames("Sub", "a.txt", "b.txt");
    run.browser.findViewById(R.id.button_root).performClick();
    run.waitForNames("Docs", "c.txt");
    assertEquals(Arrays.asList(), run.crumbs());
    run.browser.findViewById(R.id.button_home).performClick();
    Intent home = CloudRun.waitForStart(MainActivity.class);
    // The home button starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set; the test keeps using
    // the same browser after it.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Select several: a long press starts the action mode, taps then toggle rows.
    run.rowOf("Docs").performClick();
    run.waitForNames("Sub", "a.txt", "b.txt");
    run.rowOf("a.txt").performLongClick();
    assertEquals("1 item", title(run));
    run.rowOf("b.txt").performClick();
    assertEquals("2 items", title(run));
    run.rowOf("b.txt").performClick();
    assertEquals("1 item", title(run));
    // Tapping b.txt a third time selects it again, so a.txt and b.txt are both selected for the
    // delete.
    run.rowOf("b.txt").performClick();
    // names() is called only for its layout pass, so the action mode's views exist before the
    // delete button is looked up.
    run.names();
    run.browser.findViewById(R.id.delete_selected).performClick();
    assertEquals("Delete these items permanently?", TestApp.message(ShadowDialog.getLatestDialog()));
    run.confirm(false);
    assertTrue(new File(server, "files/Docs/a.txt").exists());
    run.browser.findViewById(R.id.delete_selected).performClick();
    run.confirm(true);
    run.waitForNames("Sub");
    assertFalse(new File(server, "files/Docs/b.txt").exists());
    run.names();
    // After the delete the action mode has ended, so its more button is no longer in the view
    // tree.
    assertNull(run.browser.findViewById(R.id.more_selected));

    // The create menu: its checks, a new text file for the editor, an upload into a folder row.
    run.create(0);
    // The folder Sub exists, so the name check ignores case.
    run.input("sub");
    CloudRun.waitForToast("A folder with this name exists");
    run.create(1);
    // A name of only a space counts as empty.
    run.input(" ");
    CloudRun.waitForToast("The name cannot be empty");
    run.create(1);
    run.input("Notes");
    Intent editor = CloudRun.waitForStart(TextEditorActivity.class);
    assertEquals("ACTION_NEW_CLOUD_FILE", editor.getAction());
    // .txt is appended to the typed name.
    assertEquals("Notes.txt", editor.getStringExtra("CLOUD_FILE_NAME"));
    CloudRun.server("box", "files/Docs/Notes.txt=saved");
    // The saved file is put on the server first, then the editor's OK result is delivered to the
    // browser, which lists the folder again.
    shadowOf(run.browser).receiveResult(editor, Activity.RESULT_OK, null);
    run.waitForNames("Notes.txt", "Sub");
    run.create(1);
    // notes clashes with Notes.txt: the extension is added before the case-insensitive check.
    run.input("notes");
    CloudRun.waitForToast("A file with this name exists");
    // Upload from a folder row's menu sends the picked file into that folder, Docs/Sub.
    run.more("Sub", "Upload");
    run.pick(TestApp.file("Music/one.txt", "first"));
    CloudRun.waitForToast("Uploaded");
    assertEquals("first", text(new File(server, "files/Docs/Sub/one.txt")));

    // A file list switched to the list layout: the browser follows.
    run.closeBrowser();
    run.main.findViewById(R.id.ll_internal_settings).performClick();
    TestApp.idle(300);
    // Switching the main screen's file list to the list layout changes the layout the cloud
    // browser uses when opened next.
    shadowOf(run.main).clickMenuItem(R.id.menu_view_list);
    run.openBrowser(3);
    run.waitForNames("Docs", "c.txt");
    assertFalse(((RecyclerView) run.browser.findViewById(R.id.list_file)).getLayoutManager() instanceof GridLayoutManager);
    run.browser.onBackPressed();
    assertTrue(run.browser.isFinishing());
  }

  private static String title(CloudRun run) {
    // names() is called for its layout pass, so the action bar title is current when read.
    run.names();
    return ((TextView) run.browser.findViewById(R.id.action_bar_title)).getText().toString();
  }
}
