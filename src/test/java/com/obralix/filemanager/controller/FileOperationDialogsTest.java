/*
 * Robolectric tests that drive file lists through FileListDriver. Each test seeds text files under
 * storage with TestApp.file and opens a list by its drawer or home entry. It then opens a row's
 * popup or the selection popup, answers the dialogs that follow, and checks the toast, the
 * dialog's text, the started intent or the files on disk. Jobs handed to the file service only run
 * when FileListDriver.runService is called, so disk checks after a copy, a paste or a bin delete
 * come after that call. The helpers text and assertItems read the newest dialog's views and
 * compare popup items by their joined list text.
 */
package com.obralix.filemanager.controller;

import static com.obralix.filemanager.controller.FileListDriver.answer;
import static com.obralix.filemanager.controller.FileListDriver.dialog;
import static com.obralix.filemanager.controller.FileListDriver.path;
import static com.obralix.filemanager.controller.FileListDriver.string;
import static com.obralix.filemanager.controller.FileListDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.utils.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The file popup and action dialogs of [dialogs] (#4), each reached from a file list after the
 * app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationDialogsTest {
  /**
   * Items shared by every plain file's popup, in display order. The text ends with a comma and a
   * space, so a test appends only the kind-specific items: for a.txt this gives the shared items
   * plus "Add to favorites", which assertItems wraps in brackets.
   */
  private static final String FILE_ITEMS = "Open, Open with, Delete, Send Anywhere, Copy, Copy to, Move to, Compress, Rename, "
      + "Properties, Share, ";

  /** The popup shows exactly the items FileContextMenu's rules allow for the selection and the list. */
  @Test
  public void aFolderListsPopupShowsItsItemsForEachKindOfSelection() throws Exception {
    // One entry of each kind (text, folder, zip, image, audio), so that each gets its own popup.
    TestApp.file("Work/a.txt", "alpha");
    TestApp.file("Work/dir/x.txt", "xray");
    TestApp.file("Work/p.zip", "zip");
    TestApp.file("Work/i.png", "png");
    TestApp.file("Work/s.mp3", "mp3");
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    // A plain file shows the shared items. A folder drops Open with, Send Anywhere and Share. A
    // zip swaps Compress for Extract and drops Open with. An image adds the wallpaper item and an
    // audio file adds the ringtone item.
    assertItems(FILE_ITEMS + "Add to favorites", d.popup("a.txt"));
    assertItems("Open, Delete, Copy, Copy to, Move to, Compress, Rename, Properties, Add to favorites", d.popup("dir"));
    assertItems("Open, Delete, Send Anywhere, Copy, Copy to, Move to, Extract, Rename, Properties, Share, Add to favorites",
        d.popup("p.zip"));
    assertItems(FILE_ITEMS + "Set as wallpaper, Add to favorites", d.popup("i.png"));
    assertItems(FILE_ITEMS + "Set as ringtone, Add to favorites", d.popup("s.mp3"));

    // The last popup opened was the one for s.mp3, so this marks that file, and its next popup
    // swaps the item for "Remove from favorites".
    TestApp.clickPopupItem("Add to favorites");
    assertItems(FILE_ITEMS + "Set as ringtone, Remove from favorites", d.popup("s.mp3"));
    TestApp.idle(100);
    // With two rows selected, the popup keeps only the bulk actions: no Open, Rename, Properties
    // or favorites item.
    assertItems("Deselect all, Delete, Send Anywhere, Copy, Copy to, Move to, Compress, Share", d.selectionPopup("a.txt", "i.png"));
    // Clears the selection, so the reopened list below starts with nothing selected.
    TestApp.clickPopupItem("Deselect all");

    d.open(R.id.ll_internal_settings, "Work");
    d.settle();
    // With no row selected, the toolbar's more button lists folder-level items instead of file
    // items.
    d.main.findViewById(R.id.more_selected).performClick();
    assertItems("Select, Paste, Storage permission, Receive here", FileListDriver.shownItems());
  }

  @Test
  public void favoritesRecycleBinAndImageListsShowTheirItems() throws Exception {
    TestApp.file("Work/a.txt", "alpha");
    TestApp.file("Work/b.txt", "bravo");
    TestApp.file("Pictures/i.png", "png");
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    // Marks a.txt as a favorite and deletes b.txt. answer(null) confirms the delete dialog without
    // typing, which sends b.txt to the bin.
    d.pick("a.txt", R.string.menu_file_add_favorite);
    d.pick("b.txt", R.string.menu_file_delete);
    FileListDriver.answer(null);

    d.open(R.id.ll_favorites_settings);
    // In favorites, the popup drops Delete, Move to, Rename and Compress and adds "Open containing
    // folder".
    assertItems("Open, Open with, Open containing folder, Send Anywhere, Copy, Copy to, Properties, Share, Remove from favorites",
        d.popup("a.txt"));
    TestApp.clickPopupItem("Open containing folder");
    // The containing folder is Work, which by now holds only a.txt because b.txt went to the bin.
    TestApp.waitUntil(() -> d.names().equals(Arrays.asList("a.txt")));

    d.open(R.id.ll_recycle_bin_settings);
    // A recycled item offers only Delete, Properties and Restore.
    assertItems("Delete, Properties, Restore", d.popup("b.txt"));

    d.open(R.id.ll_images_settings);
    // The images list fills in later, so the test waits for any row before opening its selection
    // popup.
    TestApp.waitUntil(() -> !d.names().isEmpty());
    List<String> items = d.selectionPopup(d.names().get(0));
    // Checked with containsAll, so only these three items are pinned down, not the popup's full
    // list or its order.
    assertTrue(items.toString(), items.containsAll(Arrays.asList("Select or deselect", "Settings", "Deselect all")));
  }


  @Test
  public void showsThePropertiesOfAFileAndOfARecycledItemWhichIsDeletedWithoutTheCheckbox() throws Exception {
    File a = TestApp.file("Work/a.txt", "alpha");
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.pick("a.txt", R.string.lbl_file_properties);
    assertEquals("a.txt", text(R.id.tv_name_properties));
    assertEquals(a.getPath(), text(R.id.tv_location_properties));
    // The size field shows AppUtils.formatSize(5) because "alpha" is five bytes.
    assertEquals(AppUtils.formatSize(5), text(R.id.tv_filesize_properties));

    d.pick("a.txt", R.string.menu_file_delete);
    answer(null);
    // A delete left unticked moves the file to the bin straight away, so waiting for the file to
    // vanish is enough and no runService call is needed.
    TestApp.waitUntil(() -> !a.exists());
    d.open(R.id.ll_recycle_bin_settings);
    // Tapping a bin row opens the recycle properties dialog, which shows the original path and a
    // non-empty delete date.
    d.row("a.txt").performClick();
    assertEquals("a.txt", text(R.id.tv_name_recycle_properties));
    assertEquals(a.getPath(), text(R.id.tv_original_path_properties));
    assertEquals(AppUtils.formatSize(5), text(R.id.tv_filesize_recycle_properties));
    assertFalse(text(R.id.tv_date_delete_properties).isEmpty());

    d.pick("a.txt", R.string.menu_file_delete);
    assertEquals(string(R.string.txt_confirm_delete_file), dialog().getContentView().getText().toString());
    // Deleting from the bin uses the plain file-delete message and has no prompt checkbox.
    assertNull(dialog().findViewById(com.afollestad.materialdialogs.R.id.md_promptCheckbox));
    answer(null);
    FileListDriver.runService();
    // The permanent delete runs through the service, and afterwards the bin's .files folder under
    // .recyclebin_app_2 lists no entries.
    assertEquals(0, path(".recyclebin_app_2/.files").list().length);
  }

  @Test
  public void copiesThroughThePickerIntoAFolderMadeThereAndPastesTheCopiedItems() throws Exception {
    TestApp.file("Work/a.txt", "alpha");
    TestApp.file("Work/b.txt", "bravo");
    path("Other").mkdirs();
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.pick("a.txt", R.string.lbl_copy_to);
    MaterialDialog picker = dialog();
    // The Copy to picker opens with its positive button disabled, before any target is chosen.
    assertFalse(picker.getActionButton(DialogAction.POSITIVE).isEnabled());
    FileListDriver.target(R.id.ll_target_internal);
    // With internal storage chosen as the target, the add-folder icon asks for a name, and the
    // folder Fresh is created and reported by toast.
    picker.findViewById(R.id.iv_add_folder).performClick();
    answer("Fresh");
    assertEquals(string(R.string.lbl_create_folder_success), toast());
    // Shows the picker again before the next target call, which navigates into Fresh; the path
    // label then reads storage/Fresh.
    picker.show();
    FileListDriver.target(R.id.ll_target_internal, "Fresh");
    assertEquals("storage/Fresh", text(R.id.tv_target_copy));
    answer(null);
    FileListDriver.runService();
    // The copy exists on disk only after runService has run the intent that the confirmation
    // queued.
    assertTrue(path("Fresh/a.txt").isFile());

    // Into a folder that already holds the name, nothing starts.
    d.pick("a.txt", R.string.lbl_copy_to);
    FileListDriver.target(R.id.ll_target_internal, "Fresh");
    answer(null);
    assertEquals(string(R.string.txt_file_exist), toast());
    // getNextStartedService returns null here, so the refused copy queued no intent for the
    // service.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

    // Plain Copy only fills the clipboard. The paste is done from the other folder's more menu,
    // with nothing selected.
    d.pickForSelection(R.string.lbl_copy, "a.txt", "b.txt");
    assertEquals(string(R.string.message_clipboard), toast());
    d.open(R.id.ll_internal_settings, "Other");
    d.settle();
    d.main.findViewById(R.id.more_selected).performClick();
    TestApp.clickPopupItem(string(R.string.menu_file_paste));
    FileListDriver.runService();
    // A paste copies, so the source a.txt is still in Work.
    assertTrue(path("Other/a.txt").isFile() && path("Other/b.txt").isFile() && path("Work/a.txt").isFile());
  }

  @Test
  public void nameDialogsRefuseAnEmptyOrInvalidNameAndRenameAsksBeforeTheExtensionChanges() throws Exception {
    TestApp.file("Work/a.txt", "alpha");
    TestApp.file("Work/a.zip", "zip");
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.pick("a.txt", R.string.popup_rename);
    // Rename preselects the base name: for a.txt the selection ends at 1, just before the dot, so
    // typing replaces only "a".
    assertEquals(1, dialog().getInputEditText().getSelectionEnd());
    // A single space counts as empty and is refused with a toast.
    answer(" ");
    assertEquals(string(R.string.message_name_can_not_empty), toast());
    d.pick("a.txt", R.string.popup_rename);
    // Builds 251 "n" characters by filling a char array with zero chars and replacing each one;
    // that length is refused as too long.
    answer(new String(new char[251]).replace('\0', 'n'));
    assertEquals(string(R.string.message_filename_too_long), toast());
    d.pick("a.txt", R.string.popup_rename);
    answer("a?.txt");
    // A name with "?" gets past the empty and length checks, and the failure toast names the
    // attempted name.
    assertEquals("Could not rename to a?.txt", toast());
    d.pick("a.txt", R.string.lbl_compress);
    answer("a*");
    assertEquals("Could not create a*", toast());
    d.pick("a.txt", R.string.lbl_compress);
    answer("a");
    // Compressing to "a" collides with the existing a.zip, which shows that the .zip suffix is
    // added before the existence check.
    assertEquals(string(R.string.txt_file_exist), toast());
    // newItem(0) is the new-folder item and newItem(1) the new-text-file item. For the text file,
    // "a" collides with a.txt, because the name gets .txt, just as "notes" becomes notes.txt in
    // FileOperationsTest.
    d.newItem(0);
    answer("b:c");
    assertEquals("Could not create b:c", toast());
    d.newItem(1);
    answer("a");
    assertEquals(string(R.string.txt_file_exist), toast());
    d.row("a.zip").performClick();
    // Tapping a zip first asks for confirmation and then shows the extract name dialog, where an
    // empty name is refused.
    answer(null);
    answer("");
    assertEquals(string(R.string.message_name_can_not_empty), toast());
    // None of the refused names queued a service intent.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

    d.pick("a.txt", R.string.popup_rename);
    answer("a.md");
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(string(R.string.message_change_extension), shadowOf(ask).getMessage().toString());
    // A rename that changes the extension, here from .txt to .md, asks first, and the negative
    // button leaves a.txt as it is.
    ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    TestApp.idle(100);
    d.pick("a.txt", R.string.popup_rename);
    answer("a.md");
    // When the same rename is asked again, the positive button carries it out.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestApp.idle(100);
    assertTrue(path("Work/a.md").exists() && !path("Work/a.txt").exists());
  }

  @Test
  public void setsAnImageAsWallpaperAndASongAsRingtone() throws Exception {
    path("Work").mkdirs();
    // Unlike the other seeded files, i.png gets bytes decoded from a Base64 string instead of
    // plain text.
    Files.write(path("Work/i.png").toPath(), Base64.decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
    TestApp.file("Work/s.mp3", "mp3");
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.pick("i.png", R.string.menu_file_set_wallpaper);
    // The wallpaper toast is polled for, while the ringtone toast below is checked at once.
    TestApp.waitUntil(() -> string(R.string.lbl_set_wallpaper_successfully).equals(toast()));
    // Robolectric's WallpaperManager shadow keeps the bitmap that was set for the system flag.
    assertNotNull(shadowOf(WallpaperManager.getInstance(d.main)).getBitmap(WallpaperManager.FLAG_SYSTEM));

    d.pick("s.mp3", R.string.menu_file_set_ringtone);
    assertEquals(string(R.string.message_set_ringtone_success), toast());
    // The default ringtone setting now holds a URI.
    assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(d.main, RingtoneManager.TYPE_RINGTONE));
  }

  @Test
  public void opensOpensWithAndShares() throws Exception {
    TestApp.file("Work/a.pdf", "pdf");
    TestApp.file("Work/b.txt", "bravo");
    FileListDriver d = new FileListDriver().open(R.id.ll_internal_settings, "Work");
    d.pick("a.pdf", R.string.menu_file_open);
    Intent open = shadowOf(d.main).getNextStartedActivity();
    // Open may wrap its view intent in a chooser, so the inner intent is taken from EXTRA_INTENT
    // when the action is ACTION_CHOOSER.
    Intent view = Intent.ACTION_CHOOSER.equals(open.getAction()) ? (Intent) open.getParcelableExtra(Intent.EXTRA_INTENT) : open;
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("application/pdf", view.getType());
    // The MIME type follows the .pdf extension, and the data is the URI that AppUtils.getUri
    // builds for the file's path.
    assertEquals(AppUtils.getUri(path("Work/a.pdf").getPath(), d.main), view.getData());

    d.pick("b.txt", R.string.menu_file_open_with);
    Intent chooser = shadowOf(d.main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // Open with starts a chooser whose wrapped intent is a view intent.
    assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

    d.pickForSelection(R.string.menu_file_share, "a.pdf", "b.txt");
    Intent share = (Intent) shadowOf(d.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
    // Sharing two selected files sends one ACTION_SEND_MULTIPLE intent, wrapped in a chooser, with
    // two stream URIs.
    assertEquals(2, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
  }

  /**
   * Reads a TextView from the newest dialog of any kind, so it works for the properties dialogs
   * and the copy picker alike.
   */
  private static String text(int id) {
    return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
  }

  /**
   * Compares by List.toString, so item order matters and items are joined with a comma and a space
   * inside brackets.
   */
  private static void assertItems(String expected, List<String> shown) {
    assertEquals("[" + expected + "]", shown.toString());
  }
}
