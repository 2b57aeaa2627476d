/*
 * Runs the change-password screen: three masked fields are checked locally, then a
 * PasswordChangeTask is started, and its result is stored before the app is restarted. onViewReady
 * stores the hosting UserActivity, and initViews and every callback depend on that field being
 * set. Submitting from the Done key or the confirm button takes the same path through
 * attemptPasswordChange, and the task reports back through onResult. A keyboard watcher on the
 * root layout hides the title while the soft keyboard is open and shows it again when the keyboard
 * closes.
 */
package com.peltafen.sdriver.user;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.KeyboardVisibilityWatcher;
import com.peltafen.widget.ImageEditTextLayout;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.CommonUtils2;
import unnamed.StatusTable;
import unnamed.LoadingDialogHelper;
import unnamed.ConfirmDialog;
import unnamed.LogHelper;
import unnamed.PasswordChangeTask;
import unnamed.RequestCallback;
import unnamed.ToastUtil;
import unnamed.UiUtils;

public class ChangePasswordFragment extends BaseDialogFragment implements RequestCallback, KeyboardVisibilityWatcher.KeyboardVisibilityListener {

    private UserActivity userActivity;
    private ImageEditTextLayout oldPasswordLayout, newPasswordLayout, verifyPasswordLayout;

    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast: any field
     * empty, a wrong old password, the new and verify fields not matching, or whitespace in the
     * new password. Only when every check passes does it show the loading dialog and start the
     * task; onResult hides that dialog again.
     */
    private void attemptPasswordChange () {
        if (!userActivity.isReady()) {
            return;
        }

        if (oldPasswordLayout.getText().trim().isEmpty() || newPasswordLayout.getText().trim().isEmpty()
                || verifyPasswordLayout.getText().trim().isEmpty()) {
            ToastUtil.showToastNoBackground(userActivity, R.string.password_alert_empty);
            return;
        }
        // Both sides are trimmed, so "abc " typed for a stored "abc" passes this check.
        if (!userActivity.user.password.trim().equals(oldPasswordLayout.getText().trim())) {
            ToastUtil.showToastNoBackground(userActivity, R.string.password_old_fail_alert);
            return;
        }
        if (!newPasswordLayout.getText().trim().equals(verifyPasswordLayout.getText().trim())) {
            ToastUtil.showToastNoBackground(userActivity, R.string.password_new_verify_fail_alert);
            return;
        }
        // Unlike the checks above, this one tests the untrimmed text, so "abc " entered in both
        // new fields passes the match check but is rejected here.
        if (CommonUtils2.containsWhitespace(newPasswordLayout.getText())) {
            ToastUtil.showToastNoBackground(userActivity, R.string.password_new_fail_alert);
            return;
        }
        LoadingDialogHelper.showLoading(userActivity, R.string.setting_new_password_wait);
        // The task receives the untrimmed new password together with the current user.
        new PasswordChangeTask(this).execute(userActivity.user, newPasswordLayout.getText());
    }

    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = BaseDialogFragment.argsWithDefaultTheme(R.string.user_change_password_title,
                R.layout.setting_change_password_fragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewReady(View rootView) {
        // The cast assumes the host is a UserActivity.
        userActivity = (UserActivity) getActivity();
        userActivity.setupBackNavigation();
    }

    @Override
    public void onKeyboardHidden() {
        // Leaves the title alone when the activity has saved its state and is not resumed, or when
        // another fragment is on top, so a keyboard event from a different screen does not change
        // this layout.
        if ((userActivity.isStateSaved() && !userActivity.isResumed()) ||
                !(userActivity.getTopFragment() instanceof ChangePasswordFragment)) {
            return;
        }
        // Shows the title that onKeyboardShown hid.
        View headerLayout = rootView.findViewById(R.id.title_pwd);
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews(View rootView) {
        oldPasswordLayout = rootView.findViewById(R.id.old_password);
        oldPasswordLayout.getEditText().setBackgroundColor(ContextCompat.getColor(userActivity,
                R.color.full_transperent));
        oldPasswordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        newPasswordLayout = rootView.findViewById(R.id.new_password);
        newPasswordLayout.getEditText().setBackgroundColor(ContextCompat.getColor(userActivity,
                R.color.full_transperent));
        newPasswordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
        verifyPasswordLayout = rootView.findViewById(R.id.new_password_verify);
        verifyPasswordLayout.getEditText().setBackgroundColor(ContextCompat.getColor(userActivity,
                R.color.full_transperent));
        verifyPasswordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());

        // Done on the verify field submits exactly like the confirm button; returning true
        // consumes the action, and any other action is left to the default handling.
        verifyPasswordLayout.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptPasswordChange();
                    return true;
                }
                return false;
            }
        });
        rootView.findViewById(R.id.change_password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptPasswordChange();
            }
        });
        // set listener keyboard show/hide
        View headerLayout = rootView.findViewById(R.id.pwd_root_view);
        KeyboardVisibilityWatcher keyboardVisibilityWatcher = new KeyboardVisibilityWatcher(headerLayout);
        keyboardVisibilityWatcher.setListener(this);
        // ADJUST_RESIZE shrinks the window to make room for the keyboard, and STATE_HIDDEN keeps
        // the keyboard closed when the screen opens; both are set on the activity's window.
        userActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard before the base class handles the back press.
        UiUtils.hideSoftKeyboard(activity);
        super.onBackPressed();
    }

    @Override
    public <T> void onResult(int requestCode, T result) {
        LoadingDialogHelper.hideLoading(userActivity);
        if (result == null) {
            userActivity.showDialog(new ConfirmDialog(userActivity, R.string.server_waiting_retry));
            return;
        }
        LogHelper.logDebug("updateResult Finishing = " + userActivity.isFinishing());
        PasswordChangeTask.Result r = (PasswordChangeTask.Result) result;
        if (r.newPassword == null || r.newPassword.isEmpty()) {
            ToastUtil.showToastNoBackground(userActivity, R.string.password_password_is_empty);
        } else if (StatusTable.savePassword(userActivity, userActivity.user.sessionId, r.newPassword)) {
            // The in-memory password changes only after the save succeeds, so the old-password
            // check keeps matching what is stored.
            userActivity.user.password = r.newPassword;
            ToastUtil.showToastNoBackground(userActivity, R.string.password_update_success_alert);
            userActivity.logout();
            userActivity.restartApp();
        } else {
            ToastUtil.showToastNoBackground(userActivity, R.string.password_update_fail_alert);
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // Uses the same guard as onKeyboardHidden.
        if ((userActivity.isStateSaved() && !userActivity.isResumed()) ||
                !(userActivity.getTopFragment() instanceof ChangePasswordFragment)) {
            return;
        }
        // Hides the title to leave room for the fields above the keyboard.
        View headerLayout = rootView.findViewById(R.id.title_pwd);
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
    }
}
