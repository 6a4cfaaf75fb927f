/*
 * Collects an unlock pattern by having it drawn twice. The first valid drawing is kept. A matching
 * second drawing saves lock type 0 and the passcode, then moves the activity to step 2. A mismatch
 * keeps the first drawing and asks again. The pattern view reports each finished drawing through
 * the listener methods, and Back is answered through SetupCallback once the fragment is resumed
 * and registered with the activity. The first drawing survives recreation through the saved state.
 */
package com.obralix.filemanager.passcode.setup.pattern;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.passcode.setup.PasscodeManager;
import com.obralix.filemanager.passcode.setup.SetupCallback;
import com.obralix.filemanager.passcode.setup.SetupPasswordActivity;
import com.obralix.lock.themes.custom.PasswordListener;
import com.obralix.lock.themes.custom.pattern.PatternView;
import com.utils.AppPreferences;

/**
 * Pattern step of setup: the pattern (at least 4 dots) is drawn twice, then saved as lock type 0
 * and the activity moves to step 2.
 */
public class SetupPatternFragment extends Fragment implements SetupCallback, PasswordListener {
  private Context context;
  private TextView statusView;
  private PatternView patternView;
  /**
   * Empty means no first drawing yet; this decides both the prompt and how the next drawing is
   * treated.
   */
  private String firstPattern = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_setup_pattern, container, false);
    context = getContext();
    statusView = rootView.findViewById(R.id.tv_state_setup_pattern);
    patternView = rootView.findViewById(R.id.pv_setup_pattern);
    patternView.setPasswordListener(this);
    if (savedInstanceState != null) {
      // Restores the first drawing after recreation, so the user is asked to repeat it rather than
      // start over.
      firstPattern = savedInstanceState.getString("typed_password", "");
    }
    statusView.setText(firstPattern.isEmpty() ? R.string.draw_pattern : R.string.draw_pattern_again);
    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("typed_password", firstPattern);
  }

  @Override
  public void onResume() {
    // Each resume registers this step as the activity's Back listener and shows the lock-type
    // switch; the casts mean the fragment only works inside SetupPasswordActivity.
    super.onResume();
    ((SetupPasswordActivity) context).setStepListener(this);
    ((SetupPasswordActivity) context).getChangePassTypeLayout().setVisibility(View.VISIBLE);
  }

  @Override
  public void onPasswordChanged(String pattern) {
    // The view is cleared after every drawing, whatever the outcome, so the next attempt starts
    // blank.
    patternView.reset();
    // The pattern arrives as comma-separated dots, e.g. "1,2,3" splits into 3 parts and is
    // rejected as too short; a rejected drawing leaves firstPattern unchanged.
    if (pattern.split(",").length < 4) {
      statusView.setText(R.string.draw_pattern);
    } else if (firstPattern.isEmpty()) {
      firstPattern = pattern;
      statusView.setText(R.string.draw_pattern_again);
    } else if (firstPattern.equals(pattern)) {
      PasscodeManager passcodeManager = new PasscodeManager(context);
      // The lock type is written before the passcode, and only then does the step advance.
      passcodeManager.saveLockType(0);
      passcodeManager.savePasscode(pattern);
      ((SetupPasswordActivity) context).showStep(2, false);
    } else {
      statusView.setText(R.string.pattern_not_match);
    }
  }

  @Override
  public void onPasswordReset() {
  }

  @Override
  public void onInputCountChanged(int count) {
  }

  @Override
  public boolean handleBackPressed() {
    // Before a first drawing, Back is declined so the activity handles it itself.
    if (firstPattern.isEmpty()) {
      return false;
    }
    new MaterialDialog.Builder(context)
        .content(context.getString(R.string.msg_confirm_state_setup_pass))
        .negativeText(context.getString(R.string.cancel))
        .positiveText(context.getString(R.string.ok))
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            // Confirming abandons setup; the app is marked unlocked before the activity finishes.
            AppPreferences.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
            getActivity().finish();
          }
        })
        .show();
    // Once a first drawing exists, Back is always consumed, whether or not the dialog is
    // confirmed.
    return true;
  }
}
