/*
 * Opens TextEditorActivity from each place that starts it and checks that saves reach the file,
 * whether made from the save item or from back's save prompt. Every path goes through open(),
 * which asserts the intent targets the editor before building it; text(), menu() and
 * answerSaveDialog() then drive it. saveWhileFolderIsAFile() is shared by local and cloud cases:
 * it makes a save fail by turning the target folder into a plain file, then restores the folder
 * and expects back to prompt again and save. The four cloud tests differ only in how a provider's
 * server folder is set up and signed in.
 */
package com.obralix.filemanager.viewer.texteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.cloud.CloudRun;
import com.obralix.filemanager.controller.FileListDriver;
import com.obralix.filemanager.controller.googledrive.GoogleDriveTest;
import com.obralix.filemanager.controller.onedrive.OneDriveTest;
import com.utils.AppPreferences;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The text editor as the app opens it: a text file tapped in a file list, the file list's new
 * file, and a cloud browser's new text file and downloaded text file.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {

  private static TextEditorActivity open(Intent intent) throws Exception {
    assertEquals(TextEditorActivity.class.getName(), intent.getComponent().getClassName());
    // setup() runs create, start and resume; idling afterwards lets the editor load the file's
    // text.
    TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
    TestApp.idle(100);
    return editor;
  }

  private static EditText text(TextEditorActivity editor) {
    return (EditText) editor.findViewById(R.id.text_editor_content);
  }

  /** Taps the toolbar's menu item (edit or save), then types the text if one is given. */
  private static void menu(TextEditorActivity editor, int item, String type) throws Exception {
    ((Toolbar) editor.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(item, 0);
    // null types nothing, as when only saving.
    if (type != null) {
      text(editor).setText(type);
    }
    TestApp.idle(100);
  }

  /**
   * Positive saves and negative discards; either one closes the prompt.
   */
  private static void answerSaveDialog(boolean ok) throws Exception {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    TestApp.idle(100);
  }

  /**
   * Saves (with the save item, or with back's prompt) while the file's folder is a plain file: the
   * save fails and the editor stays; with the folder back, back prompts again and saves.
   */
  private static void saveWhileFolderIsAFile(TextEditorActivity editor, File folder, boolean fromMenu) throws Exception {
    // Moving the folder aside and creating a plain file under its name makes writes into it fail,
    // while its contents stay safe in the aside copy.
    File aside = new File(folder.getPath() + "-aside");
    // Both steps must succeed or no failure is staged.
    assertTrue(folder.renameTo(aside) && folder.createNewFile());
    if (fromMenu) {
      menu(editor, R.id.text_editor_save, null);
    } else {
      editor.onBackPressed();
      answerSaveDialog(true);
    }
    // The failure shows its message and leaves the editor open with the text still unsaved.
    CloudRun.waitForToast(editor.getString(R.string.message_save_to_file_failed));
    // Puts the folder and the file inside it back in place.
    assertTrue(folder.delete() && aside.renameTo(folder));
    // The failed save left the text unsaved, so back prompts again instead of finishing.
    editor.onBackPressed();
    assertFalse(editor.isFinishing());
    answerSaveDialog(true);
    // Back's save finishes the editor only once the save is done, so this waits for it.
    TestApp.waitUntil(editor::isFinishing);
  }

  @Test
  public void aLocalTextFileOpensEditsAndSaves() throws Exception {
    File file = TestApp.file("Notes/plan.txt", "old plan");
    FileListDriver list = new FileListDriver().open(R.id.ll_internal_settings, "Notes");
    list.row("plan.txt").performClick();
    TextEditorActivity editor = open(shadowOf(list.main).getNextStartedActivity());
    assertEquals("old plan", text(editor).getText().toString().trim());
    // The editor opens read-only: the text field takes no focus until the edit item is tapped.
    assertFalse(text(editor).isFocusable());
    menu(editor, R.id.text_editor_edit, "new plan");
    menu(editor, R.id.text_editor_save, null);
    assertEquals("new plan", CloudRun.text(file));
    // A save reports RESULT_OK to the caller.
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

    // This text is typed without the edit item; answering no to back's prompt discards it, so the
    // file still holds new plan.
    text(editor).setText("discarded plan");
    editor.onBackPressed();
    answerSaveDialog(false);
    assertTrue(editor.isFinishing());
    assertEquals("new plan", CloudRun.text(file));

    // A fresh editor built from a copy of the same intent reopens the same file.
    editor = open(new Intent(editor.getIntent()));
    menu(editor, R.id.text_editor_edit, "kept plan");
    editor.onBackPressed();
    answerSaveDialog(true);
    assertTrue(editor.isFinishing());
    assertEquals("kept plan", CloudRun.text(file));

    editor = open(new Intent(editor.getIntent()));
    menu(editor, R.id.text_editor_edit, "last plan");
    saveWhileFolderIsAFile(editor, file.getParentFile(), false);
    assertEquals("last plan", CloudRun.text(file));
  }

  @Test
  public void theFileListsNewFileIsCreatedOnSave() throws Exception {
    TestApp.file("Notes/plan.txt", "old plan");
    FileListDriver list = new FileListDriver().open(R.id.ll_internal_settings, "Notes");
    // In the new button's chooser, item 1 makes a text file, and "memo" is the name typed in the
    // prompt.
    list.list.getView().findViewById(R.id.button_new).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    FileListDriver.answer("memo");
    IntentForResult started = shadowOf(list.main).getNextStartedActivityForResult();
    // The editor is started for a result with request code 1008.
    assertEquals(1008, started.requestCode);
    TextEditorActivity editor = open(started.intent);
    text(editor).setText("a new memo");
    menu(editor, R.id.text_editor_save, null);
    // The file appears as memo.txt in Notes, holding the text typed before the save.
    assertEquals("a new memo", CloudRun.text(new File(TestApp.storage(), "Notes/memo.txt")));
  }

  /**
   * In the signed-in cloud's browser: in the folder Docs, a new text file written and saved, then
   * the file tapped (downloaded and opened), edited and saved; the cloud's Docs holds each text.
   * A save that fails while Docs is unreachable leaves the text unsaved, so back prompts again.
   */
  private static void newAndEditedTextReachTheCloud(CloudRun run, File docs) throws Exception {
    run.rowOf("Docs").performClick();
    run.waitForNames();
    // create(1) and input("memo") do here what the file list's chooser item 1 and name prompt do.
    run.create(1);
    run.input("memo");
    IntentForResult started = shadowOf(run.browser).getNextStartedActivityForResult();
    final TextEditorActivity created = open(started.intent);
    text(created).setText("first text");
    // The save item's save fails while Docs is a plain file; back's prompt then saves it.
    saveWhileFolderIsAFile(created, docs, true);
    final File memo = new File(docs, "memo.txt");
    // Waits for the editor to report RESULT_OK before the server's copy is read.
    TestApp.waitUntil(() -> shadowOf(created).getResultCode() == Activity.RESULT_OK);
    assertEquals("first text", CloudRun.text(memo));
    // Hands the editor's result to the browser, which must then list memo.txt in Docs.
    shadowOf(run.browser).receiveResult(started.intent, Activity.RESULT_OK, null);
    run.waitForNames("memo.txt");

    // Clears earlier starts so that the next started activity is the editor opened by this tap.
    shadowOf(run.browser).clearNextStartedActivities();
    run.rowOf("memo.txt").performClick();
    // The array lets the lambda keep the intent it polls for; the tap downloads the file first, so
    // the editor starts only later.
    final Intent[] edit = new Intent[1];
    TestApp.waitUntil(() -> (edit[0] = shadowOf(run.browser).getNextStartedActivity()) != null);
    TextEditorActivity editor = open(edit[0]);
    assertEquals("first text", text(editor).getText().toString().trim());
    menu(editor, R.id.text_editor_edit, "second text");
    menu(editor, R.id.text_editor_save, null);
    // The save reaches the server later, so the test waits for the server's copy to change.
    TestApp.waitUntil(() -> "second text".equals(CloudRun.text(memo)));
    text(editor).setText("third text");
    saveWhileFolderIsAFile(editor, docs, false);
    assertEquals("third text", CloudRun.text(memo));
    // Docs holds only memo.txt, with no aside copy or extra file left by the failed saves, and
    // nothing reached Docs' parent.
    assertEquals(Arrays.asList("memo.txt"), Arrays.asList(docs.list()));
    assertFalse(new File(docs.getParentFile(), "memo.txt").exists());
  }

  @Test
  public void googleDrivesNewAndEditedText() throws Exception {
    // The server folder holds Docs/, and the preference points this provider at that folder.
    File drive = CloudRun.server("drive", "Docs/");
    AppPreferences.put(RuntimeEnvironment.getApplication(), "GOOGLE_DRIVE_FOLDER", drive.getPath());
    CloudRun run = new CloudRun();
    GoogleDriveTest.signIn(run);
    run.openBrowser(0);
    newAndEditedTextReachTheCloud(run, new File(drive, "Docs"));
  }

  @Test
  public void oneDrivesNewAndEditedText() throws Exception {
    File drive = CloudRun.server("onedrive", "Docs/");
    AppPreferences.put(RuntimeEnvironment.getApplication(), "ONEDRIVE_FOLDER", drive.getPath());
    CloudRun run = new CloudRun();
    OneDriveTest.signIn(run);
    run.openBrowser(2);
    newAndEditedTextReachTheCloud(run, new File(drive, "Docs"));
  }

  @Test
  public void dropboxsNewAndEditedText() throws Exception {
    // Dropbox and Box also read the account's name and e-mail or login from account.properties in
    // the server folder.
    File server = CloudRun.server("dropbox", "account.properties=name=Ann Lee\nemail=ann@example.com", "files/Docs/");
    newAndEditedTextReachTheCloud(CloudRun.signedIn(server, "DROPBOX_SERVER_FOLDER", false, 1), new File(server, "files/Docs"));
  }

  @Test
  public void boxsNewAndEditedText() throws Exception {
    File server = CloudRun.server("box", "account.properties=name=Bo Ek\nlogin=bo@example.com", "files/Docs/");
    newAndEditedTextReachTheCloud(CloudRun.signedIn(server, "BOX_SERVER_FOLDER", false, 3), new File(server, "files/Docs"));
  }
}
