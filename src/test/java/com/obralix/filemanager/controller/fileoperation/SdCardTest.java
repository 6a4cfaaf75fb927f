/*
 * Drives the file manager under Robolectric against a removable volume that is only a folder,
 * card(), beside primary external storage. The DeviceWithCard shadow reports that folder as the
 * second app-files volume, and CardDocuments, registered under the external storage documents
 * authority, maps document ids "1234-ABCD:path" onto files in it. Each test opens the file list
 * through start(), which registers the provider first, then acts on the card. When a write needs
 * access, grant() answers the system folder picker with TREE. Assertions read the real files under
 * card() afterwards.
 */
package com.obralix.filemanager.controller.fileoperation;

import static com.obralix.filemanager.controller.FileListDriver.answer;
import static com.obralix.filemanager.controller.FileListDriver.copyInto;
import static com.obralix.filemanager.controller.FileListDriver.path;
import static com.obralix.filemanager.controller.FileListDriver.read;
import static com.obralix.filemanager.controller.FileListDriver.string;
import static com.obralix.filemanager.controller.FileListDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.widget.EditText;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.controller.FileListDriver;
import com.obralix.filemanager.viewer.texteditor.TextEditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The SD card writes of [engine] (#3), through the tree URI the user grants. The device here has a
 * removable volume 1234-ABCD (a folder), which the system's storage provider serves as documents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardTest.DeviceWithCard.class)
public class SdCardTest {
  /**
   * The tree's root document id is "1234-ABCD:" (%3A is an encoded colon), so the grant covers the
   * whole card; uri() builds every document URI under this tree.
   */
  private static final Uri TREE = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");

  /**
   * Both the shadow and the provider resolve paths against this folder, which sits beside the
   * primary external storage directory rather than inside it.
   */
  static File card() {
    return new File(Environment.getExternalStorageDirectory().getParentFile(), "1234-ABCD");
  }

  /** The device reports the card as its second volume of app files. */
  @Implements(className = ShadowContextImpl.CLASS_NAME)
  public static class DeviceWithCard extends ShadowContextImpl {
    /**
     * Keeps the primary entry from the default shadow as index 0 and adds the card as index 1,
     * which is how the app finds a second volume.
     */
    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
      // Mirrors the Android/data/<package>/files layout on the card, with the requested type as a
      // subfolder.
      File onCard = new File(card(), "Android/data/com.easy.filemanager.fileexplorer/files/" + type);
      // Creates the folder so the returned path exists; if it is already there, mkdirs returns
      // false and nothing changes.
      onCard.mkdirs();
      return new File[]{super.getExternalFilesDirs(type)[0], onCard};
    }
  }

  /**
   * The system's storage provider as apps reach it: documents "1234-ABCD:path" of the card (its
   * other calls answered as an empty store).
   */
  public static class CardDocuments extends FileListDriver.MediaStoreAsOnADevice {
    /**
     * Strips the document id up to its first colon and resolves the rest under card():
     * "1234-ABCD:Music/m.txt" gives card()/Music/m.txt. An id with no colon has indexOf -1, so the
     * whole id is used.
     */
    private static File file(Uri uri) {
      String id = DocumentsContract.getDocumentId(uri);
      return new File(card(), id.substring(id.indexOf(':') + 1));
    }

    /**
     * The inverse of file(): card()/Music/a.txt relativizes to "Music/a.txt" and becomes the
     * document "1234-ABCD:Music/a.txt" under TREE.
     */
    private Uri uri(File file) {
      return DocumentsContract.buildDocumentUriUsingTree(TREE, "1234-ABCD:" + card().toPath().relativize(file.toPath()));
    }

    /**
     * A URI ending in "children" lists the folder's entries, one row each; any other URI answers
     * with a single row for the document itself.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      MatrixCursor cursor = new MatrixCursor(projection);
      // listFiles() returns null for a plain file, and the null check in the loop then yields an
      // empty cursor.
      File[] files = "children".equals(uri.getLastPathSegment()) ? file(uri).listFiles() : new File[]{file(uri)};
      // The loop ends at the first entry that does not exist, so a document that is missing gives
      // no rows at all.
      for (int i = 0; files != null && i < files.length && files[i].exists(); i++) {
        // The id is rebuilt through uri() so it carries the "1234-ABCD:" prefix. Folders report
        // the directory MIME type, and every row advertises delete and create so the app offers
        // those actions.
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, DocumentsContract.getDocumentId(uri(files[i])))
            .add(Document.COLUMN_DISPLAY_NAME, files[i].getName())
            .add(Document.COLUMN_MIME_TYPE, files[i].isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
            .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_DIR_SUPPORTS_CREATE);
      }
      return cursor;
    }

    /** Creates, renames and deletes documents, as DocumentsContract asks through call(). */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
      // The target document arrives as the "uri" extra: the parent folder for create, the document
      // itself for rename and delete.
      File file = file((Uri) extras.getParcelable("uri"));
      String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
      try {
        // Methods are matched by suffix. For create, the directory MIME type selects mkdir and any
        // other type makes an empty file.
        if (method.endsWith("createDocument")) {
          file = new File(file, name);
          boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? file.mkdir()
              : file.createNewFile();
        } else if (method.endsWith("renameDocument") && file.renameTo(new File(file.getParentFile(), name))) {
          // After a successful rename, file points at the new name so the reply names the renamed
          // document. A failed rename matches no branch and the old URI is returned.
          file = new File(file.getParentFile(), name);
        } else if (method.endsWith("deleteDocument")) {
          // The app's own recursive delete removes a folder with its contents; the reply still
          // names the deleted path.
          FileOperations.deleteRecursively(file);
        }
      } catch (IOException e) {
        // createNewFile's IOException is rethrown unchecked so it surfaces from call().
        throw new IllegalStateException(e);
      }
      // Registering a stream after every call lets a document just created or renamed be written
      // at once.
      writable(file);
      Bundle out = new Bundle();
      // The caller reads the resulting document back from the "uri" key of this bundle.
      out.putParcelable("uri", uri(file));
      return out;
    }

    /**
     * A document is written through a stream on its file: closing the stream of a
     * ParcelFileDescriptor needs java.io opened to Robolectric, which the test JVM does not do.
     */
    private void writable(final File file) {
      // Whenever the app opens an output stream on this URI, the shadow resolver now hands out a
      // FileOutputStream. That stream truncates the file, so every write replaces the whole
      // content.
      shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri(file), new Supplier<OutputStream>() {
        @Override
        public OutputStream get() {
          try {
            return new FileOutputStream(file);
          } catch (IOException e) {
            throw new IllegalStateException(e);
          }
        }
      });
    }
  }

  @Test
  public void aFolderMadeBeforeTheGrantACopyOntoTheCardARenameAndADeleteGoThroughTheTree() throws Exception {
    TestApp.file("Work/a.txt", "alpha");
    new File(card(), "Music").mkdirs();
    Files.write(new File(card(), "Music/m.txt").toPath(), "mike".getBytes("UTF-8"));
    // Opens the card's Music folder before any grant has been made.
    FileListDriver d = start(R.id.ll_sdcard_settings, "Music");
    // A copy off the card needs no grant; the picker it used leaves no trace on the next dialog.
    d.pick("m.txt", R.string.lbl_copy_to);
    copyInto(R.id.ll_target_internal);
    assertEquals("mike", read(path("m.txt")));
    // The first new-item entry makes a folder named NewDir. Writing on the card needs the tree, so
    // grant() runs before the success toast.
    d.newItem(0);
    answer("NewDir");
    grant(d);
    assertEquals(string(R.string.lbl_create_folder_success), toast());
    assertTrue(new File(card(), "Music/NewDir").isDirectory());

    d.open(R.id.ll_internal_settings, "Work");
    d.pick("a.txt", R.string.lbl_copy_to);
    // Copies from internal storage into the card's Music folder, now written through the tree.
    copyInto(R.id.ll_target_sdcard, "Music");
    assertEquals(string(R.string.txt_copy_success), toast());
    assertEquals("alpha", read(new File(card(), "Music/a.txt")));

    d.open(R.id.ll_sdcard_settings, "Music");
    d.pick("a.txt", R.string.popup_rename);
    answer("b.txt");
    assertEquals("alpha", read(new File(card(), "Music/b.txt")));
    d.pick("b.txt", R.string.menu_file_delete);
    // Ticks the dialog's check box and confirms; runService() then runs the deletion the app
    // queued.
    FileListDriver.dialog().setPromptCheckBoxChecked(true);
    answer(null);
    FileListDriver.runService();
    // The TreeSet sorts the listing, so the check does not depend on directory order: b.txt is
    // gone and the other two entries remain.
    assertEquals("[NewDir, m.txt]", new TreeSet<>(Arrays.asList(new File(card(), "Music").list())).toString());
  }

  @Test
  public void textZipAndExtractOnTheCardGoThroughTheTree() throws Exception {
    File notes = new File(card(), "Docs/notes.txt");
    notes.getParentFile().mkdirs();
    Files.write(notes.toPath(), "first".getBytes("UTF-8"));
    new File(card(), "Docs/e/f").mkdirs();
    FileListDriver d = start(R.id.ll_sdcard_settings);
    d.settle();
    d.main.findViewById(R.id.more_selected).performClick();
    // Here access is granted up front from the more menu instead of on the first write.
    TestApp.clickPopupItem(string(R.string.menu_file_sdcard_access));
    grant(d);

    d.open(R.id.ll_sdcard_settings, "Docs", "notes.txt");
    // Opening the text file starts the editor, which is built from the intent the list activity
    // started.
    TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, shadowOf(d.main).getNextStartedActivity()).setup().get();
    shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
    ((EditText) editor.findViewById(R.id.text_editor_content)).setText("second");
    // Saving writes through the stream registered for the document, so the file on the card holds
    // "second".
    shadowOf(editor).clickMenuItem(R.id.text_editor_save);
    assertEquals(string(R.string.message_save_file_success), toast());
    assertEquals("second", read(notes));

    // Compresses the file and folder e together into pack.zip; the empty subfolder f must survive
    // the round trip.
    d.pickForSelection(R.string.lbl_compress, "notes.txt", "e");
    answer("pack");
    FileListDriver.runService();
    assertEquals(string(R.string.message_zip_success), toast());
    // Tapping the archive opens extraction: the first dialog is answered without input, the second
    // is given the folder name "out".
    d.row("pack.zip").performClick();
    answer(null);
    answer("out");
    FileListDriver.runService();
    assertEquals("second", read(new File(card(), "Docs/out/notes.txt")));
    assertEquals("[f]", Arrays.toString(new File(card(), "Docs/out/e").list()));
  }

  private static FileListDriver start(int drawerEntry, String... folders) throws Exception {
    // The provider must be registered before the list opens so that the authority resolves. The
    // folders are then opened in order below the drawer entry.
    Robolectric.setupContentProvider(CardDocuments.class, "com.android.externalstorage.documents");
    return new FileListDriver().open(drawerEntry, folders);
  }

  /** Goes from the introduction to the system's folder picker, where the user picks the card's root. */
  private static void grant(FileListDriver d) throws Exception {
    d.main.findViewById(R.id.button_sdcard_intro).performClick();
    // Idles long enough for the app to launch the picker; the second idle lets it act on the
    // returned tree.
    TestApp.idle(100);
    Intent pick = shadowOf(d.main).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
    shadowOf(d.main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TREE));
    TestApp.idle(300);
  }
}
