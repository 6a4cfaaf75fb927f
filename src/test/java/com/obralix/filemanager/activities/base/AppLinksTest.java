/*
 * Robolectric tests for the drawer, settings and toolbar entries that leave the app or offer the
 * paid version. Before each test a RequestServer is started from a properties file of answers, and
 * its base URL is stored under MoreAppsLauncher.KEY_SERVER_URL so the app's requests reach it; it
 * is stopped after each test. Each test starts MainActivity through TestApp, taps a view, then
 * reads the activity starts Robolectric recorded, waiting for them because some come only after a
 * background request.
 */
package com.obralix.filemanager.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.network.MoreAppsLauncher;
import com.obralix.filemanager.utils.AdManager;
import com.obralix.filemanager.utils.LicenseChecker;
import com.utils.AppPreferences;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import requestserver.RequestServer;

/** The promotional entries of the drawer, the settings and the menu: links out, the maker's server, pro, warning, ads. */
@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private RequestServer server;

  @Before
  public void startServer() throws Exception {
    File answers = dir.newFile("answers.properties");
    try (FileWriter out = new FileWriter(answers)) {
      out.write("cleaner=com.example.cleaner\nmoreapp=dev?id=42\n");
    }
    server = new RequestServer(0, answers, dir.newFile("mails.txt"));
    server.start();
    AppPreferences.put(app, MoreAppsLauncher.KEY_SERVER_URL, server.getBaseUrl());
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** The app's main screen, started from the launcher; what its start opened is passed over. */
  private MainActivity startMain() throws Exception {
    MainActivity main = TestApp.startMain(null);
    // Clearing the recorded starts here drops whatever the start itself launched, so started()
    // sees only starts caused by later taps.
    shadowOf(app).clearNextStartedActivities();
    return main;
  }

  private Intent started() throws Exception {
    final Intent[] started = new Intent[1];
    // A one-element array carries the intent out of the lambda; each check takes the next recorded
    // start, for up to waitUntil's ten seconds.
    TestApp.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
    return started[0];
  }

  private static Intent chosen(Intent chooser) {
    // Both mail and share go through a chooser, so the chooser action is checked and the wrapped
    // intent in EXTRA_INTENT is returned.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void feedbackAndShareEntriesOpenMailAndShare() throws Exception {
    MainActivity main = startMain();
    main.findViewById(R.id.ll_feedback_settings).performClick();
    assertEquals("mailto:support@company.example", chosen(started()).getDataString());
    main.findViewById(R.id.ll_share_settings).performClick();
    Intent share = chosen(started());
    assertEquals(Intent.ACTION_SEND, share.getAction());
    // The share text ends with a store details link to the app's own package.
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
  }

  @Test
  public void moreAppsAndJunkCleanOpenWhatTheServerNames() throws Exception {
    MainActivity main = startMain();
    main.findViewById(R.id.ll_more_app_settings).performClick();
    // The dialog is showing while the answer is awaited and is gone once the store page opens.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("market://dev?id=42", started().getDataString());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    main.findViewById(R.id.ll_junk_clean_settings).performClick();
    assertEquals("market://details?id=com.example.cleaner", started().getDataString());
    assertEquals(View.GONE, main.findViewById(R.id.progressbar_main).getVisibility());
    ComponentName cleaner = new ComponentName("com.example.cleaner", "com.example.cleaner.Main");
    // Registering a MAIN/LAUNCHER activity for the cleaner's package makes the same tap launch
    // that component instead of the store.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(cleaner);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(cleaner, launcher);
    main.findViewById(R.id.ll_junk_clean_settings).performClick();
    assertEquals(cleaner, started().getComponent());

    // With the server stopped, both entries fall back to the same developer page in the store, and
    // the progress bar is hidden again.
    server.stop();
    main.findViewById(R.id.ll_more_app_settings).performClick();
    assertEquals("market://developer?id=Sample+Studio", started().getDataString());
    main.findViewById(R.id.ll_junk_clean_settings).performClick();
    assertEquals("market://developer?id=Sample+Studio", started().getDataString());
    assertEquals(View.GONE, main.findViewById(R.id.progressbar_main).getVisibility());
  }

  @Test
  public void removeAdsAndGetProOpenTheProStorePageOnce() throws Exception {
    String proPage = "market://details?id=" + app.getPackageName() + ".pro";
    MainActivity main = startMain();
    main.findViewById(R.id.ll_remove_ads_settings).performClick();
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals(proPage, started().getDataString());
    // Accepting turns the get-pro prompt off and leaves the app marked as not unlocked.
    assertTrue(AppPreferences.get(app, "GET_PRO_APP_VERSION_DISABLE", false));
    assertFalse(AppPreferences.get(app, "KEY_APP_IS_UNLOCKED", true));

    // The get-pro prompt comes at the third start, until either of its choices is made.
    AppPreferences.put(app, "GET_PRO_APP_VERSION_DISABLE", false);
    // Each call builds a new MainActivity, so these three calls are three app starts.
    startMain();
    startMain();
    startMain();
    MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.lbl_get_full_version), prompt.getTitleView().getText().toString());
    prompt.getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals(proPage, started().getDataString());
    // Three more starts would reach the count again; the latest dialog still being the same prompt
    // shows no new one appeared.
    for (int i = 0; i < 3; i++) {
      startMain();
    }
    assertEquals(prompt, ShadowDialog.getLatestDialog());
  }

  @Test
  public void warningItemShowsTheLicenceWarningUntilDismissed() throws Exception {
    MainActivity main = startMain();
    MenuItem warning = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_warning);
    assertTrue(warning.isVisible());
    ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_warning, 0);
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.license_warning_title), dialog.getTitleView().getText().toString());
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    assertFalse(warning.isVisible());
    assertFalse(LicenseChecker.check(app, true));

    // A new start keeps the item hidden, so the dismissal is stored rather than held by the
    // activity.
    main = startMain();
    assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_warning).isVisible());
  }

  @Test
  public void bannersAndTheGiftEntryHideWhenAdsFailToLoad() throws Exception {
    MainActivity main = startMain();
    // The banners are static AdManager fields shared across activities; the wait ends once all
    // three are GONE after their loads fail.
    TestApp.waitUntil(() -> AdManager.mainBanner.getVisibility() == View.GONE
        && AdManager.secondaryBanner.getVisibility() == View.GONE && AdManager.exitBanner.getVisibility() == View.GONE);
    // The main banner is placed in this activity's ll_banner_main container.
    assertEquals(main.findViewById(R.id.ll_banner_main), AdManager.mainBanner.getParent());
    assertEquals(View.GONE, main.findViewById(R.id.ll_gift_settings).getVisibility());
    assertFalse(AdManager.giftInterstitial.isLoaded());
  }
}
