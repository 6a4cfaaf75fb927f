/*
 * Two-phase state machine for passcode entry: state 1 waits for the first entry, and state 2 waits
 * for a confirmation equal to typedPassword. Both fields are written to and read from the instance
 * bundle, so the phase survives recreation. Passcodes arrive as comma-separated digits and need at
 * least four parts.
 */
package com.obralix.filemanager.passcode.setup.fragment;

import android.content.Context;
import android.os.Bundle;

import com.obralix.filemanager.activities.base.BasePresenter;
import com.obralix.filemanager.passcode.setup.PasscodeManager;

public class SetupPasscodePresenter extends BasePresenter<SetupPasscodeView> {
    int state = 1;
    public String typedPassword = ""; // password trước đó, lần đầu tiên nhập vào.
    private Context context;

    public SetupPasscodePresenter(Context context, Bundle savedInstanceState) {
        super("");
        this.context = context;
        if (savedInstanceState != null) {
            this.state = savedInstanceState.getInt("state", 1);
            this.typedPassword = savedInstanceState.getString("typed_password", "");
        }
    }

    public void saveState(Bundle bundle) {
        bundle.putString("typed_password", typedPassword);
        bundle.putInt("state", state);
    }

    private boolean isValidLength(String passcode) {
        // For example, "1,2,3" splits into 3 parts and is rejected, while "1,2,3,4" is accepted.
        String arrCount[] = passcode.split(",");
        return arrCount.length >= 4;
    }

    public void onPasscodeEntered(String passcode) {
        // Validate
        // Kiểm tra người dùng nhập đủ kí tự chưa
        if (!isValidLength(passcode)) {
            getView().showFirstStep();
            return;
        }

        // A match in state 2 leaves the state at 2; the view moves on by asking the activity for
        // step 2.
        if (state == 1) {
            getView().onFirstPasscodeEntered(passcode);
            state = 2;
            typedPassword = passcode;
        } else if (state == 2) {
            // This is an exact string comparison, so the confirmation must have the same digits in
            // the same order as the first entry.
            if (matchesTyped(passcode)) {
                getView().onPasscodeConfirmed(passcode);
            } else {
                // mật khẩu lần đầu tiên nhập khác với lần nhập lại
                getView().showMismatch();
            }
        }
    }

    public void savePasscode(String typedPassword) {
        // Lưu cấu hình Pass code
        PasscodeManager passcodeManager = new PasscodeManager(context);
        // Lock type 1 is the value SetupPasswordActivity maps to the passcode fragment.
        passcodeManager.saveLockType(1);
        passcodeManager.savePasscode(typedPassword);
    }

    private boolean matchesTyped(String passcode) {
        return typedPassword.equals(passcode);
    }
}
