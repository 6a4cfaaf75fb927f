/*
 * Checks the settings screen through three static helpers that other tests also call: open()
 * clicks an entry in the main screen, asserts that it started SettingActivity and builds it;
 * fragment() gets the SettingFragment from the container; click() finds a preference's row by its
 * key and taps it. The tests cover the two switches that depend on the licence and on permissions,
 * the recovery e-mail dialog's checks, and the entries that open the store, the rating screen,
 * mail and sharing. Preferences are read back through AppPreferences under the same keys the
 * screen writes.
 */
package com.obralix.filemanager.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.observer.ObserverService;
import com.obralix.filemanager.utils.LicenseChecker;
import com.obralix.lib.RateDialogActivity;
import com.utils.AppPreferences;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import requestserver.RequestServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

  /**
   * entry is the id of a view in the main screen, such as the Home settings item or the drawer's
   * settings row; the assertion fails when that click starts anything else.
   */
  public static SettingActivity open(MainActivity main, int entry) throws Exception {
    main.findViewById(entry).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
    SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    // Lets the fragment finish the work it posts while setting up its preferences.
    TestApp.idle(100);
    return settings;
  }

  public static SettingFragment fragment(SettingActivity settings) {
    // The settings fragment lives in the platform fragment manager, not the support one used by
    // the main screen.
    return (SettingFragment) settings.getFragmentManager().findFragmentById(R.id.container);
  }

  /** Taps the row of the preference with this key, as the list does. */
  public static void click(SettingActivity settings, String key) throws Exception {
    ListView list = fragment(settings).getView().findViewById(android.R.id.list);
    ListAdapter adapter = list.getAdapter();
    // The adapter also holds rows that are not Preference objects, so each item is checked before
    // its key is compared.
    for (int i = 0; i < adapter.getCount(); i++) {
      if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
        // Clicks by position with no view, which is how the preference list dispatches a tap to
        // its preference.
        list.performItemClick(null, i, i);
        TestApp.idle(100);
        return;
      }
    }
    // Reached when no row has the key, for example when the screen hides that preference.
    fail("no row " + key);
  }

  @Test
  public void switchesFollowTheLicenceAndTheirPermissions() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    SettingActivity settings = open(TestApp.startMain(null), R.id.ll_setting_home);
    SwitchPreference notify = (SwitchPreference) fragment(settings).findPreference("notify_new_file");
    SwitchPreference clean = (SwitchPreference) fragment(settings).findPreference("clean_associated_app_data");
    // Both switches are enabled exactly when LicenseChecker does not report tracking as disabled.
    assertEquals(!LicenseChecker.isTrackingDisabled(app), notify.isEnabled());
    assertEquals(!LicenseChecker.isTrackingDisabled(app), clean.isEnabled());
    // Without a lock there is no recovery e-mail row.
    assertNull(fragment(settings).findPreference("recovery_email"));

    // Not allowed to draw over other apps yet: turning it on asks for that, and stores nothing.
    click(settings, "notify_new_file");
    // The platform's overlay permission settings action: the switch sends the user there instead
    // of turning on.
    assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(settings).getNextStartedActivity().getAction());
    assertFalse(AppPreferences.get(app, "notify_new_file", false));

    // With storage permissions and overlay drawing granted, the next switch turns on at once.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ShadowSettings.setCanDrawOverlays(true);
    click(settings, "clean_associated_app_data");
    assertTrue(AppPreferences.get(app, "clean_associated_app_data", false));
    // Turning it on also starts ObserverService with the uninstall-watching action.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(ObserverService.class.getName(), started.getComponent().getClassName());
    assertEquals("com.obralix.filemanager.start_observe_uninstaller", started.getAction());
    click(settings, "clean_associated_app_data");
    // The default of true makes this pass only when false was actually stored, not when the key is
    // missing.
    assertFalse(AppPreferences.get(app, "clean_associated_app_data", true));
  }

  @Test
  public void recoveryEmailRefusesEmptyAndMalformedAddresses() throws Exception {
    MainActivity main = TestApp.startMain(null);
    // Turns the lock on and marks the app unlocked before the screen opens, so the recovery e-mail
    // row exists.
    AppPreferences.put(main, "ENABLE_PASSWORD", true);
    AppPreferences.put(main, "KEY_APP_IS_UNLOCKED", true);
    SettingActivity settings = open(main, R.id.ll_settings);
    click(settings, "recovery_email");
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText input = dialog.findViewById(R.id.et_content);

    // Blank input counts as empty and gets the enter-an-address toast.
    input.setText("  ");
    dialog.findViewById(R.id.btn_change_recover).performClick();
    assertEquals(settings.getString(R.string.msg_enter_email), ShadowToast.getTextOfLatestToast());
    // An address whose domain has no dot gets the format toast, and after both refusals the dialog
    // is still open.
    input.setText("me@example");
    dialog.findViewById(R.id.btn_change_recover).performClick();
    assertEquals(settings.getString(R.string.msg_email_incorrect_format), ShadowToast.getTextOfLatestToast());
    assertTrue(dialog.isShowing());

    // A well-formed address closes the dialog, is stored under EMAIL_RESTORE and becomes the row's
    // summary.
    input.setText("me@example.com");
    dialog.findViewById(R.id.btn_change_recover).performClick();
    assertFalse(dialog.isShowing());
    assertEquals("me@example.com", AppPreferences.get(settings, "EMAIL_RESTORE", ""));
    assertEquals("me@example.com", fragment(settings).findPreference("recovery_email").getSummary());
  }

  @Test
  public void promotionEntriesOpenTheStoreRatingMailAndShare() throws Exception {
    // The answers file tells the local request server what to return for the more-apps request: a
    // developer store page path.
    File answers = File.createTempFile("answers", ".properties");
    try (FileWriter out = new FileWriter(answers)) {
      out.write("moreapp=developer?id=Test+Maker\n");
    }
    // The server also takes a temporary mailbox file; it is stopped in finally so a failed
    // assertion leaves nothing running.
    RequestServer server = new RequestServer(0, answers, File.createTempFile("mailbox", ".txt"));
    server.start();
    try {
      MainActivity main = TestApp.startMain(null);
      // Points the app at the server before the screen opens, so the more-apps request reaches it.
      AppPreferences.put(main, "REQUEST_SERVER_URL", server.getBaseUrl());
      final SettingActivity settings = open(main, R.id.ll_settings);

      click(settings, "more_apps");
      // The store page that the stand-in named, not the fixed page that a failed request opens.
      TestApp.waitUntil(new Callable<Boolean>() {
        @Override
        public Boolean call() {
          Intent next = shadowOf(settings).getNextStartedActivity();
          return next != null && "market://developer?id=Test+Maker".equals(next.getDataString());
        }
      });

      click(settings, "rate_5_stars");
      // The rating entry opens RateDialogActivity.
      assertEquals(RateDialogActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

      click(settings, "report_problem");
      // The report entry starts a chooser, whose EXTRA_INTENT holds the mail intent being offered.
      Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SENDTO, mail.getAction());
      assertTrue(mail.getDataString().startsWith("mailto:"));

      click(settings, "share_app");
      Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, share.getAction());
      // The shared text carries the app's package name.
      assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getPackageName()));
    } finally {
      server.stop();
    }
  }
}
