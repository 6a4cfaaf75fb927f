/*
 * Lock screen for the app. It shows either a passcode view or a pattern view, depending on the
 * stored password type, and compares each value the user enters with the stored password. On a
 * match it sets KEY_APP_IS_UNLOCKED and closes. The forgot-password link opens
 * ForgotPasswordActivity under request code 1024, and a RESULT_OK from that flow also marks the
 * app unlocked and closes this screen. Back moves the whole task to the background instead of
 * leaving the lock screen.
 */
package com.obralix.filemanager.passcode;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.ToastUtils;
import com.utils.AppPreferences;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.passcode.forgot.ForgotPasswordActivity;
import com.obralix.filemanager.passcode.setup.PasscodeManager;
import com.obralix.lock.themes.custom.PasswordListener;
import com.obralix.lock.themes.custom.passcode.PasscodeStatusView;
import com.obralix.lock.themes.custom.passcode.PasscodeView;
import com.obralix.lock.themes.custom.pattern.PatternView;

public class UnlockAppActivity extends BaseActivity implements View.OnClickListener, PasswordListener {

    private PasscodeStatusView passcodeStatusView;
    private PasscodeView passcodeView;
    private PatternView patternView;
    private TextView forgotPasswordText;

    /**
     * Supplies both the password type and the stored password, which initViews and verifyPasscode
     * both read.
     */
    private PasscodeManager passcodeStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.facebook.R.string.com_facebook_internet_permission_error_title);
        // This must be created before initViews, which reads the password type and the stored
        // password from it.
        passcodeStorage = new PasscodeManager(this);
        initViews();
        initListeners();
    }

    private void initViews() {
        //Init forgot password link text view
        forgotPasswordText = findViewById(R.id.tv_forgot_password);
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(this);


        patternView = findViewById(R.id.pv_pattern_view);
        passcodeStatusView = findViewById(R.id.tv_state_setup_passcode);
        passcodeView = findViewById(R.id.pv_passcode_view);
        passcodeStatusView.setIsSettingUpPassword(true);
        passcodeStatusView.setupWithPassCodeView(passcodeView);
        passcodeView.setConfirmButtonVisible(true);
        passcodeView.setCancelButtonVisibility(true);
        // Type 1 selects passcode entry, and any other value falls through to the pattern view.
        if (passcodeStorage.getPasswordType() == 1) {
            passcodeView.setVisibility(View.VISIBLE);
            passcodeStatusView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            //Max length of the passcode view must be this length
            int maxLength = passcodeStorage.getStorage().getPassword(getActivityContext()).split(",").length;
            passcodeView.setMaxLength(maxLength);
        } else {
            passcodeView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the status view's space in the layout while the
            // pattern is shown.
            passcodeStatusView.setVisibility(View.INVISIBLE);
            patternView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        AppLogger.logInfo("");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLogger.logInfo("");
        super.onStop();
    }

    private void initListeners() {
        passcodeView.setPasswordListener(this);
        patternView.setPasswordListener(this);
        passcodeView.setOnClickCancelListener(new PasscodeView.OnClickCancelListener() {
            @Override
            public void onClickCancel() {
                // Cancel only restores the prompt text; clearing the entered digits is left to the
                // view.
                passcodeStatusView.setText(getString(R.string.enter_passcode));
            }
        });
    }

    @Override
    public void onInputCountChanged(int attemptCount) {

    }

    @Override
    public void onPasswordChanged(String enteredPasscode) {
        // Each value reported by either view is checked at once, with no separate submit step.
        verifyPasscode(enteredPasscode);
    }

    private void verifyPasscode(String passCode) {
        passcodeStatusView.setText(getString(R.string.enter_passcode));
        // This is an exact string comparison with the stored value, so the entered value must use
        // the same format as the stored one, including any commas.
        if (TextUtils.equals(passCode, passcodeStorage.getStorage().getPassword(getActivityContext()))) {
            forgotPasswordText.setVisibility(View.GONE);
            passcodeView.reset();
            patternView.reset();
            // The flag is set before finish so that it is already true when this screen closes.
            AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
            AppLogger.logInfo("unlock app done!");
            UnlockAppActivity.this.finish();
        } else {
            ToastUtils.show(UnlockAppActivity.this, getString(R.string.please_try_again));
            // The forgot link only appears after a failed attempt and is hidden again on success.
            forgotPasswordText.setVisibility(View.VISIBLE);
            passcodeView.reset();
            patternView.reset();
        }
    }

    @Override
    public void onPasswordReset() {
        passcodeStatusView.reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1024 is the request code used when ForgotPasswordActivity is launched from onClick.
        if (requestCode == 1024) {
            if (resultCode == RESULT_OK) {
                AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
                finish();
            } else {
                // On any result other than OK the flag set in onClick is cleared, and the lock
                // screen stays open.
                AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgot_password:
                // The flag is true while the recovery flow runs, and onActivityResult sets it back
                // to false unless that flow returns RESULT_OK.
                AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
                startActivityForResult(new Intent(this, ForgotPasswordActivity.class), 1024);
                break;
        }
    }
}
