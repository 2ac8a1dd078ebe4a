/*
 * Lets a logged-in user edit their username and send it to the server. onCreate fills the field
 * with the stored username and registers isNameLengthValid as the field's enable check. It then
 * builds one modify-username request from the field's parameter action and attaches it to the
 * submit button. On success only the returned username is copied into the stored user, which is
 * saved back through UserCenter, and the screen closes with RESULT_OK.
 */
package com.meituan.passport.addifun.information;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;

import com.meituan.passport.PassportActivity;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.UserCenter;
import com.meituan.passport.addifun.R;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ActionRequest;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.utils.SnackbarUtils;
import com.meituan.passport.utils.UiUtils;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportEditText;

public class ModifyUserNameActivity extends PassportActivity {
    private PassportButton submitButton;

    private ServiceRequest<ActionRequest<String>, User> nameRequest;
    private PassportEditText nameInput;
    private UserCenter userCenter;

    // Length in which double-byte characters count twice.
    public static int weightedLength(String s) {
        int length = 0;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (UiUtils.isDoubleByteChar(s.charAt(i))) {
                length++;
            }
        }
        // Worked case: "ab" followed by two double-byte characters gives len 4 and length 2, so
        // the result is 6. A null string throws at s.length().
        return length + len;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_user_modify_username);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }
        userCenter = UserCenter.getInstance(this);
        nameInput = (PassportEditText) findViewById(R.id.user_name);
        submitButton = (PassportButton) findViewById(R.id.submit);
        submitButton.addInputView(nameInput);
        // Four ASCII characters give 4 and pass. Two double-byte characters also give 4 and pass.
        // Three ASCII characters give 3 and fail.
        nameInput.setEnableControler(this::isNameLengthValid);
        // When no user is logged in, the field starts empty. The next line puts the cursor after
        // the prefilled text.
        nameInput.setText(userCenter.isLogin() ? userCenter.getUser().username : "");
        nameInput.setSelection((userCenter.isLogin() ? userCenter.getUser().username : "").length());

        nameRequest = ServiceManager.getInstance().getService(LoginType.TYPE_MODIFY_USER_NAME);
        // Built once here, so the same request object is reused on every tap of the button.
        nameRequest.setRequest(new ActionRequest<String>(ParamEncoder.of(nameInput.getParamAction())));
        nameRequest.setActivity(this);
        nameRequest.setCallback(this::onModifySuccess);

        // Runs before the click action, so the keyboard is hidden by the time the request is sent.
        submitButton.setBeforeClickActionListener(this::hideKeyboard);
        submitButton.setClickAction(nameRequest);
    }

    void hideKeyboard(View v) {
        UiUtils.hideKeyboard(this, nameInput);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isNameLengthValid(Editable s) {
        return weightedLength(s.toString()) >= 4;
    }

    /**
     * A null result does nothing: no message is shown and the screen stays open. For a non-null
     * result, every field of the stored user except username is kept as it was.
     */
    public void onModifySuccess(User pojo) {
        final User oldUser = userCenter.getUser();
        if (pojo != null) {
            oldUser.username = pojo.username;
            userCenter.updateUser(oldUser);
            SnackbarUtils.make(submitButton, R.string.passport_user_info_modify_success).show();
            setResult(RESULT_OK);
            supportFinishAfterTransition();
        }
    }
}
