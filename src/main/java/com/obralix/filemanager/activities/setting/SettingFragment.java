/*
 * Builds the settings screen from XML and handles taps on its items through one click listener
 * that switches on the preference key. Two switches control file-watching features. Each shows as
 * checked only when the observer feature is enabled and its stored flag is true, and toggling it
 * stores the flag and starts or signals ObserverService, or requests overlay permission first. The
 * recovery email item is present only while a password is enabled, and it edits a stored email
 * through a reused dialog. Other items open links or ads, or start a network request whose answer
 * arrives in onRequestSuccess or onRequestFailed while a progress dialog is up.
 */
package com.obralix.filemanager.activities.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.easy.filemanager.fileexplorer.R;
import com.google.android.gms.ads.AdListener;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.obralix.filemanager.AppConfig;
import com.obralix.filemanager.activities.base.AppLinks;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.network.MoreAppsLauncher;
import com.obralix.filemanager.network.RequestListener;
import com.obralix.filemanager.network.RequestType;
import com.obralix.filemanager.utils.AdManager;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.BannerAds;
import com.obralix.filemanager.utils.FeatureSettings;
import com.obralix.filemanager.utils.LicenseChecker;
import com.obralix.filemanager.filemanager.BaseApplication;
import com.obralix.filemanager.models.api.CleanerObject;
import com.obralix.filemanager.models.api.MoreObject;
import com.obralix.filemanager.observer.ObserverService;
import com.obralix.filemanager.passcode.setup.PasscodeManager;
import com.obralix.filemanager.passcode.setup.SetupPasswordActivity;
import com.obralix.lib.LicenseHelper;

