/*
 * Callbacks that SetupPasscodePresenter uses to move the passcode screen through entry,
 * confirmation, mismatch and restart.
 */
package com.obralix.filemanager.passcode.setup.fragment;

import com.obralix.filemanager.activities.base.BaseView;

public interface SetupPasscodeView extends BaseView {
    void onFirstPasscodeEntered(String password);

    void onPasscodeConfirmed(String password);

    void showMismatch();

    void showFirstStep();
}
