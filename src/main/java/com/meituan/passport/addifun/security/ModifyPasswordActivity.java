/*
 * Lets a logged-in user set or change the account password. The mode comes from isSettingPassword,
 * which reads UserCenter's current user. It decides the labels, what the two input fields mean and
 * whether a mismatch check runs. On submit, buildRequest packs the two fields into a
 * PasswordRequest, and a modify-password service request is sent with this activity as its
 * callback. onModifySuccess then copies the returned token and levels into the stored user before
 * closing, while a watcher on each field caps input at 32 characters.
 */
package com.meituan.passport.addifun.security;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.meituan.passport.PassportActivity;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.UserCenter;
import com.meituan.passport.addifun.R;
import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.PasswordRequest;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.utils.SnackbarUtils;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.utils.UiUtils;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportClearTextView;
import com.meituan.passport.view.PassportEditText;
import com.meituan.passport.view.PassportPasswordEye;

/**
 * One screen serves both setting a first password (hasPassword == 0) and changing an existing one.
 * The RequestCallback is raw, so onSuccess casts the result.
 */
public class ModifyPasswordActivity extends PassportActivity implements RequestCallback {

    /**
     * The shared account store; its current user drives the mode and receives the updated token
     * after success.
     */
    protected UserCenter userCenter;

    private PassportEditText oldPasswordEdit;
    private PassportEditText newPasswordEdit;

    /**
     * Rebuilt on every submit click by buildRequest, which must run before isPasswordDifferent
     * reads it.
     */
    private PasswordRequest passwordRequest;

    /**
     * Fetched anew from ServiceManager on each submitModify call.
     */
    private ServiceRequest<PasswordRequest, User> modifyRequest;

    @Override
    public void onSuccess(Object result) {
        onModifySuccess((User) result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_user_modify);

        userCenter = UserCenter.getInstance(this);
        // finish() does not return from onCreate, so initViews still runs when the user is not
        // logged in.
        if (!userCenter.isLogin()) {
            this.finish();
        }
        initViews();
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(
            ContextCompat.getColor(this, R.color.passport_modify_password_toolbar_background));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final TextView titleView = (TextView)toolbar.findViewById(R.id.title_text);
        titleView.getPaint().setFakeBoldText(true);
        // The same test as isSettingPassword: a user with hasPassword 0 sees the set-password
        // title, while a null user or any other value sees the modify title.
        if (userCenter.getUser() != null && userCenter.getUser().hasPassword == 0) {
            titleView.setText(R.string.passport_user_password_set_title);
        } else {
            titleView.setText(R.string.passport_user_password_modify_title);
        }

        final TextView closeButton = (TextView)findViewById(R.id.close_button);
        closeButton.setBackgroundResource(R.drawable.passport_actionbar_back);
        // Tints the back drawable with the color from UiUtils instead of keeping the drawable's
        // own color.
        ViewCompat.setBackgroundTintList(closeButton, ColorStateList.valueOf(UiUtils.getColor(this)));
        // The whole close-button layout is the tap target, not only the button.
        toolbar.findViewById(R.id.close_button_layout).setOnClickListener(this::onCloseClick);
    }

    void onCloseClick(View v) {
        onBackPressed();
    }