public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, RequestListener {

    /**
     * Found once in onCreate; onResume recomputes their checked state on every return to the
     * screen.
     */
    SwitchPreference notifyNewFilePreference;
    SwitchPreference cleanAssociatedAppDataPreference;

    /**
     * Null whenever no dialog is tracked; showProgressDialog replaces it and dismissProgressDialog
     * clears it.
     */
    ProgressDialog progressDialog;
    PasscodeManager passcodeHelper;

    /**
     * Held as a field because onResume can remove it from its category, after which findPreference
     * returns null and this reference is the only way to add it back.
     */
    Preference recoveryEmailPreference;
    /**
     * Built lazily on the first request and reused after that.
     */
    private Dialog recoveryEmailDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passcodeHelper = new PasscodeManager(getActivity());

        addPreferencesFromResource(R.xml.preference);

        // When tracking is disabled both switches are greyed out, but their checked state is still
        // computed from the stored flags.
        boolean mShouldOffTrackingFeature = LicenseChecker.isTrackingDisabled(getActivity());
        AppLogger.debug("should turn off setting tracker : " + mShouldOffTrackingFeature);

        notifyNewFilePreference = (SwitchPreference) findPreference("notify_new_file");
        notifyNewFilePreference.setOnPreferenceClickListener(this);

        // The default is true only if the observer is enabled and the stored flag is true, and the
        // stored flag itself defaults to true below Android O. For example, with no stored value
        // and the observer enabled, the default is true on API 25 and false on API 26.
        notifyNewFilePreference.setDefaultValue(FeatureSettings.getInstance().isObserverEnabled(getActivity()) && AppPreferences.get(getActivity(), "notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O));
        notifyNewFilePreference.setEnabled(!mShouldOffTrackingFeature);

        cleanAssociatedAppDataPreference = (SwitchPreference) findPreference("clean_associated_app_data");
        cleanAssociatedAppDataPreference.setOnPreferenceClickListener(this);

        cleanAssociatedAppDataPreference.setDefaultValue(FeatureSettings.getInstance().isObserverEnabled(getActivity()) && AppPreferences.get(getActivity(), "clean_associated_app_data", Build.VERSION.SDK_INT < Build.VERSION_CODES.O));
        cleanAssociatedAppDataPreference.setEnabled(!mShouldOffTrackingFeature);

        findPreference("lock_app").setOnPreferenceClickListener(this);
        findPreference("more_apps").setOnPreferenceClickListener(this);
        findPreference("rate_5_stars").setOnPreferenceClickListener(this);
        findPreference("report_problem").setOnPreferenceClickListener(this);
        findPreference("share_app").setOnPreferenceClickListener(this);
        // Pro builds drop the promotion item; other builds give it the click listener.
        if (AppConfig.proVersion) {
            PreferenceCategory other_setting = (PreferenceCategory) findPreference("other_setting");
            other_setting.removePreference(findPreference("promotion_ads"));
        } else {
            findPreference("promotion_ads").setOnPreferenceClickListener(this);
        }
        // The not-pro check keeps this from removing again an item that the pro branch has already
        // removed.
        if (!AppUtils.isNetworkAvailable(getActivity()) && !AppConfig.proVersion) {
            PreferenceCategory other_setting = (PreferenceCategory) findPreference("other_setting");
            other_setting.removePreference(findPreference("promotion_ads"));
        }

        // Captured here, before the first onResume can take it out of the screen.
        recoveryEmailPreference = findPreference("recovery_email");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Read fresh on each resume, so a password set in SetupPasswordActivity takes effect on
        // return.
        boolean isEnablePass = AppPreferences.get(getActivity(), "ENABLE_PASSWORD", false);
        String emailRecovery = AppPreferences.get(getActivity(), "EMAIL_RESTORE", "");

        PreferenceCategory mCategory
                = (PreferenceCategory) findPreference("general_setting");
        // With the password off the item is hidden. With it on, the item is re-added only when
        // findPreference no longer finds it, so repeated resumes never add it twice.
        if (isEnablePass == false) {
            mCategory.removePreference(recoveryEmailPreference);
        } else {
            if (findPreference("recovery_email") == null) {
                mCategory.addPreference(recoveryEmailPreference);
            }
            recoveryEmailPreference.setOnPreferenceClickListener(this);
            // An empty stored email clears the summary instead of showing a blank line.
            if (emailRecovery.isEmpty()) {
                recoveryEmailPreference.setSummary(null);
            } else {
                recoveryEmailPreference.setSummary(emailRecovery);
            }
        }
        // Same rule as the onCreate default, applied again on each resume so a permission granted
        // elsewhere shows up here.
        if (FeatureSettings.getInstance().isObserverEnabled(getActivity()) && AppPreferences.get(getActivity(), "notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            notifyNewFilePreference.setChecked(true);
        } else {
            notifyNewFilePreference.setChecked(false);
        }
        if (FeatureSettings.getInstance().isObserverEnabled(getActivity()) && AppPreferences.get(getActivity(), "clean_associated_app_data", Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            cleanAssociatedAppDataPreference.setChecked(true);
        } else {
            cleanAssociatedAppDataPreference.setChecked(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys come from the preference XML. Unmatched keys do nothing, and every click returns
        // true to mark it handled.
        switch (preference.getKey()) {

            case "notify_new_file": {
                // A SwitchPreference toggles itself before this listener runs, so isChecked is
                // already the new state. Turning it on without the observer enabled only asks for
                // overlay permission and leaves the stored flag untouched; the next onResume then
                // sets the switch again.
                if (notifyNewFilePreference.isChecked() && !FeatureSettings.getInstance().isObserverEnabled(getActivity())) {
                    FeatureSettings.getInstance().requestOverlayPermission(getActivity());
                } else if (notifyNewFilePreference.isChecked()) {
                    AppPreferences.put(getActivity(), "notify_new_file", true);
                    ObserverService.startObserveService(getActivity());
                } else if (!notifyNewFilePreference.isChecked()) {
                    AppPreferences.put(getActivity(), "notify_new_file", false);
                    ObserverService.sendObserveAction(getActivity(), "com.obralix.filemanager.stop_observe");
                }
                break;
            }
            case "clean_associated_app_data": {
                if (cleanAssociatedAppDataPreference.isChecked() && !FeatureSettings.getInstance().isObserverEnabled(getActivity())) {
                    FeatureSettings.getInstance().requestOverlayPermission(getActivity());
                } else if (cleanAssociatedAppDataPreference.isChecked()) {
                    AppPreferences.put(getActivity(), "clean_associated_app_data", true);
                    ObserverService.startObserveService(getActivity());
                } else if (!cleanAssociatedAppDataPreference.isChecked()) {
                    AppPreferences.put(getActivity(), "clean_associated_app_data", false);
                    // Uses a separate stop action from the new-file switch, so each feature can be
                    // turned off independently.
                    ObserverService.sendObserveAction(getActivity(), "com.obralix.filemanager.stop_observe_uninstall");
                }
                break;
            }
            // The cast requires the host to be a BaseActivity, which SettingActivity is.
            case "lock_app": {
                ((BaseActivity) getActivity()).openActivity(SetupPasswordActivity.class);
                break;
            }
            case "recovery_email": {
                showRecoveryEmailDialog();
                break;
            }
            case "more_apps": {

                // The progress dialog stays until onRequestSuccess, onRequestFailed or onPause
                // dismisses it.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    showProgressDialog();
                    MoreAppsLauncher.requestMoreApps(getActivity(), this);
                } else
                    ToastUtils.show(getActivity(), getString(R.string.pst_disconnected));

                break;
            }
            case "rate_5_stars": {
                // Only when showRateDialogIfNeeded returns false is the unlock flag cleared and the
                // rate dialog shown.
                if (!LicenseHelper.showRateDialogIfNeeded(getActivity(), 1, "feedback@mail.example",
                        getString(R.string.app_name))) {
                    // The flag is set back to true when SettingActivity is left through Up or
                    // Back.
                    AppPreferences.put(getActivity(), "KEY_APP_IS_UNLOCKED", false);
                    MainActivity.showRateDialog(getActivity());
                }
                break;
            }
            case "report_problem": {
                AppLinks.sendFeedback(getActivity());
                break;
            }
            case "share_app": {
                AppLinks.shareApp(getActivity());
                break;
            }
            case "promotion_ads": {
                // Shows and logs the interstitial only if one exists. A listener is then attached
                // whose load-failure callback removes the promotion item; any exception there is
                // logged instead of thrown.
                if (AdManager.interstitialAd != null) {
                    AdManager.interstitialAd.show();
                    BannerAds.logPromotionShown(getActivity());
                }

                if (AdManager.interstitialAd != null)
                    AdManager.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            try {
                                PreferenceCategory other_setting = (PreferenceCategory) findPreference("other_setting");
                                other_setting.removePreference(findPreference("promotion_ads"));
                            } catch (Exception ex) {
                                AppLogger.logError(ex);
                            }
                        }
                    });

            }
            break;
        }
        return true;
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String data) {
        // Both callbacks dismiss the progress dialog before doing anything else.
        dismissProgressDialog();
        // A parse that yields null opens nothing for a clean request.
        if (requestType.equals(RequestType.CLEAN_REQUEST)) {
            CleanerObject object = AppUtils.fromJson(data, CleanerObject.class);
            if (object != null) {
                AppLinks.openCleanerApp(getActivity(), object.cleaner);
            }
        }
        // A parsed answer is cached on the application before the store page opens. A null parse
        // falls back to the fixed developer page, the same one onRequestFailed opens.
        if (requestType.equals(RequestType.MORE_REQUEST)) {
            MoreObject object = AppUtils.fromJson(data, MoreObject.class);
            if (object != null) {
                BaseApplication.getInstance().moreObject = object;
                AppLinks.openStorePage(getActivity(), object.moreapp);
            } else
                AppLinks.openStorePage(getActivity(), "developer?id=Sample+Studio");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the non-cancelable dialog from outliving the visible screen. A response that
        // arrives later calls dismiss again, which does nothing once the field is null.
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRequestFailed(RequestType requestType, String data) {
        dismissProgressDialog();
        AppLinks.openStorePage(getActivity(), "developer?id=Sample+Studio");
    }

    private void showProgressDialog() {
        // Any earlier dialog is closed first so only one is tracked. Nothing is shown when the
        // fragment has no activity.
        dismissProgressDialog();
        if (getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.message_processing));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // The field is cleared only when a dismiss actually happens, so a dialog that is hidden,
        // or a fragment that is not added, keeps its reference.
        if (progressDialog != null && progressDialog.isShowing() && isAdded()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showRecoveryEmailDialog() {
        // Only creation is guarded; every call rebinds the buttons and reloads the text, so the
        // reused dialog always reflects the current stored email.
        if (recoveryEmailDialog == null) {
            recoveryEmailDialog = new Dialog(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View promptView = inflater.inflate(R.layout.dialog_recover_email, null);
            recoveryEmailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window features must be requested before content is set, hence this comes before
            // setContentView.
            recoveryEmailDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            recoveryEmailDialog.setContentView(promptView);
        }

        final Button btnCancelDialog = (Button) recoveryEmailDialog.findViewById(R.id.btn_cancel_recover);
        final Button btnChangeDialog = (Button) recoveryEmailDialog.findViewById(R.id.btn_change_recover);
        final EditText etContent = (EditText) recoveryEmailDialog.findViewById(R.id.et_content);
        // Read on every opening and placed with the cursor at the end of the text.
        final String mEmail = AppPreferences.get(getActivity(), "EMAIL_RESTORE", "");
        etContent.setText(mEmail);
        etContent.setSelection(mEmail.length());
        // setup a dialog window
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the text read when the dialog opened, so unsaved edits do not
                // reappear next time.
                etContent.setText(mEmail);
                recoveryEmailDialog.dismiss();
            }
        });

        btnChangeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first. An empty or badly formatted value shows a toast and
                // leaves the dialog open.
                String email = etContent.getText().toString().trim();
                if (email.isEmpty()) {
                    ToastUtils.show(getActivity(), getString(R.string.msg_enter_email));
                    return;
                }
                if (!ToastUtils.isValidEmail(email)) {
                    ToastUtils.show(getActivity(), getString(R.string.msg_email_incorrect_format));
                    return;
                }
                AppPreferences.put(getActivity(), "EMAIL_RESTORE", email);
                // The summary is updated directly because closing a Dialog does not trigger this
                // fragment's onResume.
                findPreference("recovery_email").setSummary(email);
                recoveryEmailDialog.dismiss();
            }
        });

        // show a dialog
        recoveryEmailDialog.show();
    }
}
