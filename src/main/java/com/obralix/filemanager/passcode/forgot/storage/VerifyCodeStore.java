/*
 * Keeps one verification code in app preferences with the time it was saved, and clears it on read
 * once more than TimeUtils.toMillis(30) has passed since that save.
 */
package com.obralix.filemanager.passcode.forgot.storage;

import android.content.Context;

import com.utils.AppPreferences;
import com.obralix.filemanager.utils.TimeUtils;

public class VerifyCodeStore {
    private Context context;
    public VerifyCodeStore(Context context) {
        this.context = context;
    }
    public void saveVerifyCode(String code) {
        AppPreferences.put(context, "TIME_SAVE_VERIFY_CODE", System.currentTimeMillis());
        AppPreferences.put(context, "VERIFY_CODE", code);
    }
    public String getVerifyCode() {
        long saveTime = AppPreferences.get(context, "TIME_SAVE_VERIFY_CODE", 0L);
        // A save time of 0 means no code was ever saved, so nothing expires; on expiry an empty
        // code is saved with a fresh timestamp, so this call returns "".
        if (saveTime > 0 && System.currentTimeMillis() - saveTime
                > TimeUtils.toMillis(30)) {
            // hết thời gian quy định để nhập mã xác nhận
            saveVerifyCode("");
        }
        return AppPreferences.get(context, "VERIFY_CODE", "");
    }
}
