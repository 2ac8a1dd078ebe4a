/*
 * Logs a user in with a mobile number and an SMS code. onCreate builds the send-code and login
 * request objects and attaches them to two services from ServiceManager; onViewCreated needs those
 * objects already in place, because it binds the services to the get-code and login buttons and
 * fills in the request parameters. A get-code press runs sendVerifyCode first, which starts a
 * CountdownTimer that drives showCountdown and resetSendButton, and a successful send stores its
 * result in the login request. Mobile and code validity are kept in two flags and reported through
 * a DynamicLoginListener, and on login success the nested callback stores the user and calls that
 * listener's onLogin.
 */
package com.meituan.passport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.clickaction.ParamAction;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.module.EnableController;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DynamicLoginParams;
import com.meituan.passport.pojo.request.SmsCodeParams;
import com.meituan.passport.pojo.response.SmsCodeResult;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.successcallback.SuccessCallback;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.utils.CountdownTimer;
import com.meituan.passport.utils.LoginErrorRecorder;
import com.meituan.passport.utils.StatisticsUtil;
import com.meituan.passport.view.InputMobileView;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportClearTextView;
import com.meituan.passport.view.PassportEditText;

public class DynamicLoginFragment extends Fragment
        implements RequestCallback<SmsCodeResult>, CountdownTimer.Listener {
    PassportEditText codeEditText;
    private InputMobileView mobileView;
    private DynamicLoginListener listener;
    /**
     * Read from the "start" argument in onCreate; onViewCreated uses it and clears it when a
     * "mobile" argument is present, so it triggers at most one automatic send there.
     */
    private boolean autoSendMobile;
    private ServiceRequest<SmsCodeParams, SmsCodeResult> sendSmsService;
    private ServiceRequest<DynamicLoginParams, User> dynamicLoginService;
    private SmsCodeParams sendSmsRequest;
    private DynamicLoginParams dynamicLoginRequest;
    private PassportButton getCodeButton;
    private PassportButton loginButton;
    private DynamicLoginSuccessCallback loginCallback;
    private CountdownTimer countdownTimer;
    /**
     * Set only by fillMobileWithCountry and read by the mobile view through
     * mobileDataSource.getMobile; it stays null until fillMobileWithCountry runs.
     */
    private Mobile mobile;
    /**
     * mobileValid and codeValid must both be true for updateLoginButton to report the login button
     * as enabled.
     */
    private boolean mobileValid = false;
    private boolean codeValid = false;
    private EnableController getCodeControler;
    /**
     * These method references let the code field and the mobile view push their validity straight
     * into the two flags.
     */
    private EnableController codeInputControler = this::setCodeValid;
    private EnableController mobileInputControler = this::setMobileValid;

    /**
     * setMobile ignores its argument, so the view can only read the number through getMobile,
     * never replace it.
     */
    private InputMobileView.DataSource mobileDataSource = new InputMobileView.DataSource() {
        @Override
        public void setMobile(Mobile mobile1) {

        }

        @Override
        public Mobile getMobile() {
            return mobile;
        }
    };

    @Override
    public void onSuccess(SmsCodeResult response) {
        dynamicLoginRequest.setSmsResult(response);
        countdownTimer.markSent("dlf");
    }

    @Override
    public void showCountdown(int timeLeft) {
        if (isAdded()) {
            // 61 is the value sendVerifyCode passes to countdownTimer.start, so this branch
            // handles the tick carrying the starting value: it relabels the button and makes the
            // code field focusable again after onViewCreated disabled that.
            if (timeLeft == 61) {
                getCodeButton.setText(getString(R.string.passport_message_send));
                Utils.setHint(codeEditText, getString(R.string.passport_code_tip), 15);
                codeEditText.setFocusableInTouchMode(true);
                codeEditText.setFocusable(true);
                codeEditText.requestFocus();
            } else {
                getCodeButton.setText(this.getString(R.string.passport_retry_delay_certain_seconds, timeLeft));
            }
            // On every tick the get-code button stays disabled, and it is re-enabled only by
            // resetSendButton.
            this.getCodeControler.setEnabled(false);
        }
    }

    @Override
    public void resetSendButton() {
        getCodeControler.setEnabled(true);
        this.getCodeButton.setText(R.string.passport_retrieve_verify_code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained only when top-level, because Android does not allow retaining nested fragments.
        if (this.getParentFragment() == null) {
            setRetainInstance(true);
        }
        // True only when the arguments exist, contain "start" and that value is true; a missing
        // key gives false.
        this.autoSendMobile = getArguments() != null && getArguments().containsKey("start") && getArguments().getBoolean("start");
        // 初始化 发送短信 服务请求
        this.sendSmsRequest = new SmsCodeParams();
        // 初始化 动态短信登录 服务请求
        this.dynamicLoginRequest = new DynamicLoginParams();
        // 初始化短信
        this.sendSmsService = ServiceManager.getInstance().getService(LoginType.TYPE_SEND_SMS_CODE);
        this.sendSmsService.setRequest(this.sendSmsRequest);
        this.sendSmsService.setFragment(this);
        this.sendSmsService.setCallback((RequestCallback) this);
        this.sendSmsService.setExceptionCallback(new ErrorHandler() {
            @Override
            public boolean handleError(PassportException exception, boolean silentError) {
                // Records the report parameter for every non-null exception except code 101190;
                // the handler returns false in all cases.
                if ((exception != null) && (exception.code != 101190)) {
                    LoginErrorRecorder.getInstance().record(DynamicLoginFragment.this.getActivity(), DynamicLoginFragment.this.sendSmsRequest.reportParam);
                }
                return false;
            }
        });
        // 初始化 动态短信登录 服务
        dynamicLoginService = ServiceManager.getInstance().getService(LoginType.TYPE_DYNAMIC_LOGIN);

        // 初始化 动态短信登录 成功后逻辑
        loginCallback = new DynamicLoginSuccessCallback(this);
        dynamicLoginService.setRequest(dynamicLoginRequest);
        dynamicLoginService.setFragment(this);
        dynamicLoginService.setCallback(loginCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires mobileView, which is assigned only in onViewCreated.
        mobileView.refresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_fragment_login_dynamic, container, false);
        return view;
    }

    /**
     * 配置 视图内元素 和 逻辑
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobileView = (InputMobileView) view.findViewById(R.id.mobile_edittext);
//        用于获取数据
        mobileView.setDataSource(mobileDataSource);
        PassportEditText mobileEditText = (PassportEditText) mobileView.findViewById(R.id.passport_mobile_phone);
        mobileEditText.setTextSize(15);
        codeEditText = (PassportEditText) view.findViewById(R.id.dynamicCode);
        // The code field counts as enabled only when Utils.isValidInput accepts its current text.
        codeEditText.setEnableControler(editable -> Utils.isValidInput(editable.toString()));
        Utils.setHint(codeEditText, getString(R.string.passport_enter_code), 15);
        Utils.setHint(mobileEditText, getString(R.string.passport_please_enter_phone), 15);
//      修改国家码样式
        TextView countryCode = (TextView) mobileView.findViewById(R.id.passport_country_code);
        countryCode.setTextColor(ContextCompat.getColor(getContext(), R.color.passport_order_dynamic_country_code_color));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = Utils.dip2px(getActivity(), 8);
        countryCode.setLayoutParams(lp);
        mobileEditText.requestFocus();
        getCodeButton = (PassportButton) view.findViewById(R.id.getCode);
        // The get-code button's enabled state is bound to the mobile input view.
        getCodeButton.bindControlView(mobileView);
        getCodeControler = this.getCodeButton.getEnableControler();
        getCodeControler.setEnabled(true);
//        注意初始化验证码框不能获取焦点
        codeEditText.setFocusable(false);
        codeEditText.setFocusableInTouchMode(false);
        loginButton = (PassportButton) view.findViewById(R.id.login);
//        清除验证码的按钮
        PassportClearTextView passportClearTextView = (PassportClearTextView) view.findViewById(R.id.clear_code);
        passportClearTextView.setControlerView(codeEditText);
        passportClearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEditText.setText("");
            }
        });
        boolean loginButtonVisible;
        // The listener is taken from the target fragment first, then the parent fragment, then the
        // activity; if none implements DynamicLoginListener, a local listener toggles the login
        // button and finishes the activity with RESULT_OK.
        if (getTargetFragment() instanceof DynamicLoginListener) {
//           采用 targetFragment 逻辑
            this.listener = ((DynamicLoginListener) getTargetFragment());
            loginButtonVisible = true;
        } else if (getParentFragment() instanceof DynamicLoginListener) {
//            采用 parentFragment 逻辑
            this.listener = ((DynamicLoginListener) getParentFragment());
            loginButtonVisible = true;
        } else if (getActivity() instanceof DynamicLoginListener) {
//            采用 activity 逻辑
            this.listener = ((DynamicLoginListener) getActivity());
            loginButtonVisible = true;
        } else {
//            采用 dynamic 逻辑
            this.listener = new DynamicLoginListener() {
                @Override
                public void onButtonEnabledChanged(boolean enabled) {
                    loginButton.setEnabled(enabled);
                }

                @Override
                public void onLogin(User user) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

            };
            loginButtonVisible = false;
        }

//      验证输入的验证码
        this.codeEditText.addEnableController(this.codeInputControler);
//      验证输入的手机
        this.mobileView.addEnableController(this.mobileInputControler);
        // With an outside listener the login button is set to GONE; with the local fallback it
        // stays and only changes its enabled state.
        if (loginButtonVisible) {
            this.loginButton.setVisibility(View.GONE);
        }

        // The mobile parameter is given as a ParamAction bound to getMobile rather than as a fixed
        // value.
        ParamAction loginModule = this::getMobile;
        this.sendSmsRequest.mobile = ParamEncoder.of(loginModule);
        this.sendSmsRequest.flag = ParamEncoder.of(Boolean.valueOf(false));
        this.sendSmsRequest.captchaCode = ParamEncoder.of("");
        this.sendSmsRequest.put("fromOrderFragment", ParamEncoder.of("true"));
        this.dynamicLoginRequest.code = ParamEncoder.of(codeEditText.getParamAction());
        // sendVerifyCode is registered as the get-code button's before-click listener, next to
        // sendSmsService as its click action.
        this.getCodeButton.setBeforeClickActionListener(v -> sendVerifyCode(mobileEditText, v));
        this.getCodeButton.setClickAction(this.sendSmsService);
        this.loginButton.setClickAction(this.dynamicLoginService);
        // Prefills the number from the arguments and passes the "start" flag, so the send button
        // may be clicked at once.
        if ((getArguments() != null) && (getArguments().containsKey("mobile"))) {
            fillMobile(getArguments().getString("mobile"), Boolean.valueOf(this.autoSendMobile));
            this.autoSendMobile = false;
        }
        StatisticsUtil.trackView(this, "b_group_6hixojzo_mv", "c_0ov25mx3");
    }

    Mobile getMobile() {
        return mobileView.getParam();
    }

    void sendVerifyCode(PassportEditText mobileText, View sendMessageButton) {
//        countdownTimer  用户存储当前状态
        countdownTimer = new CountdownTimer(mobileText.getText().toString(), this);
        countdownTimer.start(61);
        // The captcha code is reset to empty before every send.
        sendSmsRequest.captchaCode = (ParamEncoder.of(""));
    }

    void setCodeValid(boolean valid) {
        codeValid = valid;
        updateLoginButton();
    }

    void setMobileValid(boolean valid) {
        mobileValid = valid;
        updateLoginButton();
    }

    private void updateLoginButton() {
        // Enabled only when both flags are true; for example, a valid mobile with an empty code
        // reports false.
        listener.onButtonEnabledChanged(codeValid && mobileValid);
    }

    @Deprecated
    public void fillMobile(String phone, Boolean start) {
        // Uses "86" as the default country code.
        fillMobileWithCountry(phone, "86", start);
    }

    /**
     * Can run before the view exists: the number is stored in the mobile field and picked up later
     * through mobileDataSource, and the automatic click happens only if the get-code button is
     * already bound.
     */
    public void fillMobileWithCountry(String phone, String countryCode, Boolean start) {
        mobile = new Mobile(phone, countryCode);
        if (mobileView != null) {
            mobileView.setDataSource(mobileDataSource);
        }
        if (start) {
            if (getCodeButton != null) {
                getCodeButton.performClick();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is dropped together with the view, and onViewCreated resolves it again.
        listener = null;
    }

    /**
     * Read by DynamicLoginSuccessCallback to deliver the logged-in user.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public DynamicLoginListener getListener() {
        return listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public interface DynamicLoginListener {
        void onLogin(User paramUser);

        void onButtonEnabledChanged(boolean paramBoolean);
    }

    private static class DynamicLoginSuccessCallback extends SuccessCallback {
        //        动态短信登录成功后的回调逻辑
        DynamicLoginSuccessCallback(DynamicLoginFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onSuccess(User paramt, Fragment fragment) {
            if (fragment == null) {
                return;
            }
            if (fragment.isAdded()) {
                if (fragment instanceof DynamicLoginFragment) {
                    UserCenter.getInstance(fragment.getContext()).setUser(paramt, 200);
                    ((DynamicLoginFragment) fragment).getListener().onLogin(paramt);
                }
            }
        }
    }
}
