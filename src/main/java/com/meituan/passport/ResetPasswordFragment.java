/*
 * Shows a full-screen dialog where the user types a new password twice and submits it, and reports
 * the resulting token through resultSubject. The arguments "user", "code", "resetpasswordType" and
 * "message" are read from getArguments(), so they must be set before the dialog is shown. The
 * submit button is enabled only while isInputValid holds. Clicking it runs a request callback that
 * chooses the plain or the risk reset call, then passes success to onResetSuccess and failure to
 * handleError. onDestroy pushes an error into the subject, so subscribers should treat completion,
 * not destruction, as the success signal.
 */
package com.meituan.passport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meituan.passport.api.OpenApi;
import com.meituan.passport.api.OpenApiFactory;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.dialogs.UserLockDialogFragment;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.module.ControllerAware;
import com.meituan.passport.module.EnableController;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.ResetPasswordRequest;
import com.meituan.passport.service.RequestCallback;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.utils.SnackbarUtils;
import com.meituan.passport.view.PassportButton;
import com.meituan.passport.view.PassportEditText;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ResetPasswordFragment extends DialogFragment implements ControllerAware{
    /**
     * Both inputs are assigned in onViewCreated, so isInputValid, handleError and bindController
     * rely on the view having been created first.
     */
    private PassportEditText passwordInput;
    private PassportEditText confirmPasswordInput;
    // 重置成功后发出新的 token
    public final rx.subjects.PublishSubject<String> resultSubject = rx.subjects.PublishSubject.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here in onCreate, before onCreateDialog builds the dialog that
        // uses it.
        setStyle(STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Centers the window, stretches it to MATCH_PARENT in both directions, and blocks
        // dismissal by touching outside so that an accidental tap cannot drop the reset halfway
        // through.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_fragment_reset_password, container, false);
        // The minimum size is 90% of the screen, so on a 1080x1920 display the view is at least
        // 972 px wide and 1728 px tall, even if the layout's content is smaller.
        view.setMinimumHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.9));
        view.setMinimumWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.9));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced without a check, so showing this fragment without an
        // arguments Bundle throws here.
        final String userName = getArguments().getString("user");
        final String code = getArguments().getString("code");
        passwordInput = (PassportEditText) view.findViewById(R.id.password);
        passwordInput.requestFocus();

        confirmPasswordInput = (PassportEditText) view.findViewById(R.id.confirm_password);

        PassportButton submitButton = (PassportButton) view.findViewById(R.id.submit);
        // Registering this fragment lets the button call bindController, which ties the button's
        // enabled state to both inputs.
        submitButton.addControllerAware(this);

        // The same validity check is shared by both fields, so editing either one re-evaluates the
        // pair.
        PassportEditText.EnableControllerHolder enableController = this::isInputValid;
        passwordInput.setEnableControler(enableController);
        confirmPasswordInput.setEnableControler(enableController);

        final OpenApi openApi = OpenApiFactory.getInstance().create();

        RequestCallback<ResetPasswordRequest, Result> resetPasswordCallback = new RequestCallback<ResetPasswordRequest, Result>() {
            rx.Observable request(OpenApi openApi, String user, String userCode, String source, String mobileCode) {
                // A "resetpasswordType" of 0 selects openApi.resetPassword. Any other value,
                // including 2, selects riskResetPassword, which also sends the "code" argument as
                // userCode.
                if (getArguments().getInt("resetpasswordType")==0){
                    // The password values are read when the request is built at submit time, not
                    // when the callback is created, so the latest input is always sent.
                    return openApi.resetPassword(user, passwordInput.getParam(), confirmPasswordInput.getParam(),source,mobileCode);
                }else {
                    return openApi.riskResetPassword(user, passwordInput.getParam(), confirmPasswordInput.getParam(),source,mobileCode, userCode);
                }
            }

            @Override
            public void sendRequest() {
                // RxUtils.createObservable supplies source and mobileCode to the lambda, and
                // userName and code are captured once from the arguments.
                rx.Observable request = RxUtils.createObservable((source, mobileCode) -> request(openApi, userName, code, source, mobileCode));
                RequestBuilder.create().setCallback(createSuccessHandler(getRequest())).setObservable(request).setFragmentManager(getHostActivity().getSupportFragmentManager()).setErrorHandler(createErrorHandler()).execute();
            }
        };
        resetPasswordCallback.setFragment(this);
        resetPasswordCallback.setRequest(new ResetPasswordRequest());
        // Both handlers are method references into this fragment, so the fragment's views must
        // still exist when the request finishes.
        resetPasswordCallback.setSuccessCallback(this::onResetSuccess);
        resetPasswordCallback.setErrorCallback(this::handleError);
        submitButton.setClickAction(resetPasswordCallback);
    }

    /* package */ boolean isInputValid(Editable editable) {
        String password = passwordInput.getParam();
        String confirmPassword = confirmPasswordInput.getParam();
        return !TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword) && password.length() == confirmPassword.length();
    }

    /* package */ boolean handleError(@NonNull PassportException passportException, boolean luRequest) {
        // On any reset error both fields are cleared and focus goes back to the first field, so
        // the user re-enters both values. Returning true reports the error as handled to the
        // callback.
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        passwordInput.requestFocus();

        return true;
    }

    /* package */ void onResetSuccess(Result result) {
        // The request can finish after the activity has been closed, so the snackbar and the
        // result are skipped when there is no live activity.
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The snackbar is attached to the activity's content view rather than to this dialog, so
        // it stays visible after dismiss().
        View view = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        SnackbarUtils.make(view, R.string.passport_reset_password_success).show();
        // The new token is emitted before completion, and only then is the dialog dismissed.
        resultSubject.onNext(result.getToken());
        resultSubject.onCompleted();
        this.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, including after a successful reset that has already
        // completed the subject. The error carries the "message" argument.
        resultSubject.onError(new UserLockDialogFragment.UserLockException(getArguments().getString("message")));
    }

    @Override
    public void bindController(EnableController controller) {
        passwordInput.addEnableController(controller);
        confirmPasswordInput.addEnableController(controller);
    }
}
