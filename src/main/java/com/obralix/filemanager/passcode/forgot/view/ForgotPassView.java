/*
 * View contract through which ForgotPassPresenter reports that the entered reset code matched.
 */
package com.obralix.filemanager.passcode.forgot.view;

import com.obralix.filemanager.activities.base.BaseView;

public interface ForgotPassView extends BaseView {
    void onCodeVerified();
}
