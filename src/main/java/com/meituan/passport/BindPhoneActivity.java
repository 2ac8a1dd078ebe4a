package com.meituan.passport;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.View;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.RequestParams;
import com.meituan.passport.pojo.request.SmsCodeParams;
import com.meituan.passport.pojo.response.SmsCodeResult;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.view.InputMobileView;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportEditText;

/**
 * Binding a phone number that a login needs before it can finish (server code 101155): the
 * phone gets an SMS code, phone and code are bound to the login ticket, and the login ends with
 * RESULT_OK. Leaving asks first, since the login then stays unfinished.
 */
public class BindPhoneActivity extends PassportActivity {
    private InputMobileView mobileView;
    private PassportEditText codeInput;
    private String ticket;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ticket = getIntent().getStringExtra("ticket");
        setContentView(R.layout.passport_activity_bind_phone);
        mobileView = (InputMobileView) findViewById(R.id.passport_bind_mobile);
        codeInput = (PassportEditText) findViewById(R.id.passport_bind_code);
        codeInput.setEnableControler(BindPhoneTextFilter.getInstance());
        findViewById(R.id.passport_bind_get_code).setOnClickListener(BindPhoneClickListener.create(this));
        ((PassportButton) findViewById(R.id.passport_bind_back)).setClickAction(BindPhoneBackClick.create(this));
        PassportButton submit = (PassportButton) findViewById(R.id.passport_bind_submit);
        codeInput.addEnableController(submit.getEnableControler());
        submit.setClickAction(BindPhoneSubmitClick.create(this));
    }

    static boolean isTextValid(Editable editable) {
        return editable != null && Utils.isValidInput(editable.toString());
    }

    void onViewClick(View view) {
        ServiceRequest<SmsCodeParams, SmsCodeResult> service = ServiceManager.getInstance().getService(LoginType.TYPE_BP_SEND_SMS_CODE);
        SmsCodeParams params = new SmsCodeParams();
        params.mobile = ParamEncoder.of(mobileView.getParam());
        params.flag = ParamEncoder.of(false);
        params.captchaCode = ParamEncoder.of("");
        service.setActivity(this);
        service.setRequest(params);
        service.submit();
    }

    void onSubmitClick(View view) {
        Mobile mobile = mobileView.getParam();
        RequestParams params = new RequestParams();
        params.put("ticket", ParamEncoder.of(ticket));
        params.put("mobile", ParamEncoder.of(mobile.number));
        params.put("countrycode", ParamEncoder.of(mobile.countryCode));
        params.put("code", ParamEncoder.of(codeInput.getParamAction()));
        ServiceRequest<RequestParams, User> service = ServiceManager.getInstance().getService(LoginType.TYPE_BIND_PHONE);
        service.setActivity(this);
        service.setRequest(params);
        service.setCallback(this::onBound);
        service.submit();
    }

    private void onBound(User user) {
        UserCenter.getInstance(this).setUser(user, 200);
        setResult(Activity.RESULT_OK);
        finish();
    }

    void onBackClick(View view) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.passport_bind_phone_back_tip)
                .setPositiveButton(R.string.passport_confirm2, BindPhoneDialogClick.create(this))
                .setNegativeButton(R.string.passport_cancel, BindPhoneDialogClick.create(this))
                .show();
    }

    @Override
    public void onBackPressed() {
        onBackClick(null);
    }

    void onDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
