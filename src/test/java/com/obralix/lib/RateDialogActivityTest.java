/*
 * Opens RateDialogActivity as the main screen starts it and checks where each rating leads: few
 * stars to a mail chooser, many to the store page, and, once rated, exit skips the rating. rate()
 * takes the rate screen's intent from the application's queue of started activities, builds that
 * screen, sets the stars and presses a button, then returns whatever the screen started next.
 * Calls must therefore follow the order in which the app starts activities. The exit test relies
 * on state kept across MainActivity instances: that a rating was given, and the never-show-again
 * choice.
 */
package com.obralix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rate screen, from the drawer's rate entry and from the exit flow. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogActivityTest {
  /**
   * rate() reads started activities through this application's shadow, not through a single
   * activity.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /** The rate screen the app started last, given that many stars and closed with the button. */
  private Intent rate(int stars, int button) {
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(RateDialogActivity.class.getName(), intent.getComponent().getClassName());
    Activity screen = Robolectric.buildActivity(RateDialogActivity.class, intent).setup().get();
    ((RatingBar) screen.findViewById(R.id.rating_bar)).setRating(stars);
    screen.findViewById(button).performClick();
    assertTrue(screen.isFinishing());
    // null when the button started nothing, as "later" does.
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void rateEntryOpensTheRateScreenWhoseStarsLeadToMailOrStore() throws Exception {
    MainActivity main = TestApp.startMain(null);
    main.findViewById(R.id.ll_rate_app_settings).performClick();
    // Two stars: a chooser that wraps a SENDTO mail intent to the support address.
    Intent mail = rate(2, R.id.btn_rate);
    assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
    Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, inner.getAction());
    assertEquals("mailto:support@company.example", inner.getDataString());

    // Once rated, the entry still opens the rate screen, now as the app's own (EXTRA_RATE).
    LicenseHelper.setShouldExit(false);
    main.findViewById(R.id.ll_rate_app_settings).performClick();
    assertEquals("market://details?id=" + app.getPackageName(), rate(5, R.id.btn_rate).getDataString());
    // A rating from the entry leaves shouldExit false, so it does not close the app.
    assertFalse(LicenseHelper.shouldExit());
  }

  @Test
  public void exitAsksForARatingThenConfirmsUntilToldNeverAgain() throws Exception {
    MainActivity main = TestApp.startMain(null);
    main.onBackPressed();
    // "Later" starts nothing, yet the app still exits once the rate screen closes.
    rate(0, R.id.btn_rate_later);
    // 200 ms of main-looper time lets the delayed finish run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertTrue(main.isFinishing());

    main = TestApp.startMain(null);
    main.onBackPressed();
    // Four stars open the store page, and the app exits as before.
    assertEquals("market://details?id=" + app.getPackageName(), rate(4, R.id.btn_rate).getDataString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertTrue(main.isFinishing());

    main = TestApp.startMain(null);
    main.onBackPressed();
    // Once rated, back shows the exit confirmation instead of the rate screen.
    AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(exit.isShowing());
    ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
    // Negative with never-show-again checked cancels this exit but keeps the choice.
    exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TestApp.idle(100);
    assertFalse(exit.isShowing());
    assertFalse(main.isFinishing());

    main = TestApp.startMain(null);
    main.onBackPressed();
    assertTrue(main.isFinishing());
    // No new dialog was shown: the latest is still the earlier one.
    assertEquals(exit, ShadowDialog.getLatestDialog());
  }
}
