/*
 * Runs the screen that confirms a new phone number by SMS code and then rebinds the signed-in user
 * to it. On view creation it shows the target number and calls sendOrResend: with no request code
 * it first submits a rebind check whose string result becomes the request code, and then asks the
 * Yoda handler to send the SMS. onSmsSent starts a one-second countdown Handler that gates the
 * resend label. When the verification frame asks for verification, the typed code is checked;
 * onSuccess then calls rebindMobile, and onRebindSuccess writes the new mobile and token into the
 * stored user.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.UserCenter;
import com.meituan.passport.addifun.R;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.listener.PermissionListener;
import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaCodeInfo;
import com.meituan.passport.pojo.request.MobileRequest;
import com.meituan.passport.pojo.request.VerifyRequest;
import com.meituan.passport.pojo.response.SmsResponse;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.utils.UiUtils;
import com.meituan.passport.utils.VerifyRequester;
import com.meituan.passport.view.VerificationFrameView;
import com.meituan.passport.yoda.Yoda;

public class CheckNewMobileFragment extends BaseFragment implements RequestCallback<BaseResult<YodaCodeInfo>>,
        VerificationFrameView.VerifyListener, Yoda.YodaListener {

    /**
     * Message ids for countdownHandler. Only their distinctness matters; their values carry no
     * meaning here.
     */
    private static final int MESSAGE_SMS_SENT = 291;
    private static final int MESSAGE_COUNTDOWN_START = 6;
    private static final int MESSAGE_COUNTDOWN_STEP = 8;

    /**
     * The countdown runs from this value down to 0, so it shows 60 ticks one second apart before
     * resend is offered again.
     */
    private static final int INITIAL_COUNTDOWN_SECONDS = 59;

    private TextView phoneNumberView;
    private TextView countdownView;
    private VerificationFrameView verifyFrame;

    private MobileRequest mobileRequest;

    /**
     * Empty until the rebind check returns a value. sendOrResend uses it to decide whether that
     * check must run first.
     */
    private String requestCode;

    private VerifyRequest verifyRequest;
    private ServiceRequest<MobileRequest, String> requestService;

    private Yoda.YodaHandler yodaHandler;

    private PermissionListener smsPermissionListener;

    /**
     * Set in onPause and cleared in onResume. While it is set, the handler skips view updates but
     * still counts down.
     */
    private boolean paused = false;

    private int countdownSeconds = INITIAL_COUNTDOWN_SECONDS;

    /**
     * Used when the request carries no country code of its own. It must hold only digits, because
     * both formatting paths parse it with Integer.parseInt.
     */
    private String countryCode = "86";
    private boolean permissionGranted = false;

    private RequestCallback<Result> resultCallback = result -> onRebindSuccess(result);

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This read runs before every case, so every message assumes onViewCreated has already
            // stored a mobileRequest.
            String number = mobileRequest.mobile.get().number;
            switch (msg.what) {
                // msg.obj's string is written into the verification frame as the code. A
                // COUNTDOWN_START is then scheduled one second later, and removeMessages first
                // keeps only one pending.
                case MESSAGE_SMS_SENT:
                    if (!paused && UiUtils.isValidNumber(number)) {
                        verifyFrame.setCode(msg.obj.toString());
                        removeMessages(MESSAGE_COUNTDOWN_START);
                        sendEmptyMessageDelayed(MESSAGE_COUNTDOWN_START, 1000);
                    }
                    break;
                // Cancels any running step chain and turns the label back into a clickable link.
                case MESSAGE_COUNTDOWN_START:
                    if (!paused && UiUtils.isValidNumber(number)) {
                        removeMessages(MESSAGE_COUNTDOWN_STEP);
                        countdownView.setText(getString(R.string.passport_retrieve_verify_code));
                        countdownView.setTextColor(UiUtils.getAttrColor(getContext(), android.R.attr.textColorLink));
                        countdownView.setClickable(true);
                    }
                    break;
                case MESSAGE_COUNTDOWN_STEP:
                    // Trace: starting at 59, it shows 59 through 0 and reposts each time. The tick
                    // that finds -1 resets the value to 59 and offers "retrieve again" instead of
                    // reposting.
                    if (countdownSeconds >= 0) {
                        if (!paused && isAdded()) {
                            countdownView.setText(getString(R.string.passport_retry_delay_certain_seconds, countdownSeconds));
                            countdownView.setTextColor(ContextCompat.getColor(getContext(), R.color.passport_black3));
                            countdownView.setClickable(false);
                        }
                        countdownSeconds--;
                        sendEmptyMessageDelayed(MESSAGE_COUNTDOWN_STEP, 1000);
                    } else {
                        countdownSeconds = INITIAL_COUNTDOWN_SECONDS;
                        countdownView.setClickable(true);
                        countdownView.setText(getString(R.string.passport_retrieve_again));
                        countdownView.setTextColor(UiUtils.getAttrColor(getContext(), android.R.attr.textColorLink));
                    }
                    break;
            }
        }
    };

    private RequestCallback<String> stringCallback = value -> updateRequestCode(value);

    private ErrorHandler failureCallback = (exception, shouldLogout) -> onError(exception, shouldLogout);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener receives countdownHandler, so messages it posts arrive in handleMessage
        // above.
        smsPermissionListener = new PermissionListener(getActivity(), countdownHandler);
        UiUtils.hideKeyboard(getActivity(), null);
        //判断读取
        permissionGranted = smsPermissionListener.checkPermission(requestCode -> requestSmsPermission(requestCode));
    }

    void requestSmsPermission(int REQUEST_SMS_PERMISSION_CODE) {
        requestPermissions(new String[]{"android.permission.READ_SMS"}, REQUEST_SMS_PERMISSION_CODE);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending delayed tick so that none runs against this fragment's views after
        // destruction.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(MESSAGE_SMS_SENT);
            countdownHandler.removeMessages(MESSAGE_COUNTDOWN_START);
            countdownHandler.removeMessages(MESSAGE_COUNTDOWN_STEP);
        }
        if (smsPermissionListener != null) {
            smsPermissionListener.release();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_check_new_mobile, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Defaults to true, which selects the "change mobile" title over "bind mobile".
        boolean hasMobile = getBooleanParam("hasMobile", true);
        if (actionBar != null) {
            actionBar.setTitle(hasMobile ? R.string.passport_change_mobile : R.string.passport_bind_mobile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }

        phoneNumberView = (TextView) view.findViewById(R.id.phone_number);
        countdownView = (TextView) view.findViewById(R.id.time);

        verifyFrame = (VerificationFrameView) view.findViewById(R.id.verify_layout);
        verifyFrame.setVerifyListener(this);

        getArguments();
        requestCode = (String) getParam("requestCode2");
        mobileRequest = (MobileRequest) getParam("phone_number");
        // With no usable number there is nothing to verify, so the host activity is closed before
        // any request is built.
        if (mobileRequest == null || mobileRequest.mobile == null || mobileRequest.mobile.get() == null
                || TextUtils.isEmpty(mobileRequest.mobile.get().number)) {
            getActivity().finish();
            return;
        }
        if (!TextUtils.isEmpty(mobileRequest.mobile.get().countryCode)) {
            countryCode = mobileRequest.mobile.get().countryCode;
        }
        mobileRequest.put("confirm", null);
        countdownView.setOnClickListener(e -> onResendClick(e));
        // Without SMS read permission the user must type the code, so the input gets focus.
        if (!permissionGranted) {
            verifyFrame.focusInput();
        }

        verifyRequest = new VerifyRequest();
        verifyRequest.mobile = ParamEncoder.of(mobileRequest.mobile.get());
        // A lambda is stored rather than the current value, so the code is read through
        // getRequestCode when evaluated. That picks up the value set later by updateRequestCode.
        verifyRequest.requestCode = ParamEncoder.of(() -> getRequestCode());
        verifyRequest.flag = ParamEncoder.of(false);
        verifyRequest.type = 1;
        yodaHandler = (Yoda.YodaHandler) Yoda.create(getActivity(), verifyRequest, 1);
        yodaHandler.setListener(this);
        // This starts the first send as soon as the view exists.
        showCodeSent();
    }

    String getRequestCode() {
        return requestCode;
    }

    @Override
    public void onVerifyRequested() {
        sendVerifyCode();
    }

    private void sendVerifyCode() {
        // Passes this fragment as the result callback, so a successful check arrives in onSuccess.
        VerifyRequester.verifyCode(this, this, mobileRequest.mobile.get().number
                , mobileRequest.mobile.get().countryCode, requestCode
                , verifyFrame.getParam());
    }

    @Override
    public void onSuccess(BaseResult<YodaCodeInfo> result) {
        // result.data.code from the verification step and the value mobileRequest holds under this
        // key are both handed to rebindMobile. Its result goes to resultCallback and then to
        // onRebindSuccess.
        String ticket = (String) mobileRequest.get("ticket");
        VerifyRequester.rebindMobile(resultCallback
                , this, mobileRequest.mobile.get(), requestCode, result.data.code, ticket);
    }

    private void sendRebindCheck() {
        // The service is built once and reused on every resend. It always submits the same
        // mobileRequest object.
        if (requestService == null) {
            requestService = ServiceManager.getInstance().getService(LoginType.TYPE_RP_CHECK_NEW_MOBILE);
            requestService.setFragment((Fragment) this);
            requestService.setCallback(stringCallback);
            requestService.setExceptionCallback(failureCallback);
            requestService.setRequest(mobileRequest);
        }
        requestService.submit();
    }

    private void sendOrResend() {
        // With no request code yet, the check runs first and its callback, updateRequestCode,
        // triggers the Yoda send. Otherwise the send happens directly.
        if (TextUtils.isEmpty(requestCode)) {
            sendRebindCheck();
        } else {
            yodaHandler.send();
        }
        countdownView.setText(getString(R.string.passport_retrieve_verify_code));
    }

    private void showCodeSent() {
        boolean hasMobile = getBooleanParam("hasMobile", true);
        phoneNumberView.setText(getString(hasMobile ? R.string.passport_rebind_code_has_send : R.string.passport_bind_code_has_send, formatSentNumber()));
        sendOrResend();
    }

    private void onRebindSuccess(Result result) {
        //回调成功
        if (isAdded() && result != null) {
            UiUtils.hideKeyboard(getActivity(), null);
            verifyFrame.setCode(null);
            User user = UserCenter.getInstance(getActivity()).getUser();
            String digitalMobile = mobileRequest.mobile.get().number;
            // Example: countryCode "86" stores only the formatted number, while "1" stores "+1 "
            // followed by the formatted number.
            int code = Integer.parseInt(countryCode);
            String countryCodeMobile = ServiceManager.getInstance().getMobileFormatter(code).formatText(digitalMobile);

            user.mobile = code != 86 ? "+" + countryCode + " " + countryCodeMobile : countryCodeMobile;
            user.token = result.getToken();
            UserCenter.getInstance(getActivity()).updateUser(user);
            // The success screen is shown only when the host is a RebindPhoneActivity. Otherwise
            // the user record is still updated.
            if (getActivity() instanceof RebindPhoneActivity) {
                ((RebindPhoneActivity) getActivity()).showCheckSuccess(mobileRequest.mobile.get());
            }
        }
    }

    void updateRequestCode(String rebCode) {
        // Skips both the update and the send if the fragment has been detached by the time the
        // check returns.
        if (isAdded()) {
            requestCode = rebCode;
            yodaHandler.send();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        UiUtils.hideKeyboard(getActivity(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (smsPermissionListener != null) {
            smsPermissionListener.onPermissionsResult(requestCode, grantResults);
        }
        // Refreshes the frame after the listener has seen the grant results.
        verifyFrame.refresh();
    }

    private String formatSentNumber() {
        // Unlike the stored user mobile, this text always carries the "+code " prefix, even for
        // the default country code.
        int code = Integer.parseInt(countryCode);
        return "+" + countryCode + " " + ServiceManager.getInstance().getMobileFormatter(code).formatText(mobileRequest.mobile.get().number);
    }

    public void onResendClick(View view) {
        // Always reruns the rebind check, even when a request code already exists, so each resend
        // obtains a fresh code before the Yoda send.
        sendRebindCheck();
    }

    /**
     * shouldLogout is ignored. Failures from the rebind-check service are handled like Yoda
     * errors.
     */
    boolean onError(PassportException e, boolean shouldLogout) {
        return onError(e);
    }

    @Override
    public boolean onError(PassportException e) {
        // Shows the failure text and makes resend clickable at once. This method always returns
        // true.
        if (isAdded()) {
            phoneNumberView.setText(getString(R.string.passport_sms_send_failue));
            countdownView.setText(getString(R.string.passport_retrieve_again));
            countdownView.setTextColor(UiUtils.getAttrColor(getContext(), android.R.attr.textColorLink));
            countdownView.setClickable(true);
        }
        return true;
    }

    @Override
    public void onSmsSent(SmsResponse smsResponse) {
        if (isAdded()) {
            boolean hasMobile = getBooleanParam("hasMobile", true);
            phoneNumberView.setText(getString(hasMobile ? R.string.passport_rebind_code_has_send : R.string.passport_bind_code_has_send, formatSentNumber()));
            // Cancelling pending steps and resetting to 59 restarts a countdown that may already
            // be running, instead of running two chains.
            countdownHandler.removeMessages(MESSAGE_COUNTDOWN_STEP);
            countdownSeconds = INITIAL_COUNTDOWN_SECONDS;
            countdownHandler.sendEmptyMessageDelayed(MESSAGE_COUNTDOWN_STEP, 1000);
        }
    }

}
