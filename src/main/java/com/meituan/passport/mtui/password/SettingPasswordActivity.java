/*
 * Lets a logged-in user set an account password from two masked fields. Tapping submit builds a
 * request from both fields and shows a warning if they don't match; otherwise it sends the request
 * through the modify-password service. On success the cached user is updated with the returned
 * token and password levels, and the screen closes with RESULT_OK a second later. A watcher on
 * each field trims any input longer than 32 characters.
 */
package com.meituan.passport.mtui.password;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.meituan.passport.ServiceManager;
import com.meituan.passport.UserCenter;
import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.util.HelpUtils;
import com.meituan.passport.mtui.widget.PassportToolbar;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.PasswordRequest;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.utils.SnackbarUtils;
import com.meituan.passport.utils.StatisticsUtil;
import com.meituan.passport.utils.UiUtils;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportClearTextView;
import com.meituan.passport.view.PassportEditText;
import com.meituan.passport.view.PassportPasswordEye;

public class SettingPasswordActivity extends AppCompatActivity {

    private PassportEditText oldPasswordInput;
    private PassportEditText newPasswordInput;
    /**
     * Set in onCreate before the login check; the success callback reads and updates the current
     * user through it.
     */
    private UserCenter userCenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userCenter = UserCenter.getInstance(this);
        // Without a logged-in user the activity finishes before any theme or layout is applied, so
        // none of the views are ever created.
        if (!userCenter.isLogin()) {
            finish();
            return;
        }

        setTheme(R.style.LoginTheme);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.trackView(this, "b_rqt85ws5", "c_16ukroju");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isFinishing() {
        // Also reports true once the activity is destroyed on API 17+, where isDestroyed exists.
        // The delayed close and the network callback use this to skip work on a dead activity.
        return super.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED to the caller, whatever was typed.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void initViews() {
        setContentView(R.layout.passport_activity_set_password);
        initToolbar();
        oldPasswordInput = (PassportEditText) findViewById(R.id.old_password);
        Utils.setHint(oldPasswordInput, getString(R.string.passport_register_set_password_input_tips), 18);
        oldPasswordInput.setEnableLength(8);
        PassportPasswordEye passportPasswordEyeOld = (PassportPasswordEye) findViewById(R.id.password_old_eye_img);
        passportPasswordEyeOld.setPasswordVisible(false);
        passportPasswordEyeOld.setControlerView(oldPasswordInput);
        // Each field gets its own watcher, and each watcher holds the field it trims.
        addLengthWatcher(oldPasswordInput);
        PassportClearTextView passportClearTextViewOld = (PassportClearTextView) findViewById(R.id.password_modify_clean);
        passportClearTextViewOld.setControlerView(oldPasswordInput);

        newPasswordInput = (PassportEditText) findViewById(R.id.new_password);
        Utils.setHint(newPasswordInput, getString(R.string.passport_register_set_password_confirm_tips), 18);
        newPasswordInput.setEnableLength(8);
        PassportPasswordEye passportPasswordEyeNew = (PassportPasswordEye) findViewById(R.id.password_new_eye_img);
        passportPasswordEyeNew.setPasswordVisible(false);
        passportPasswordEyeNew.setControlerView(newPasswordInput);
        addLengthWatcher(newPasswordInput);
        PassportClearTextView passportClearTextViewNew = (PassportClearTextView) findViewById(R.id.password_modify_new_clean);
        passportClearTextViewNew.setControlerView(newPasswordInput);

        PassportButton submitButton = (PassportButton) findViewById(R.id.submit);
        submitButton.addInputView(oldPasswordInput);
        submitButton.addInputView(newPasswordInput);
        // The keyboard is hidden first so the snackbar isn't covered. The click is tracked whether
        // or not the entries match.
        submitButton.setClickAction(new ClickAction() {
            @Override
            public void onClick(View view) {
                UiUtils.hideKeyboard(SettingPasswordActivity.this);
                PasswordRequest request = buildPasswordRequest();
                // The mismatch check runs on the built request, so it compares the two encoded
                // values that would be sent.
                if (!request.isSamePassword()) {
                    SnackbarUtils.make(SettingPasswordActivity.this, R.string.passport_modify_password_different_password).show();
                } else {
                    submitModifyPassword(request);
                }
                StatisticsUtil.trackClick(SettingPasswordActivity.this, "b_6dosu8tl", "c_16ukroju");
            }
        });
    }

    private void initToolbar() {
        PassportToolbar toolbar = (PassportToolbar) findViewById(R.id.passport_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackImageColor(UiUtils.getColor(SettingPasswordActivity.this));
        toolbar.setMenuTextColor(UiUtils.getColor(SettingPasswordActivity.this));
        toolbar.setMenu(R.string.passport_menu_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpUtils.showHelp(SettingPasswordActivity.this);
            }
        });
    }

