/*
 * Hosts the lock setup flow in steps. Steps 0 and 1 show the fragment for the current lock type.
 * Step 2 either shows GrantAccessFragment for the security mail or finishes with RESULT_OK.
 * lockType 1 shows SetupPasscodeFragment and any other value shows SetupPatternFragment, while the
 * toggle button always names the other type. Step and lock type are saved in instance state and
 * restored without re-adding fragments. Back presses go first to the stepListener that a fragment
 * registers when it resumes.
 */
package com.obralix.filemanager.passcode.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.passcode.grantaccess.GrantAccessFragment;
import com.obralix.filemanager.passcode.setup.fragment.SetupPasscodeFragment;
import com.obralix.filemanager.passcode.setup.pattern.SetupPatternFragment;

public class SetupPasswordActivity extends BaseActivity implements View.OnClickListener{

    private int currentStep = 0;
    /**
     * This initial 1 is overwritten in initViews, which sets 0 on a fresh start, so pattern setup
     * is shown first.
     */
    private int lockType = 1;

    private FrameLayout container;
    private LinearLayout changePassTypeLayout;
    private TextView changePassTypeText;
    private ImageView changePassTypeIcon;
    /**
     * onBackPressed dereferences this listener, so a fragment must have registered it in its
     * onResume before any back press.
     */
    private SetupCallback stepListener;
    private Context context;

    public void setStepListener(SetupCallback stepListener) {
        this.stepListener = stepListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_password);
        context = getActivityContext();

        initViews(savedInstanceState);
    }

    /* CONTROLLER */

    public String getRequestedAction() {
        return getIntent().getAction();
    }

    /**
     * True unless the intent action is "action_replace_password" and an email is already saved.
     * For example, replacing the password with a saved email gives false, so step 2 finishes the
     * activity.
     */
    public boolean needsSecurityMailSetup() {
        String emailSave = AppPreferences.get(getActivityContext(), "EMAIL_RESTORE", "");
        return !"action_replace_password".equals(getRequestedAction()) || emailSave.isEmpty();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are read back in initViews to rebuild the same step and lock type after
        // recreation.
        outState.putInt("current_lock_type", lockType);
        outState.putInt("current_step", currentStep);
        super.onSaveInstanceState(outState);
        AppLogger.logInfo("");
    }

    public LinearLayout getChangePassTypeLayout() {
        return changePassTypeLayout;
    }

    private void initViews(Bundle state) {
        AppLogger.logInfo("");
        // A fresh start begins at step 0 with lockType 0, which is the pattern fragment.
        if (state == null) {
            lockType = 0;
            currentStep = 0;
        } else {
            lockType = state.getInt("current_lock_type", 0);
            currentStep = state.getInt("current_step", 0);
        }
        container = (FrameLayout) findViewById(R.id.fr_container_setup);
        changePassTypeLayout = (LinearLayout) findViewById(R.id.layout_change_pass_type);
        changePassTypeText = (TextView) findViewById(R.id.tv_change_pass_type);
        changePassTypeIcon = (ImageView) findViewById(R.id.img_change_pass_type);

        // The toggle shows the type the user can switch to; with lockType 0 (pattern) it offers
        // "passcode".
        changePassTypeText.setText(getText(R.string.passcode));
        changePassTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change_to_passcode));

        // Set Click events
        changePassTypeLayout.setOnClickListener(this);
        changePassTypeText.setText(getText(R.string.passcode));
        changePassTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change_to_passcode));

        // On restore, showStep only updates the labels, because the fragment manager has already
        // restored the previous fragment.
        boolean isRestoreInstance = state != null;
        showStep(currentStep, isRestoreInstance);
    }


    /**
     * With lockType 1, the passcode fragment is shown and the toggle offers "pattern"; any other
     * value shows the pattern fragment and offers "passcode". isRestoreInstance skips the fragment
     * replacement so a restored fragment is not doubled.
     */
    public void showLockType(int lockType, boolean isRestoreInstance) {
        this.lockType = lockType;

        // Set UI
        if (this.lockType == 1) {
            changePassTypeText.setText(getText(R.string.pattern));
            changePassTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pattern));
            if (!isRestoreInstance)
                replaceFragment(new SetupPasscodeFragment(), false);
        } else {
            changePassTypeText.setText(getText(R.string.passcode));
            changePassTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change_to_passcode));
            if (!isRestoreInstance)
                replaceFragment(new SetupPatternFragment(), false);
        }
    }

    public void showStep(int step, boolean isRestoreInstance) {
        currentStep = step;
        // Steps 0 and 1 act the same; any step other than 0, 1 or 2 only records currentStep.
        switch (currentStep) {
            case 0:
                showLockType(lockType, isRestoreInstance);
                break;
            case 1:
                showLockType(lockType, isRestoreInstance);
                break;
            case 2:
                // Step 2 hides the type toggle because the setup fragments show it again in their
                // onResume.
                if (needsSecurityMailSetup()) {
                    getChangePassTypeLayout().setVisibility(View.GONE);
                    if (!isRestoreInstance)
                        replaceFragment(new GrantAccessFragment(), false);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_change_pass_type:
                // This flips between 0 and 1 and always replaces the fragment (isRestoreInstance
                // false), which discards any input entered in the current one.
                lockType = 0 == lockType ? 1 : 0;
                showLockType(lockType, false);
                break;
        }
    }

    /**
     * Without addToBackStack, the whole back stack is popped first, so the new fragment becomes
     * the root and back cannot return to earlier setup screens.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fr_container_setup, fragment);

        if (addToBackStack) {
            transaction.addToBackStack(null);
        } else {
            popAllBackStack();
        }

        transaction.commit();
    }

    private void popAllBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The check is needed because getBackStackEntryAt(0) requires at least one entry. Popping
        // entry 0 inclusively removes every entry.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry base = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(base.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
    public void onBackPressed() {
        // A listener that returns true has handled the press itself (for example, with a confirm
        // dialog), so the activity is not closed.
        if (!stepListener.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
