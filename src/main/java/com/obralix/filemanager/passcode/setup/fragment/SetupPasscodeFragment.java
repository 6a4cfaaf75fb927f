/*
 * Passcode setup screen: the user types a passcode twice on PasscodeView, and each complete entry
 * goes to SetupPasscodePresenter, which answers through the SetupPasscodeView methods. After a
 * valid first entry, the confirmation length is fixed to that entry's digit count. On a match, the
 * presenter saves the passcode and the host activity moves to step 2. The fragment registers as
 * the activity's back handler on resume, and after the first entry a back press asks for
 * confirmation.
 */
package com.obralix.filemanager.passcode.setup.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utils.AppPreferences;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.passcode.setup.SetupCallback;
import com.obralix.filemanager.passcode.setup.SetupPasswordActivity;
import com.obralix.lock.themes.custom.PasswordListener;
import com.obralix.lock.themes.custom.passcode.PasscodeStatusView;
import com.obralix.lock.themes.custom.passcode.PasscodeView;
import com.obralix.lock.themes.custom.view.ScaledImageView;

public class SetupPasscodeFragment extends Fragment implements SetupCallback, SetupPasscodeView, PasswordListener {

    private View rootView;
    private Context context;

    private PasscodeView passcodeView;
    private PasscodeStatusView statusView;

    private MaterialDialog confirmDialog;
    private ScaledImageView iconView;

    private SetupPasscodePresenter presenter;

    /**
     * Set once the first entry is accepted; from then on handleBackPressed shows the confirm
     * dialog instead of letting the activity close.
     */
    private boolean firstEntryDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_pass_code, container, false);
        context = getContext();

        // The presenter gets savedInstanceState so its phase and first entry survive recreation;
        // initViews then replays them onto the views.
        presenter = new SetupPasscodePresenter(context, savedInstanceState);
        presenter.attachView(this);

        initViews();
        setupListeners();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its phase and first entry into the same bundle it reads in its
        // constructor.
        presenter.saveState(outState);
    }

    @Override
    public void onResume() {
        // After the base resume, this fragment becomes the activity's back handler, and the type
        // toggle is shown again because step 2 hides it.
        super.onResume();
        ((SetupPasswordActivity) context).setStepListener(this);
        ((SetupPasswordActivity) context).getChangePassTypeLayout().setVisibility(View.VISIBLE);
    }

    /* CONTROLLER */
    private void initViews() {
        statusView = (PasscodeStatusView) rootView.findViewById(R.id.tv_state_setup_passcode);
        statusView.setText(getString(R.string.enter_passcode)
                + "\n" + getString(R.string.passcode_4_12_digits));
        passcodeView = (PasscodeView) rootView.findViewById(R.id.pv_setup_passcode);
        iconView = (ScaledImageView) rootView.findViewById(R.id.simg_setup_passcode_default_icon);
        iconView.setVisibility(View.VISIBLE);

        passcodeView.setConfirmButtonVisible(true);
        statusView.setIsSettingUpPassword(true);
        statusView.setupWithPassCodeView(passcodeView);

        // if restore instance, set passcode manually
        if (presenter.state == 2) {
            // State 2 means the first entry was made before recreation; replaying it restores the
            // confirm prompt and the confirmation length from the saved entry.
            onFirstPasscodeEntered(presenter.typedPassword);
        }
    }

    private void setupListeners() {
        passcodeView.setPasswordListener(this);
        passcodeView.setOnClickCancelListener(new PasscodeView.OnClickCancelListener() {
            @Override
            public void onClickCancel() {
                statusView.setText(getString(R.string.enter_passcode));
            }
        });
    }

    @Override
    public void onPasswordChanged(String password) {
        // The view is cleared before the presenter runs, because the presenter's callbacks may set
        // a new max length, which must come after the reset.
        passcodeView.reset();
        presenter.onPasscodeEntered(password);
    }

    @Override
    public void onPasswordReset() {
        statusView.reset();
    }

    @Override
    public void onInputCountChanged(int count) {

    }

    /* VIEW */
    @Override
    public void onFirstPasscodeEntered(String password) {
        // Update title
        statusView.setText(getText(R.string.enter_passcode_again));

        // Passwords are comma-separated digits, so the part count is the length; for example,
        // "1,2,3,4,5" gives 5, and the confirmation entry is capped at 5. This is set after reset
        // because reset restores the default length.
        int newMaxLength = password.split(",").length;
        passcodeView.reset(); // khi reset lock view, maxLength will reset by default value.
        firstEntryDone = true;
        passcodeView.setMaxLength(newMaxLength); // set new max length for confirmation passcode
    }

    @Override
    public void onPasscodeConfirmed(String passcode) {
        // The passcode and lock type are saved before step 2, because step 2 may finish the
        // activity straight away.
        presenter.savePasscode(passcode);
        ((SetupPasswordActivity) context).showStep(2, false);
    }


    @Override
    public void showMismatch() {
        statusView.setText(getText(R.string.passcode_not_match));
        // The current length is kept and restored across reset so that a retry after a mismatch
        // still requires the first entry's digit count.
        int maxLength = passcodeView.getMaxLength();
        passcodeView.reset();
        passcodeView.setMaxLength(maxLength);
    }

    @Override
    public void showFirstStep() {
        // Called when an entry has fewer than four digits; it clears the input and shows the
        // first-entry prompt again.
        passcodeView.reset();
        statusView.setText(getString(R.string.enter_passcode)
                + "\n" + getString(R.string.passcode_4_12_digits));
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    // Implement setupCallback
    @Override
    public boolean handleBackPressed() {
        // Before the first entry nothing is lost, so the activity handles back normally.
        if (firstEntryDone) {
            showConfirmDialog();
            return true;
        }
        return false;
    }

    private void showConfirmDialog() {
        confirmDialog = new MaterialDialog.Builder(context)
                .content(context.getString(R.string.msg_confirm_state_setup_pass))
                .negativeText(context.getString(R.string.cancel))
                .positiveText(context.getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Confirming stores KEY_APP_IS_UNLOCKED as true and closes the host
                        // activity without saving the passcode; the negative button only closes
                        // the dialog.
                        AppPreferences.put(getContext(), "KEY_APP_IS_UNLOCKED", true);
                        getActivity().finish();
                    }
                })
                .build();
        confirmDialog.show();
    }
}