    private void submitModifyPassword(PasswordRequest passwordRequest) {
        // The service is fetched again on every submit. The shared callback is attached before
        // submit so the result comes back to modifyCallback.
        ServiceRequest<PasswordRequest, User> modifyPasswordRequest = ServiceManager.getInstance().getService(LoginType.TYPE_MODIFY_PASSWORD);
        modifyPasswordRequest.setCallback(modifyCallback);
        modifyPasswordRequest.setRequest(passwordRequest);
        modifyPasswordRequest.setActivity(this);
        modifyPasswordRequest.submit();
    }

    /**
     * Runs after the activity may already be finishing, so it checks isFinishing before touching
     * the UI or the user.
     */
    private RequestCallback<User> modifyCallback = new RequestCallback<User>() {

        @Override
        public void onSuccess(User result) {
            // With no cached user there is nothing to update, and the screen is left open rather
            // than closed with RESULT_OK.
            if (isFinishing() || userCenter.getUser() == null) {
                return;
            }
            // hasPassword is set to 1 locally rather than taken from the result. The token and
            // levels are copied onto the existing user object before it is saved back.
            if (result != null) {
                SnackbarUtils.make(SettingPasswordActivity.this, R.string.passport_user_info_modify_set_success)
                    .show();
                User user = userCenter.getUser();
                user.token = result.token;
                user.hasPassword = 1;
                user.passwordLevel = result.passwordLevel;
                user.safetyLevel = result.safetyLevel;
                userCenter.updateUser(user);
            }
            // The close is delayed 1000 ms, which leaves time for the success snackbar to be seen.
            // It still runs when the result is null, as long as a user is cached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the user may leave during the delay.
                    if (!isFinishing()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }, 1000L);

        }
    };

    private PasswordRequest buildPasswordRequest() {
        PasswordRequest request = new PasswordRequest();
        request.oldPassword = ParamEncoder.of("");
        // The first field on screen supplies the new password and the second supplies its
        // confirmation. No old password is read from the screen.
        request.newPassword = ParamEncoder.of(oldPasswordInput.getParamAction());
        request.confirmPassword = ParamEncoder.of(newPasswordInput.getParamAction());
        return request;
    }

    private void addLengthWatcher(PassportEditText editText) {
        editText.addTextChangedListener(new PasswordLengthWatcher(editText));
    }

    // Cuts the input back to 32 characters and warns the user.
    private class PasswordLengthWatcher implements TextWatcher {

        /**
         * The field this watcher trims; it is needed to reset the text and the cursor.
         */
        private PassportEditText input;

        PasswordLengthWatcher(PassportEditText input) {
            this.input = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, a paste that makes the text 40 characters long keeps only its first 32,
            // and the cursor is put at index 32, the end.
            if (s.length() > 32) {
                SnackbarUtils.make(SettingPasswordActivity.this, R.string.passport_tips_password_exceed_length)
                        .show();
                s = s.subSequence(0, 32);
                // The watcher is detached while setText runs, because setText would call
                // onTextChanged again inside this call. It is reattached right after.
                input.removeTextChangedListener(this);
                input.setText(s.toString());
                input.setSelection(32);
                input.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
