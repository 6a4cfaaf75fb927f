/*
 * Tests SendAnyWhereService against a local SendAnywhereRelay started fresh for each test and set
 * as the service's server. The app's UI starts the service with send_start or receive_start, from
 * the list's options popup or from Home's recent-file popup. The tests take that intent off the
 * started-service queue, run the service from it, and then wait for the key dialog, toasts,
 * broadcasts, or the received files in the target folder. sendFromHome and receive wrap those two
 * routes, and row finds a list row by the exact name it shows.
 */
package com.obralix.filemanager.sendanywhere;

import static com.obralix.filemanager.TestApp.message;
import static com.obralix.filemanager.controller.FileListDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;
import com.utils.AppPreferences;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import relay.SendAnywhereRelay;

@RunWith(RobolectricTestRunner.class)
public class SendAnyWhereServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private SendAnywhereRelay relay;

  @Before
  public void startRelay() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Port 0 lets the relay pick a free port, read back through getListeningPort.
    relay = new SendAnywhereRelay(0);
    relay.start();
    // Must be set before a service is built, so the service reaches this relay.
    AppPreferences.put(app, SendAnyWhereService.KEY_SENDANYWHERE_SERVER, "http://127.0.0.1:" + relay.getListeningPort());
  }

  @After
  public void stopRelay() {
    relay.stop();
  }

  @Test
  public void twoFilesSentFromAListGiveAKeyThatReceivesTheSameBytesIntoAFolder() throws Exception {
    TestApp.file("Send/a.bin", "first file");
    TestApp.file("Send/b.bin", "second file");
    // An empty target folder for the receive half.
    new File(TestApp.storage(), "Inbox").mkdirs();
    MainActivity main = TestApp.startMain(null);
    main.findViewById(R.id.ll_internal_home).performClick();
    TestApp.idle(500);
    row(main, "Send").performClick();
    TestApp.idle(500);
    // A long click starts selection with a.bin, and the click that follows adds b.bin.
    row(main, "a.bin").performLongClick();
    TestApp.idle(100);
    row(main, "b.bin").performClick();
    main.findViewById(R.id.more_selected).performClick();
    TestApp.idle(100);
    TestApp.clickPopupItem("Send Anywhere");
    Intent send = shadowOf(app).getNextStartedService();
    assertEquals("send_start", send.getAction());
    assertEquals(2, send.getStringArrayListExtra("send_paths").size());
    Robolectric.buildService(SendAnyWhereService.class, send).create().startCommand(0, 1);
    // The key dialog's message is "Key: " followed by the key, so the key starts at index 5.
    TestApp.waitUntil(() -> message(ShadowDialog.getLatestDialog()).startsWith("Key: "));
    AlertDialog keyDialog = (AlertDialog) ShadowDialog.getLatestDialog();
    String key = message(keyDialog).substring(5);
    // Clears older started activities, so the chooser is the next one.
    shadowOf(main).clearNextStartedActivities();
    keyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestApp.idle(100);
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The share chooser wraps a text intent holding the same "Key: " message.
    assertEquals("Key: " + key, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

    // Back out of Send to the storage root, where Inbox is listed.
    main.onBackPressed();
    TestApp.idle(500);
    row(main, "Inbox").performClick();
    TestApp.idle(500);
    receive(main, key);
    RecyclerView inbox = main.findViewById(R.id.list_item);
    // Each poll moves the clock on 200 ms, so the list's delayed reload runs and shows both files.
    TestApp.waitUntil(() -> later(200) && row(inbox, "a.bin") != null && row(inbox, "b.bin") != null);
    // The received files hold the same bytes as the sent ones.
    assertEquals("first file", read(new File(TestApp.storage(), "Inbox/a.bin")));
    assertEquals("second file", read(new File(TestApp.storage(), "Inbox/b.bin")));
  }

  @Test
  public void aWrongOrEmptyKeyGivesTheCodesMessagesAndReceivesNothing() throws Exception {
    MainActivity main = TestApp.startMain(null);
    main.findViewById(R.id.ll_internal_home).performClick();
    TestApp.idle(500);
    // The relay never gave out this key, so the transfer fails.
    receive(main, "123");
    TestApp.waitUntil(() -> app.getString(R.string.message_transfer_failed).equals(ShadowToast.getTextOfLatestToast()));
    // No receive_success broadcast is sent on failure.
    assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "receive_success".equals(i.getAction())));
    main.findViewById(R.id.more_selected).performClick();
    TestApp.clickPopupItem("Receive here");
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals(app.getString(R.string.message_input_receive), ShadowToast.getTextOfLatestToast());
    // An empty key starts no service; the receive above already consumed its own intent.
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void homeSendsARecentFileForAKeyThatCopyPutsOnTheClipboard() throws Exception {
    TestApp.file("Download/c.txt", "recent");
    sendFromHome();
    TestApp.waitUntil(() -> message(ShadowDialog.getLatestDialog()).startsWith("Key: "));
    AlertDialog keyDialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The neutral button copies the key.
    keyDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    TestApp.idle(100);
    String key = message(keyDialog).substring(5);
    // The clipboard holds the bare key, without the "Key: " prefix.
    assertEquals(key, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    assertEquals(app.getString(R.string.msg_clipboard), ShadowToast.getTextOfLatestToast());
    assertFalse(keyDialog.isShowing());
  }

  @Test
  public void aSendTheRelayCannotTakeIsCancelledAndItsWaitingDialogClosed() throws Exception {
    // With the relay down, the service can't get a key.
    relay.stop();
    TestApp.file("Download/c.txt", "recent");
    sendFromHome();
    TestApp.waitUntil(() -> app.getString(R.string.message_transfer_failed).equals(ShadowToast.getTextOfLatestToast()));
    // The failed send is cancelled with a send_cancel broadcast.
    assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "send_cancel".equals(i.getAction())));
    Dialog waiting = ShadowDialog.getLatestDialog();
    // The latest dialog is the waiting one, which is closed without a key dialog ever showing.
    assertEquals(app.getString(R.string.message_generating_key), message(waiting));
    assertFalse(waiting.isShowing());
  }

  /** Home's recent file c.txt sent from its popup; runs the service it starts. */
  private void sendFromHome() throws Exception {
    MainActivity main = TestApp.startMain(null);
    // Waits until Home's recent list shows the file.
    TestApp.waitUntil(() -> row(main.findViewById(R.id.rv_recent_file), "c.txt") != null);
    // Opens the popup menu of the row's own icon.
    row(main.findViewById(R.id.rv_recent_file), "c.txt").findViewById(R.id.iv_popup_list_recent).performClick();
    TestApp.clickPopupItem("Send Anywhere");
    Intent send = shadowOf(app).getNextStartedService();
    assertEquals("send_start", send.getAction());
    Robolectric.buildService(SendAnyWhereService.class, send).create().startCommand(0, 1);
  }

  /** Receive here, in the list's options popup, with the key typed into its dialog; runs the service it starts. */
  private void receive(MainActivity main, String key) throws Exception {
    main.findViewById(R.id.more_selected).performClick();
    TestApp.clickPopupItem("Receive here");
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    dialog.getInputEditText().setText(key);
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    Intent intent = shadowOf(app).getNextStartedService();
    assertEquals("receive_start", intent.getAction());
    Robolectric.buildService(SendAnyWhereService.class, intent).create().startCommand(0, 1);
  }

  /** Lets the main looper's clock run on, so delayed posts (the list's reload) come due. */
  private static boolean later(long millis) {
    // Returns true so it can sit inside the condition passed to waitUntil.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    return true;
  }

  private static View row(MainActivity main, String name) {
    // Throws instead of returning null, so a missing row fails with its name.
    View row = row((RecyclerView) main.findViewById(R.id.list_item), name);
    if (row == null) {
      throw new AssertionError("no row " + name);
    }
    return row;
  }

  /** The row of the list that shows the name, or null. */
  private static View row(RecyclerView list, String name) {
    ArrayList<View> found = new ArrayList<>();
    // findViewsWithText matches text that contains the name, ignoring case, so the loop still
    // checks for an exact match.
    list.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
    for (View view : found) {
      View child = view;
      // Climbs from the matched text view to the list's direct child, the whole row.
      while (child.getParent() != list) {
        child = (View) child.getParent();
      }
      // Compares the matched text view itself, so a longer name that contains this one is skipped.
      if (((TextView) view).getText().toString().equals(name)) {
        return child;
      }
    }
    return null;
  }
}
