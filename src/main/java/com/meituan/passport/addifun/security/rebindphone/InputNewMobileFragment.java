/*
 * Collects the new phone number in the rebind flow and checks it with the server. onViewCreated
 * reads requestCode, responseCode and ticket from the fragment arguments and builds one
 * MobileRequest from them, a fixed confirm flag and a mobile field that ParamEncoder takes from
 * the input view. Tapping next validates and prepares that request, then submits it through a
 * service call that is created on first use. On success, the returned string and the same request
 * are handed to RebindPhoneActivity.showCheckNewMobile.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.addifun.R;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.pojo.request.MobileRequest;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.utils.StatisticsUtil;
import com.meituan.passport.utils.UiUtils;
import com.meituan.passport.view.InputMobileView2;
import com.meituan.passport.view.PassportButton;

public class InputNewMobileFragment extends BaseFragment {

    /**
     * Method reference, so the service call hands the server's result string straight to
     * goToCheckNewMobile.
     */
    RequestCallback<String> resultCallback = this::goToCheckNewMobile;

    /**
     * Created on the first submit and reused afterwards, so every later tap resends the same
     * request object.
     */
    private ServiceRequest<MobileRequest, String> checkCall;

    private InputMobileView2 mobileInputView;

    /**
     * Built once per view in onViewCreated; submitRequest and the next screen both use this same
     * instance.
     */
    private MobileRequest request;

    private String requestCode;
    private String responseCode;
    private String ticket;

    public InputNewMobileFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_new_mobile, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtil.trackView(this, "b_fn32ulmu", "c_6hxo0re9");

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Defaults to true when the parameter is absent; it picks the change or bind wording for
        // both the title and the prompt text.
        boolean hasMobile = getParam("hasMobile", true);

        if (actionBar != null) {
            actionBar.setTitle(hasMobile ? R.string.passport_change_mobile : R.string.passport_bind_mobile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }

        if (!hasMobile) {
            TextView tv = (TextView) view.findViewById(R.id.passport_input_mobile);
            tv.setText(R.string.passport_rebind_input_mobile);
        }

        // Each key is read only if present, so a missing one leaves its field null when it is
        // encoded into the request below.
        if (getArguments() != null) {
            Bundle arg = getArguments();

            if (arg.containsKey("requestCode")) {
                requestCode = arg.getString("requestCode");
            }

            if (arg.containsKey("responseCode")) {
                responseCode = arg.getString("responseCode");
            }

            if (arg.containsKey("ticket")) {
                ticket = arg.getString("ticket");
            }
        }

        mobileInputView = (InputMobileView2) view.findViewById(R.id.passport_index_inputmobile);
        mobileInputView.initView();

        PassportButton passportButton = (PassportButton) view.findViewById(R.id.passport_mobile_next);
        passportButton.addInputView(mobileInputView);
        passportButton.setClickAction(this::onNextClicked);
        passportButton.setAfterClickActionListener(this::onCancelClicked);

        request = new MobileRequest();

        // The encoder is given the input view rather than a string, because nothing has been typed
        // yet at this point.
        request.mobile = ParamEncoder.of(mobileInputView);

        request.put("requestCode", ParamEncoder.of(requestCode));
        request.put("responseCode", ParamEncoder.of(responseCode));
        request.put("ticket", ParamEncoder.of(ticket));

        request.put("ticket", ParamEncoder.of(ticket));
        // Every check sends confirm as the string "true", alongside the three codes carried over
        // from the earlier step.
        request.put("confirm", ParamEncoder.of("true"));
    }

    void onNextClicked(View view) {
        submitRequest();
    }

    void onCancelClicked(View view) {
        StatisticsUtil.trackClick(this, "b_wp7i3tkt", "c_6hxo0re9");
    }

    @Override
    public void onResume() {
        super.onResume();
        mobileInputView.requestInputFocus();
    }

    public void submitRequest() {
        // Nothing is sent when validation fails; prepare runs only on a valid request and always
        // before the submit.
        if (request.validate()) {
            request.prepare();
            sendCheckRequest();
        }
    }

    private void sendCheckRequest() {

        // The callback, request and fragment are bound only once; later calls just submit again.
        if (checkCall == null) {
            checkCall = ServiceManager.getInstance().getService(LoginType.TYPE_RP_CHECK_NEW_MOBILE);
            checkCall.setCallback(resultCallback);
            checkCall.setRequest(request);
            checkCall.setFragment(this);
        }
        checkCall.submit();

    }

    void goToCheckNewMobile(String requestCode2) {
        // Drops a result that arrives after the fragment is detached or the activity is closing,
        // so no fragment swap runs on a screen that is going away.
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }

        // Only RebindPhoneActivity knows the next step; under any other host the result is
        // ignored.
        if (getActivity() instanceof RebindPhoneActivity) {
            ((RebindPhoneActivity) getActivity()).showCheckNewMobile(request, requestCode2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.hideKeyboard(this);
    }

}