    private void initViews() {
        initToolbar();
        oldPasswordEdit = (PassportEditText)findViewById(R.id.old_password);
        TextView oldPasswordTitle = (TextView)findViewById(R.id.current_password_title);
        Utils.setHint(oldPasswordEdit, getString(R.string.passport_enter_old_password), 15);

        final PassportPasswordEye eye = (PassportPasswordEye)findViewById(R.id.password_old_eye_img);
        eye.setPasswordVisible(false);
        eye.setControlerView(oldPasswordEdit);

        addLengthLimit(oldPasswordEdit);
        PassportClearTextView clearView = (PassportClearTextView)findViewById(R.id.password_modify_clean);
        clearView.setControlerView(oldPasswordEdit);

        newPasswordEdit = (PassportEditText)findViewById(R.id.new_password);
        TextView newPasswordTitle = (TextView)findViewById(R.id.new_password_title);
        Utils.setHint(newPasswordEdit, getString(R.string.passport_enter_new_password), 15);
        final PassportPasswordEye newPasswordEye = (PassportPasswordEye)findViewById(R.id.password_new_eye_img);
        newPasswordEye.setPasswordVisible(false);
        newPasswordEye.setControlerView(newPasswordEdit);
        // Only the new-password field gets this by default; set mode below applies the same value
        // to the first field too.
        newPasswordEdit.setEnableLength(8);
        addLengthLimit(newPasswordEdit);

        final PassportClearTextView clearView1 =
            (PassportClearTextView) findViewById(R.id.password_modify_new_clean);
        clearView1.setControlerView(newPasswordEdit);

        // In set mode there is no old password, so the first field is relabeled as the password
        // and the second as its repeat. Both titles are widened to 70dp and the extra tips view is
        // shown.
        if (isSettingPassword()) {
            oldPasswordTitle.setText(R.string.passport_user_password);
            if (oldPasswordTitle.getLayoutParams() != null) {
                oldPasswordTitle.getLayoutParams().width = Utils.dp2px(this, 70F);
            }
            Utils.setHint(oldPasswordEdit, getString(R.string.passport_modify_password_enter_password), 15);
            newPasswordTitle.setText(R.string.passport_user_password_new_again);
            if (newPasswordTitle.getLayoutParams() != null) {
                newPasswordTitle.getLayoutParams().width = Utils.dp2px(this, 70F);
            }
            Utils.setHint(newPasswordEdit, getString(R.string.passport_modify_password_enter_password_again), 15);
            findViewById(R.id.dynamic_password_tips).setVisibility(View.VISIBLE);
            oldPasswordEdit.setEnableLength(8);
        }

        PassportButton submitButton = (PassportButton)findViewById(R.id.submit);

        submitButton.addInputView(oldPasswordEdit);
        submitButton.addInputView(newPasswordEdit);

        submitButton.setClickAction(new ClickAction() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(ModifyPasswordActivity.this);
                // The request is built before the mismatch check because isPasswordDifferent reads
                // it; in change mode the check always passes, since only set mode compares the two
                // fields.
                buildRequest();
                if (isPasswordDifferent()) {
                    SnackbarUtils.make(ModifyPasswordActivity.this, R.string.passport_modify_password_different_password).show();
                } else {
                    submitModify();
                }
            }
        });

    }

    private boolean isPasswordDifferent() {
        return isSettingPassword() && !passwordRequest.isSamePassword();
    }

    private void submitModify() {
        modifyRequest = ServiceManager.getInstance().getService(LoginType.TYPE_MODIFY_PASSWORD);
        // This activity is the raw callback, so success arrives in onSuccess and goes on to
        // onModifySuccess.
        modifyRequest.setCallback(this);
        modifyRequest.setRequest(passwordRequest);
        modifyRequest.setActivity(this);
        modifyRequest.submit();
    }

    /**
     * In set mode the old password is sent empty and the two fields become new and confirm. In
     * change mode the fields are old and new, and confirm reuses the same encoder object as
     * newPassword, so both carry identical input.
     */
    private void buildRequest() {
        passwordRequest = new PasswordRequest();
        if (isSettingPassword()) {
            passwordRequest.oldPassword = ParamEncoder.of("");
            passwordRequest.newPassword = ParamEncoder.of(oldPasswordEdit.getParamAction());
            passwordRequest.confirmPassword = ParamEncoder.of(newPasswordEdit.getParamAction());
        } else {
            passwordRequest.oldPassword = ParamEncoder.of(oldPasswordEdit.getParamAction());
            passwordRequest.newPassword = ParamEncoder.of(newPasswordEdit.getParamAction());
            passwordRequest.confirmPassword = passwordRequest.newPassword;
        }
    }

    private void addLengthLimit(PassportEditText editText) {
        editText.addTextChangedListener(new PasswordLengthWatcher(editText));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void applyTheme() {
        // Overrides the parent's theme hook with LoginTheme for this screen.
        setTheme(R.style.LoginTheme);
    }

    /**
     * Does nothing if the screen is closing or the user has logged out meanwhile. The success
     * message is chosen before hasPassword is set to 1, so it still reflects the mode the user
     * submitted in. A null response skips the update but still closes the screen.
     */
    public void onModifySuccess(User pojo) {
        if (isFinishing() || userCenter.getUser() == null) {
            return;
        }
        if (pojo != null) {
            if (isSettingPassword()) {
                SnackbarUtils.make(ModifyPasswordActivity.this, R.string.passport_user_info_modify_set_success).show();
            } else {
                SnackbarUtils.make(ModifyPasswordActivity.this, R.string.passport_user_info_modify_update_success).show();
            }
            // Patches the stored user in place with the server's new token and levels, then saves
            // it through updateUser.
            final User refreshUser = userCenter.getUser();
            refreshUser.token = pojo.token;
            refreshUser.hasPassword = 1;
            refreshUser.passwordLevel = pojo.passwordLevel;
            refreshUser.safetyLevel = pojo.safetyLevel;
            userCenter.updateUser(refreshUser);
        }
        supportFinishAfterTransition();
    }

    private boolean isSettingPassword() {
        return userCenter.getUser() != null && userCenter.getUser().hasPassword == 0;
    }

    /**
     * Caps a password field at 32 characters. Pasting 40 characters, for example, keeps the first
     * 32, puts the cursor at position 32 and shows the exceed-length snackbar.
     */
    private class PasswordLengthWatcher implements TextWatcher {
        private PassportEditText editText;

        PasswordLengthWatcher(PassportEditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 32) {
                SnackbarUtils.make(ModifyPasswordActivity.this, R.string.passport_tips_password_exceed_length).show();
                CharSequence newText = s.subSequence(0, 32);
                // The listener is detached around setText so the replacement text does not call
                // onTextChanged again on this watcher, then reattached for later edits.
                editText.removeTextChangedListener(this);
                editText.setText(newText.toString());
                editText.setSelection(32);
                editText.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
