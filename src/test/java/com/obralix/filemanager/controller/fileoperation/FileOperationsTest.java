/*
 * Robolectric tests that run local file jobs end to end. FileListDriver opens a list and picks
 * popup items, and answer fills in and confirms dialogs. Copy, move, compress, extract and
 * permanent delete take effect on disk only after runService or copyInto completes the queued
 * ActionWithFileService intent. Moves to the bin, restores and renames are checked by polling or
 * right after the dialog. Results are read back from disk, from RecycleBinMover's records, from
 * the bookmark controller and from toasts.
 */
package com.obralix.filemanager.controller.fileoperation;

import static com.obralix.filemanager.controller.FileListDriver.answer;
import static com.obralix.filemanager.controller.FileListDriver.copyInto;
import static com.obralix.filemanager.controller.FileListDriver.dialog;
import static com.obralix.filemanager.controller.FileListDriver.path;
import static com.obralix.filemanager.controller.FileListDriver.read;
import static com.obralix.filemanager.controller.FileListDriver.string;
import static com.obralix.filemanager.controller.FileListDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.controller.FileListDriver;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.recyclebin.RecycleBinMover;
import com.obralix.filemanager.services.ActionWithFileService;
import com.obralix.filemanager.viewer.texteditor.TextEditorActivity;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The local file jobs of [engine] (#3), each from the app's start: chosen in a file list's popup
 * and dialogs, and run by ActionWithFileService with the intent the dialogs started.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

  @Test
  public void copiesAndMovesFilesAndFoldersIntoAnotherFolder() throws Exception {
    TestApp.file("Work/a.txt", "alpha");
    TestApp.file("Work/dir/sub/x.txt", "xray");
    path("Copies").mkdirs();
    path("Moved").mkdirs();
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    // Copying a file and a folder together copies the folder's tree recursively and leaves both
    // sources in Work.
    d.pickForSelection(R.string.lbl_copy_to, "a.txt", "dir");
    copyInto(R.id.ll_target_internal, "Copies");
    assertEquals(string(R.string.txt_copy_success), toast());
    assertEquals("alpha", read(path("Copies/a.txt")));
    assertEquals("xray", read(path("Copies/dir/sub/x.txt")));
    assertTrue(path("Work/a.txt").exists() && path("Work/dir/sub/x.txt").exists());

    d.pickForSelection(R.string.lbl_move_to, "a.txt", "dir");
    copyInto(R.id.ll_target_internal, "Moved");
    assertEquals(string(R.string.message_move_success), toast());
    assertEquals("alpha", read(path("Moved/a.txt")));
    assertEquals("xray", read(path("Moved/dir/sub/x.txt")));
    // Move removes both the file and the whole folder tree from Work.
    assertFalse(path("Work/a.txt").exists() || path("Work/dir").exists());

    // Pasted into the folder it sits in, a copied file is refused and stays whole.
    d.open(R.id.ll_internal_settings, "Moved");
    // Copies a.txt to the clipboard from Moved, then pastes it back into Moved through the more
    // button with nothing selected.
    d.pickForSelection(R.string.lbl_copy, "a.txt");
    d.settle();
    d.main.findViewById(R.id.more_selected).performClick();
    TestApp.clickPopupItem(string(R.string.menu_file_paste));
    FileListDriver.runService();
    assertEquals(string(R.string.message_copy_failed), toast());
    assertEquals("alpha", read(path("Moved/a.txt")));
  }

  @Test
  public void aFolderInACategoryListIsCopiedAndMovedAsItsFilesOfThatKind() throws Exception {
    TestApp.file("Pictures/i.png", "png");
    TestApp.file("Pictures/notes.txt", "text");
    path("Copies").mkdirs();
    path("Moved").mkdirs();
    FileListDriver d = new FileListDriver().open(R.id.ll_images_settings);
    // In the images list, the Pictures row stands for its images only.
    d.pick("Pictures", R.string.lbl_copy_to);
    copyInto(R.id.ll_target_internal, "Copies");
    // Copying Pictures creates Copies/Pictures holding i.png but not notes.txt.
    assertEquals("[i.png]", Arrays.toString(path("Copies/Pictures").list()));
    d.pick("Pictures", R.string.lbl_move_to);
    copyInto(R.id.ll_target_internal, "Moved");
    assertEquals(string(R.string.message_move_success), toast());
    assertEquals("[i.png]", Arrays.toString(path("Moved/Pictures").list()));
    // The move takes only i.png, so notes.txt stays behind in Pictures.
    assertEquals("[notes.txt]", Arrays.toString(path("Pictures").list()));
  }

  @Test
  public void aCopyShowsItsProgressAndStopsOnTheNotificationsCancel() throws Exception {
    path("Work").mkdirs();
    path("Copies").mkdirs();
    try (RandomAccessFile big = new RandomAccessFile(path("Work/big.bin"), "rw")) {
      // 200L << 20 is 209,715,200 bytes; setLength makes a file that large, so the copy is still
      // running when the cancel arrives.
      big.setLength(200L << 20);
    }
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.pick("big.bin", R.string.lbl_copy_to);
    FileListDriver.target(R.id.ll_target_internal, "Copies");
    answer(null);
    Intent copy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    // The queued intent is fed to a service built here instead of through runService, so the test
    // keeps its controller for sending the cancel.
    ServiceController<ActionWithFileService> service =
        Robolectric.buildService(ActionWithFileService.class, copy).create().startCommand(0, 1);
    NotificationManager manager = (NotificationManager) d.main.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification shown = null;
    // Polls every 2 ms until a notification shows non-zero progress, which shows the copy is under
    // way.
    while (shown == null || shown.extras.getInt(Notification.EXTRA_PROGRESS) == 0) {
      Thread.sleep(2);
      List<Notification> all = shadowOf(manager).getAllNotifications();
      shown = all.isEmpty() ? null : all.get(0);
    }
    assertEquals(string(R.string.lbl_copy), shown.extras.getString(Notification.EXTRA_TITLE));
    // The notification's first action is the cancel; its saved intent is delivered as a second
    // start command with id 2.
    service.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
    TestApp.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    TestApp.idle(300);
    assertEquals(string(R.string.message_action_cancel), toast());
    // The target ends up shorter than the source (File.length returns 0 if it is absent), and it
    // is not passed to the media scanner.
    assertTrue(path("Copies/big.bin").length() < path("Work/big.bin").length());
    assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(path("Copies/big.bin").getPath()));
    // The cancelled job removes its notification.
    assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
  }

  @Test
  public void deletesIntoTheBinRestoresEmptiesItAndDeletesPermanently() throws Exception {
    TestApp.file("Work/a.txt", "alpha");
    TestApp.file("Work/b.txt", "bravo");
    TestApp.file("Work/dir/x.txt", "xray");
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.pick("a.txt", R.string.menu_file_delete);
    // The permanent-delete checkbox starts unticked, so this first delete moves a.txt to the bin.
    assertFalse(dialog().isPromptCheckBoxChecked());
    answer(null);
    TestApp.waitUntil(() -> !path("Work/a.txt").exists());
    RecycleBinMover bin = new RecycleBinMover(d.main);
    // RecycleBinMover reads the bin's records, and each record keeps the file's original path.
    assertEquals(path("Work/a.txt").getPath(), bin.getRecycledFiles().get(0).pathOrigin);

    d.open(R.id.ll_recycle_bin_settings);
    d.pick("a.txt", R.string.menu_file_restore);
    TestApp.waitUntil(() -> path("Work/a.txt").exists());
    assertEquals("alpha", read(path("Work/a.txt")));
    // Restoring puts the content back at its original path and removes the record from the bin.
    assertTrue(bin.getRecycledFiles().isEmpty());

    d.open(R.id.ll_internal_settings, "Work");
    d.pick("b.txt", R.string.menu_file_delete);
    dialog().setPromptCheckBoxChecked(true);
    answer(null);
    // With the box ticked, the delete is permanent, runs through the service and leaves no bin
    // record.
    FileListDriver.runService();
    assertFalse(path("Work/b.txt").exists());
    assertTrue(bin.getRecycledFiles().isEmpty());

    // The checkbox remembers the last choice; unticked again, the folder goes to the bin.
    d.pick("dir", R.string.menu_file_delete);
    assertTrue(dialog().isPromptCheckBoxChecked());
    dialog().setPromptCheckBoxChecked(false);
    answer(null);
    TestApp.waitUntil(() -> !path("Work/dir").exists());
    // The bin again holds exactly one record, the one for dir.
    assertEquals(1, bin.getRecycledFiles().size());

    d.open(R.id.ll_recycle_bin_settings);
    d.row("dir");
    // Emptying the bin from the options menu asks for confirmation, then runs as a service job and
    // leaves no records.
    shadowOf(d.main).clickMenuItem(R.id.menu_empty_trash);
    answer(null);
    FileListDriver.runService();
    assertTrue(bin.getRecycledFiles().isEmpty());
    assertEquals(string(R.string.txt_delete_success), toast());
  }

  @Test
  public void renamesAFileAndAFolderAndTheBookmarkFollows() throws Exception {
    TestApp.file("Work/a.txt", "alpha");
    TestApp.file("Work/dir/x.txt", "xray");
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.pick("dir", R.string.popup_rename);
    answer("dir2");
    // Renaming a folder keeps its contents under the new name.
    assertEquals("xray", read(path("Work/dir2/x.txt")));
    d.pick("a.txt", R.string.menu_file_add_favorite);
    d.pick("a.txt", R.string.popup_rename);
    answer("b.txt");
    assertEquals("alpha", read(path("Work/b.txt")));
    assertFalse(path("Work/a.txt").exists());
    // A bookmark follows its file's rename: the new path is bookmarked and the old one is not.
    assertTrue(BaseApplication.getInstance().getController().isBookmarked(path("Work/b.txt").getPath()));
    assertFalse(BaseApplication.getInstance().getController().isBookmarked(path("Work/a.txt").getPath()));
    assertEquals(string(R.string.message_rename_success), toast());
  }

  @Test
  public void createsAFolderAndATextFileAndReadsAndWritesIt() throws Exception {
    path("Work").mkdirs();
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.newItem(0);
    answer("NewDir");
    // newItem(0) creates the folder directly and reports success by toast.
    assertTrue(path("Work/NewDir").isDirectory());
    assertEquals(string(R.string.lbl_create_folder_success), toast());

    d.newItem(1);
    answer("notes");
    Intent create = shadowOf(d.main).getNextStartedActivityForResult().intent;
    // newItem(1) writes nothing itself. It starts the text editor for a result with
    // ACTION_NEW_LOCAL_FILE, and the name "notes" becomes notes.txt when the editor saves.
    assertEquals("ACTION_NEW_LOCAL_FILE", create.getAction());
    TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, create).setup().get();
    ((EditText) editor.findViewById(R.id.text_editor_content)).setText("first line");
    shadowOf(editor).clickMenuItem(R.id.text_editor_save);
    assertEquals("first line", read(path("Work/notes.txt")));

    d.open(R.id.ll_internal_settings, "Work", "notes.txt");
    // Opening notes.txt from the list starts the editor, which is built here from the started
    // intent.
    editor = Robolectric.buildActivity(TextEditorActivity.class, shadowOf(d.main).getNextStartedActivity()).setup().get();
    EditText text = (EditText) editor.findViewById(R.id.text_editor_content);
    // trim drops any whitespace the editor may add around the loaded text.
    assertEquals("first line", text.getText().toString().trim());
    // Edit is clicked before the text is changed, and save then writes the new line over the old
    // one.
    shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
    text.setText("second line");
    shadowOf(editor).clickMenuItem(R.id.text_editor_save);
    assertEquals("second line", read(path("Work/notes.txt")));
  }

  @Test
  public void compressesIntoAZipAndExtractsItIntoAFolderThatOpens() throws Exception {
    TestApp.file("Work/a.txt", "alpha");
    TestApp.file("Work/dir/sub/x.txt", "xray");
    TestApp.file("Work/bad.zip", "not a zip");
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.pickForSelection(R.string.lbl_compress, "a.txt", "dir");
    // With a.txt and dir selected, the name dialog proposes dir.
    assertEquals("dir", dialog().getInputEditText().getText().toString());
    answer("pack");
    FileListDriver.runService();
    assertEquals(string(R.string.message_zip_success), toast());
    List<String> entries = new ArrayList<>();
    try (ZipFile zip = new ZipFile(path("Work/pack.zip"))) {
      for (ZipEntry entry : Collections.list(zip.entries())) {
        entries.add(entry.getName());
      }
    }
    Collections.sort(entries);
    // Sorted entry names hold only the files, with paths relative to Work, and no separate folder
    // entries.
    assertEquals("[a.txt, dir/sub/x.txt]", entries.toString());

    assertTrue(path("Work/a.txt").delete());
    d.row("pack.zip").performClick();
    answer(null);
    // Tapping pack.zip asks for confirmation and then proposes pack, the archive's name without
    // .zip.
    assertEquals("pack", dialog().getInputEditText().getText().toString());
    answer("out");
    FileListDriver.runService();
    assertEquals(string(R.string.message_extract_success), toast());
    assertEquals("alpha", read(path("Work/out/a.txt")));
    assertEquals("xray", read(path("Work/out/dir/sub/x.txt")));
    // The extracted folder out opens, with folders listed first: dir before a.txt, even though
    // a.txt sorts earlier by name.
    TestApp.waitUntil(() -> d.names().equals(Arrays.asList("dir", "a.txt")));

    d.open(R.id.ll_internal_settings, "Work");
    d.row("bad.zip").performClick();
    answer(null);
    answer("bad");
    FileListDriver.runService();
    // bad.zip holds plain text, so extracting it reports failure.
    assertEquals(string(R.string.message_extract_failed), toast());
  }
}
