/*
 * Last step of password setup inside SetupPasswordActivity, where the user gives a recovery email.
 * The field is filled from saved instance state, from the stored EMAIL_RESTORE value, or from a
 * Google account chosen through AccountPicker. Submitting a valid email, or confirming that the
 * field may stay empty, stores it with ENABLE_PASSWORD and KEY_APP_IS_UNLOCKED and finishes the
 * host activity. The fragment registers as the host's step listener on every resume so that back
 * presses show a confirmation dialog.
 */
package com.obralix.filemanager.passcode.grantaccess;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.filemanager.fileexplorer.R;
import com.google.android.gms.common.AccountPicker;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.obralix.filemanager.utils.DialogUtils;
import com.obralix.filemanager.passcode.setup.SetupCallback;
import com.obralix.filemanager.passcode.setup.SetupPasswordActivity;

public class GrantAccessFragment extends Fragment implements View.OnClickListener, SetupCallback {

    private View rootView;
    private EditText emailInput;
    private LinearLayout submitLayout;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logInfo("onCreateView : called");
        rootView = inflater.inflate(R.layout.fragment_grand_access, container, false);
        context = getContext();
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The typed text is saved under the key initViews reads back, so recreation keeps the edit
        // and skips the account picker.
        outState.putString("current_typed_email", emailInput.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SetupPasswordActivity) context).setStepListener(this);
    }

    private void initViews(Bundle savedInstanceState) {
        AppLogger.logInfo("initViews : called");
        emailInput = rootView.findViewById(R.id.edt_email);
        submitLayout = rootView.findViewById(R.id.layout_submit);
        submitLayout.setOnClickListener(this);

        emailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailInput.setCursorVisible(true);
                // Returning false lets the default touch handling go on to place the cursor and
                // take focus.
                return false;
            }
        });

        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the cursor and the keyboard and consumes the action, while other
                // actions get the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    emailInput.setCursorVisible(false);
                    ToastUtils.hideKeyboard(context, emailInput);
                    return true;
                }
                return false;
            }
        });

        final String savedEmail = AppPreferences.get(context, "EMAIL_RESTORE", "");
        boolean hasEmailRestore = false;
        if (savedInstanceState != null) {
            String typedEmail = savedInstanceState.getString("current_typed_email", null);
            AppLogger.logInfo("typedEmail: " + typedEmail);
            // Even an empty saved string counts as restored, so after recreation the picker is
            // never reopened.
            if (typedEmail != null) {
                emailInput.setText(typedEmail);
                hasEmailRestore = true;
            }
        }

        // On first creation the stored email is prefilled with the cursor at its end, and the
        // account picker is then always launched.
        if (!hasEmailRestore) {
            if (!savedEmail.isEmpty()) {
                AppLogger.logInfo("");
                emailInput.setText(savedEmail);
                emailInput.setSelection(savedEmail.length());
            }
            // Only accounts of type "com.google" are offered, and the prompt is not forced when an
            // account is already selected.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false,
                    null, null, null, null);
            startActivityForResult(intent, 900);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_submit:
                submitEmail();
                break;
        }
    }

    private void submitEmail() {
        String email = emailInput.getText().toString();
        // Only a valid email finishes setup here, and the empty case finishes through the dialog
        // callback instead.
        if (isValidEmail(email)) {
            finishSetup(email);
        }
    }

    private boolean isValidEmail(String email) {
        if (email.isEmpty()) {
            // For empty input the dialog button finishes setup with an empty email, so the
            // recovery email can be skipped, and ForgotPasswordActivity later shows its
            // email-not-set dialog.
            DialogUtils.showMessageDialog(getActivity(), R.string.warning_email_not_input, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishSetup("");
                }
            });
            // Returns false so that submitEmail does not also finish while the dialog is showing.
            return false;
        } else {
            // A non-empty but malformed address only shows a toast, and the user stays on this
            // step.
            if (!ToastUtils.isValidEmail(email)) {
                ToastUtils.show(context, getString(R.string.msg_email_incorrect_format));
                return false;
            }
        }
        return true;
    }

    private void finishSetup(String email) {
        AppPreferences.put(context, "KEY_APP_IS_UNLOCKED", true);
        AppPreferences.put(getContext(), "ENABLE_PASSWORD", true);
        // An empty string is stored when the user skipped the email, and it overwrites any earlier
        // recovery address.
        AppPreferences.put(context, "EMAIL_RESTORE", email);
        getActivity().finish();
        ToastUtils.show(context, context.getString(R.string.msg_setup_successful));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so any returned data with an account name replaces the
        // field text, and a null name leaves the text unchanged.
        if (requestCode == 900 && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                emailInput.setText(accountName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleBackPressed() {
        showConfirmDialog();
        return true;
    }

    private void showConfirmDialog() {
        new MaterialDialog.Builder(context)
                .content(context.getString(R.string.msg_confirm_state_setup_pass))
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction whichButton) {
                        // Confirming leaves setup with the app marked unlocked, but without
                        // setting ENABLE_PASSWORD or storing an email, while the negative button
                        // only dismisses the dialog.
                        AppPreferences.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
                        getActivity().finish();
                    }
                })
                .build()
                .show();
    }
}
