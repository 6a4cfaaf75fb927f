/*
 * Tests the app lock end to end. A passcode or a pattern is set up through Settings and
 * SetupPasswordActivity, UnlockAppActivity asks for it when the app comes back from the
 * background, and a forgotten passcode is reset with a code mailed by a local RequestServer. No
 * activity starts on its own: start takes the intent the app last asked for and builds it with
 * Robolectric. The tests also move each controller through pause, stop, restart and resume by
 * hand, which tells a move between the app's own screens apart from leaving the app. type and draw
 * feed input through the keypad's tagged digit buttons and through touch events on PatternView.
 */
package com.obralix.filemanager.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.TestApp;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.activities.setting.SettingActivity;
import com.obralix.filemanager.activities.setting.SettingActivityTest;
import com.obralix.filemanager.passcode.forgot.ForgotPasswordActivity;
import com.obralix.filemanager.passcode.setup.PasscodeManager;
import com.obralix.filemanager.passcode.setup.SetupPasswordActivity;
import com.obralix.lock.themes.custom.pattern.PatternView;
import com.utils.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import requestserver.RequestServer;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

  /** The last activity of this class that the app started since the last call, or null. */
  private static Intent next(Class<?> activityClass) {
    // Drains the whole started-activity queue and keeps the last match; every other intent in it
    // is consumed too.
    Intent found = null;
    for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
      if (i.getComponent() != null && i.getComponent().getClassName().equals(activityClass.getName())) {
        found = i;
      }
    }
    return found;
  }

  private static <T extends Activity> ActivityController<T> start(Class<T> activityClass) throws Exception {
    Intent intent = next(activityClass);
    // Fails with the class name instead of an error deep inside buildActivity.
    assertNotNull(activityClass.getSimpleName() + " not started", intent);
    ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
    TestApp.idle(100);
    return controller;
  }

  private static void type(View passcodeView, String digits, boolean ok) {
    for (char digit : digits.toCharArray()) {
      // Each digit key is found by a tag equal to its digit.
      passcodeView.findViewWithTag(String.valueOf(digit)).performClick();
    }
    // The confirm key is the third child of the keypad's fourth row. The tests pass false where
    // four digits alone already bring the screen's answer.
    if (ok) {
      ((ViewGroup) ((ViewGroup) passcodeView).getChildAt(3)).getChildAt(2).performClick();
    }
  }

  /** Draws through the dots (0-8, row by row) of the pattern view with one finger. */
  private static void draw(PatternView view, int... dots) {
    // Lets a layout pass run, so the view has its size.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    // The grid is a square of three cells on the shorter side, centred. For a 300 by 450 view,
    // cell is 100 and the grid starts 75 down, so dot 5 (column 2, row 1) is touched at x 250, y
    // 225.
    float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
    for (int i = 0; i < dots.length; i++) {
      float x = (view.getWidth() - 3 * cell) / 2 + (dots[i] % 3 + 0.5f) * cell;
      float y = (view.getHeight() - 3 * cell) / 2 + (dots[i] / 3 + 0.5f) * cell;
      // Only the first dot presses the finger down; later dots move it, so one stroke links them
      // all.
      int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
      view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
      // Lifting the finger on the last dot ends the pattern.
      if (i == dots.length - 1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
      }
    }
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static ActivityController<MainActivity> startMain() throws Exception {
    // A launcher intent, as when the app is opened from the home screen.
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
    TestApp.idle(300);
    return main;
  }

  @Test
  public void passcodeSetInSettingsIsAskedForWhenTheAppComesBack() throws Exception {
    ActivityController<MainActivity> main = startMain();
    main.get().findViewById(R.id.ll_settings).performClick();
    // Main pauses before Settings starts and stops only after it is up, as in a real switch
    // between screens, so the lock is not asked for.
    main.pause();
    ActivityController<SettingActivity> settings = start(SettingActivity.class);
    main.stop();
    assertNull(next(UnlockAppActivity.class));

    SettingActivityTest.click(settings.get(), "lock_app");
    settings.pause();
    ActivityController<SetupPasswordActivity> setup = start(SetupPasswordActivity.class);
    settings.stop();
    SetupPasswordActivity screen = setup.get();
    // Switches the setup screen from a pattern to a passcode.
    screen.findViewById(R.id.layout_change_pass_type).performClick();
    TestApp.idle(100);
    View keypad = screen.findViewById(R.id.pv_setup_passcode);
    // Three digits are refused: the screen still asks for a passcode.
    type(keypad, "123", true);
    assertTrue(text(screen, R.id.tv_state_setup_passcode).startsWith(screen.getString(R.string.enter_passcode)));
    type(keypad, "1234", true);
    assertEquals(screen.getString(R.string.enter_passcode_again), text(screen, R.id.tv_state_setup_passcode));
    // A different second entry brings the no-match message.
    type(keypad, "1235", false);
    assertEquals(screen.getString(R.string.passcode_not_match), text(screen, R.id.tv_state_setup_passcode));
    // The matching entry leads on to the recovery e-mail step.
    type(keypad, "1234", true);
    TestApp.idle(100);

    // The recovery e-mail step: the account picker's answer fills the address.
    Intent picker = shadowOf(screen).getNextStartedActivity();
    // A result from the account picker is faked by hand; its account name becomes the e-mail.
    shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
    assertEquals("me@example.com", ((EditText) screen.findViewById(R.id.edt_email)).getText().toString());
    screen.findViewById(R.id.layout_submit).performClick();
    assertTrue(screen.isFinishing());
    // The passcode is stored as its digits joined by commas, and type 1 stands for a passcode
    // here.
    assertEquals("1,2,3,4", new PasscodeManager(screen).getPassword(screen));
    assertEquals(1, new PasscodeManager(screen).getPasswordType());

    // Back through the app's own screens: no question.
    setup.pause();
    settings.restart().resume();
    setup.stop().destroy();
    // The Settings summary shows the recovery e-mail saved in the setup step.
    assertEquals("me@example.com", SettingActivityTest.fragment(settings.get()).findPreference("recovery_email").getSummary());
    settings.get().onBackPressed();
    settings.pause();
    main.restart().resume();
    settings.stop().destroy();
    assertNull(next(UnlockAppActivity.class));

    // Leaving the app and coming back asks for the passcode.
    main.pause().stop();
    main.restart().resume();
    ActivityController<UnlockAppActivity> unlock = start(UnlockAppActivity.class);
    View unlockKeypad = unlock.get().findViewById(R.id.pv_passcode_view);
    // With a passcode set, only the keypad is shown.
    assertEquals(View.GONE, unlock.get().findViewById(R.id.pv_pattern_view).getVisibility());
    type(unlockKeypad, "9999", false);
    assertEquals(unlock.get().getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
    // A wrong code leaves the screen open and shows the forgot-password link.
    assertFalse(unlock.get().isFinishing());
    assertEquals(View.VISIBLE, unlock.get().findViewById(R.id.tv_forgot_password).getVisibility());
    type(unlockKeypad, "1234", true);
    assertTrue(unlock.get().isFinishing());
    // Pausing and resuming without a stop does not ask again.
    main.pause().resume();
    assertNull(next(UnlockAppActivity.class));
  }

  @Test
  public void forgottenPasscodeIsResetWithTheMailedCode() throws Exception {
    // The server writes each mail as a line in this file: the address, a space, then the code.
    final File mailbox = File.createTempFile("mailbox", ".txt");
    // Port 0 lets the server pick a free port; getBaseUrl gives the address to use.
    RequestServer server = new RequestServer(0, new File(RequestServer.ANSWERS), mailbox);
    server.start();
    try {
      Context app = RuntimeEnvironment.getApplication();
      // Points the app at the local server instead of its default.
      AppPreferences.put(app, "REQUEST_SERVER_URL", server.getBaseUrl());
      PasscodeManager lock = new PasscodeManager(app);
      // The lock is set straight in the stored settings, without going through setup.
      lock.saveLockType(1);
      lock.savePasscode("1,2,3,4");
      AppPreferences.put(app, "ENABLE_PASSWORD", true);
      // With the lock on, starting the app asks for unlocking at once.
      ActivityController<MainActivity> main = startMain();
      UnlockAppActivity unlock = start(UnlockAppActivity.class).get();
      unlock.findViewById(R.id.tv_forgot_password).performClick();
      final ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class).get();

      // No recovery e-mail: nothing to send to.
      forgot.findViewById(R.id.view_send_verify_code).performClick();
      AlertDialog noMail = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(forgot.getString(R.string.there_is_no_security_mail), shadowOf(noMail).getMessage().toString());
      noMail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

      // The recovery e-mail is now set straight in the preferences.
      AppPreferences.put(forgot, "EMAIL_RESTORE", "me@example.com");
      EditText code = forgot.findViewById(R.id.edt_code_to_reset_pass);
      for (int mails = 1; mails <= 2; mails++) {
        final int count = mails;
        forgot.findViewById(R.id.view_send_verify_code).performClick();
        // Waits until there is one mail line per send and the confirmation toast is shown.
        TestApp.waitUntil(new Callable<Boolean>() {
          @Override
          public Boolean call() throws Exception {
            return Files.readAllLines(mailbox.toPath()).size() == count
                && forgot.getString(R.string.reset_pass_confirm_sent_email).equals(ShadowToast.getTextOfLatestToast());
          }
        });
        // Clears the toast, so the next round's wait can't pass on the old one.
        ShadowToast.reset();
      }
      String[] first = Files.readAllLines(mailbox.toPath()).get(0).split(" ");
      String[] second = Files.readAllLines(mailbox.toPath()).get(1).split(" ");
      assertEquals("me@example.com", second[0]);

      // Empty, wrong (an older code), then expired codes are refused.
      code.setText("");
      forgot.findViewById(R.id.view_click_reset).performClick();
      assertEquals(forgot.getString(R.string.enter_reset_code), ShadowToast.getTextOfLatestToast());
      // Only the latest code counts, so the first mail's code must be refused; if both mails hold
      // the same code, a made-up one stands in.
      code.setText(first[1].equals(second[1]) ? "xyz" : first[1]);
      forgot.findViewById(R.id.view_click_reset).performClick();
      assertEquals(forgot.getString(R.string.reset_code_not_correct), ShadowToast.getTextOfLatestToast());
      // The right code, but as if mailed 31 minutes ago.
      AppPreferences.put(app, "TIME_SAVE_VERIFY_CODE", System.currentTimeMillis() - Duration.ofMinutes(31).toMillis());
      ShadowToast.reset();
      code.setText(second[1]);
      forgot.findViewById(R.id.view_click_reset).performClick();
      assertEquals(forgot.getString(R.string.reset_code_not_correct), ShadowToast.getTextOfLatestToast());
      // A refused code never opens the setup screen.
      assertNull(next(SetupPasswordActivity.class));

      // A fresh mail gives a new code and a new send time, so the expiry set above no longer
      // applies.
      forgot.findViewById(R.id.view_send_verify_code).performClick();
      TestApp.waitUntil(new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
          return Files.readAllLines(mailbox.toPath()).size() == 3;
        }
      });
      // Upper-casing the mailed code shows that the check ignores case.
      code.setText(Files.readAllLines(mailbox.toPath()).get(2).split(" ")[1].toUpperCase(Locale.US));
      forgot.findViewById(R.id.view_click_reset).performClick();
      Intent replace = next(SetupPasswordActivity.class);
      // The setup screen is opened in replace mode.
      assertEquals("action_replace_password", replace.getAction());
      SetupPasswordActivity setup = Robolectric.buildActivity(SetupPasswordActivity.class, replace).setup().get();
      TestApp.idle(100);
      // Switches the replace screen to a passcode.
      setup.findViewById(R.id.layout_change_pass_type).performClick();
      TestApp.idle(100);
      type(setup.findViewById(R.id.pv_setup_passcode), "5678", true);
      // Typed twice, for the entry and its confirmation.
      type(setup.findViewById(R.id.pv_setup_passcode), "5678", false);
      // The e-mail is known: no e-mail step, the new passcode is in force and the chain closes.
      assertTrue(setup.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
      assertEquals("5,6,7,8", lock.getPassword(app));
      // Results are passed back by hand: setup's OK finishes the forgot screen, and its result
      // code then finishes the unlock screen.
      shadowOf(forgot).receiveResult(replace, Activity.RESULT_OK, null);
      assertTrue(forgot.isFinishing());
      shadowOf(unlock).receiveResult(new Intent(unlock, ForgotPasswordActivity.class), shadowOf(forgot).getResultCode(), null);
      assertTrue(unlock.isFinishing());
      // After the chain closes, the app does not ask for the passcode again.
      main.pause().resume();
      assertNull(next(UnlockAppActivity.class));
    } finally {
      server.stop();
    }
  }

  @Test
  public void patternLockWithoutRecoveryMailUnlocksByDrawing() throws Exception {
    // The setup screen opens on a pattern by default; no switch is needed.
    startMain().get().findViewById(R.id.ll_settings).performClick();
    ActivityController<SettingActivity> settings = start(SettingActivity.class);
    SettingActivityTest.click(settings.get(), "lock_app");
    settings.pause();
    SetupPasswordActivity setup = start(SetupPasswordActivity.class).get();
    PatternView pattern = setup.findViewById(R.id.pv_setup_pattern);
    // Three dots are too few: the screen still asks for a drawing.
    draw(pattern, 0, 1, 2);
    assertEquals(setup.getString(R.string.draw_pattern), text(setup, R.id.tv_state_setup_pattern));
    draw(pattern, 0, 1, 2, 5);
    assertEquals(setup.getString(R.string.draw_pattern_again), text(setup, R.id.tv_state_setup_pattern));
    // A different second drawing brings the no-match message.
    draw(pattern, 0, 1, 2, 4);
    assertEquals(setup.getString(R.string.pattern_not_match), text(setup, R.id.tv_state_setup_pattern));
    // The matching drawing leads on to the e-mail step.
    draw(pattern, 0, 1, 2, 5);
    TestApp.idle(100);

    // The e-mail step: a malformed address is refused; none at all is allowed after a warning.
    EditText email = setup.findViewById(R.id.edt_email);
    email.setText("me@");
    setup.findViewById(R.id.layout_submit).performClick();
    // An address without a domain is refused with a toast and stays on the step.
    assertEquals(setup.getString(R.string.msg_email_incorrect_format), ShadowToast.getTextOfLatestToast());
    email.setText("");
    setup.findViewById(R.id.layout_submit).performClick();
    // An empty address is not refused at once; it first shows a warning dialog.
    assertFalse(setup.isFinishing());
    // Accepting the warning finishes setup with no recovery e-mail.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestApp.idle(50);
    assertTrue(setup.isFinishing());
    assertTrue(AppPreferences.get(setup, "ENABLE_PASSWORD", false));
    // The pattern is stored as its dot indexes, row by row, joined by commas.
    assertEquals("0,1,2,5", new PasscodeManager(setup).getPassword(setup));

    // Back in Settings, then away and back: the pattern is asked for.
    settings.resume();
    assertNull(next(UnlockAppActivity.class));
    // Stopping and restarting Settings counts as leaving the app and coming back.
    settings.pause().stop();
    settings.restart().resume();
    UnlockAppActivity unlock = start(UnlockAppActivity.class).get();
    PatternView unlockPattern = unlock.findViewById(R.id.pv_pattern_view);
    // With a pattern set, only the pattern view is shown.
    assertEquals(View.GONE, unlock.findViewById(R.id.pv_passcode_view).getVisibility());
    draw(unlockPattern, 0, 1, 2, 4);
    // A wrong pattern leaves the screen open.
    assertFalse(unlock.isFinishing());
    draw(unlockPattern, 0, 1, 2, 5);
    assertTrue(unlock.isFinishing());
  }
}
