/*
 * Runs the forgot-passcode flow. onResetRequested checks the network and the stored restore email,
 * makes a code, stores it in VerifyCodeStore and sends it by email through MoreAppsLauncher while
 * a progress dialog is shown. The RequestListener callbacks report the result with a toast and
 * dismiss the dialog. verifyCode later compares the user's input with the stored code, which reads
 * as empty once it has expired. A successful match is passed to the attached ForgotPassView.
 */
package com.obralix.filemanager.passcode.forgot.view;

import android.content.Context;

import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.base.BasePresenter;
import com.obralix.filemanager.models.api.ResponseForgotPass;
import com.obralix.filemanager.network.MoreAppsLauncher;
import com.obralix.filemanager.network.RequestListener;
import com.obralix.filemanager.network.RequestType;
import com.obralix.filemanager.passcode.forgot.storage.VerifyCodeStore;
import com.obralix.filemanager.utils.AppUtils;

import java.security.SecureRandom;
import java.util.Locale;

public class ForgotPassPresenter extends BasePresenter<ForgotPassView> implements RequestListener {

    private Context context;
    VerifyCodeStore store;
    public ForgotPassPresenter(Context context) {
        super("");
        this.context = context;
        store = new VerifyCodeStore(context);
    }
    public void onResetRequested() {
        // Kiểm tra kết nối internet
        if (!AppUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getString(R.string.msg_please_check_internet_connect));
            return;
        }

        // The restore email is read from the same preference key that SetupPasswordActivity checks
        // when deciding whether a security mail must be set up.
        String email = AppPreferences.get(context, "EMAIL_RESTORE", "");
        if (email == null || email.isEmpty()) {
            ToastUtils.show(context, context.getString(R.string.there_is_no_security_mail));
        } else {
            // The code is stored before the request is sent, so its expiry time starts now, and it
            // stays stored whether or not the email is delivered.
            String verifyCode = generateVerifyCode();
            store.saveVerifyCode(verifyCode);
            sendResetEmail(email, verifyCode);
        }
    }

    public void sendResetEmail(String email, String verifyCode) {
        AppUtils.showProgressDialog(context, context.getString(R.string.status_please_waiting));
        MoreAppsLauncher.sendForgotPassRequest("com.obralix.filemanager.v2", email, verifyCode, this);
    }

    // Six hex digits from a cryptographically strong source
    private String generateVerifyCode() {
        // nextInt(0x1000000) gives 0 to 16777215, and %06x pads it to six lowercase hex digits;
        // for example, 255 becomes "0000ff".
        return String.format(Locale.US, "%06x", new SecureRandom().nextInt(0x1000000));
    }
    public void verifyCode(String code) {
        String truthCode = store.getVerifyCode();
        // The comparison ignores case, so "0000FF" matches "0000ff". The isEmpty check stops an
        // expired (empty) stored code from matching empty input.
        if (code != null && code.equalsIgnoreCase(truthCode)
                && !code.isEmpty()) {
            getView().onCodeVerified();
        } else if (code.isEmpty()){
            ToastUtils.show(context, context.getString(R.string.enter_reset_code));
        } else {
            ToastUtils.show(context, context.getString(R.string.reset_code_not_correct));
        }
    }

    // ===== START callback for RequestListener
    @Override
    public void onRequestSuccess(RequestType requestType, String response) {
        // Only FORGOT_PASS_CODE results are handled; callbacks for any other request type leave
        // the toast and dialog untouched.
        if (requestType.equals(RequestType.FORGOT_PASS_CODE)) {
            ResponseForgotPass responseForgotPass = AppUtils.fromJson(response, ResponseForgotPass.class);
            ToastUtils.show(context, context.getString(R.string.reset_pass_confirm_sent_email));
            AppUtils.dismissProgressDialog();
        }
    }

    @Override
    public void onRequestFailed(RequestType requestType, String message) {
        // On failure the stored code is kept, so a code already sent by an earlier request can
        // still be entered until it expires.
        if (requestType.equals(RequestType.FORGOT_PASS_CODE)) {
            ToastUtils.show(context, context.getString(R.string.please_try_again));
            AppUtils.dismissProgressDialog();
        }
    }
    // ===== END callback for RequestListener
}
