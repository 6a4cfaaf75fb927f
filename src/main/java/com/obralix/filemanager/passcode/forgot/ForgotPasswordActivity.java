/*
 * Password recovery screen reached from the lock screen. The user can ask for a verification code,
 * which needs a saved recovery email, and can then type the code for ForgotPassPresenter to check.
 * When the presenter calls onCodeVerified, SetupPasswordActivity is started with the
 * replace-password action under request code 1025. If that returns RESULT_OK, this screen returns
 * RESULT_OK to its caller and closes. The presenter is attached in onCreate and detached in
 * onDestroy.
 */
package com.obralix.filemanager.passcode.forgot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.easy.filemanager.fileexplorer.R;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.utils.DialogUtils;
import com.obralix.filemanager.passcode.forgot.view.ForgotPassPresenter;
import com.obralix.filemanager.passcode.forgot.view.ForgotPassView;
import com.obralix.filemanager.passcode.setup.SetupPasswordActivity;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, ForgotPassView {

    private EditText codeInput;
    private ForgotPassPresenter resetPresenter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.facebook.R.string.abc_searchview_description_query);
        context = this;
        resetPresenter = new ForgotPassPresenter(context);
        // The presenter is attached before the views are wired, so a click can never reach a
        // presenter with no view.
        resetPresenter.attachView(this);
        initViews();
    }

    private void initViews() {
        codeInput = findViewById(R.id.edt_code_to_reset_pass);
        LinearLayout verificationCode = findViewById(R.id.view_send_verify_code);
        LinearLayout resetPassword = findViewById(R.id.view_click_reset);

        resetPassword.setOnClickListener(this);
        verificationCode.setOnClickListener(this);
    }

    @Override
    public void onCodeVerified() {
        AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
        Intent setupIntent = new Intent(this, SetupPasswordActivity.class);
        setupIntent.setAction("action_replace_password");
        startActivityForResult(setupIntent, 1025);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_click_reset:
                // The raw text, even if empty, is passed on, and checking it is up to the
                // presenter.
                resetPresenter.verifyCode(codeInput.getText().toString());
                break;
            case R.id.view_send_verify_code:
                String email = AppPreferences.get(this, "EMAIL_RESTORE", "");
                // With no recovery email stored, a dialog is shown instead and the presenter is
                // never asked to send a code.
                if (email.isEmpty()) {
                    DialogUtils.showEmailNotSetDialog(this);
                    return;
                }
                resetPresenter.onResetRequested();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025 && resultCode == RESULT_OK) {
            // Passing RESULT_OK up lets UnlockAppActivity's request-code-1024 handler mark the app
            // unlocked and close.
            setResult(RESULT_OK);
            finish();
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

    @Override
    protected void onDestroy() {
        // The view is detached before super.onDestroy so the presenter drops its reference to this
        // finishing activity.
        resetPresenter.detachView();
        super.onDestroy();
    }
}
