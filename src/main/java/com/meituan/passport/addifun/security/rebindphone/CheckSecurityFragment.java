/*
 * Runs a risk check before a mobile rebind, animating a three-step status text while the check
 * service runs, then shows success, failure or a further Yoda verification. startChecking submits
 * the check and starts stepHandler's messages 1→2→3→4. The `checking` flag joins that chain with
 * the ticket reply, so the outcome appears only after both have finished. An empty request code in
 * the reply leads to the new-mobile input, while a non-empty one starts YodaVerification. Its
 * callback either proceeds to the activity's new-mobile input or, when the fragment is not added,
 * records the outcome as params that onViewCreated replays.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.addifun.R;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.pojo.Ticket;
import com.meituan.passport.pojo.request.ResetPasswordRequest;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.utils.CallbackHandlers;
import com.meituan.passport.utils.StatisticsUtil;

import java.lang.ref.WeakReference;

public class CheckSecurityFragment extends BaseFragment implements Handler.Callback {

    private ServiceRequest<ResetPasswordRequest, Ticket> riskService;

    /**
     * Set while the animation chain and the check reply are both outstanding; whichever finishes
     * first clears it, and the second one calls checkTicketOutcome.
     */
    private boolean checking;
    /**
     * While true, stepHandler messages are ignored and the button means retry.
     */
    private boolean failed;

    /**
     * Filled from the check reply; empty means no further verification is needed.
     */
    private String requestCode;
    private String ticket;

    private ImageView stateImage;
    private TextView stateText;
    private Button rebindButton;
    private Animation checkingAnimation;
    private ImageView shieldImage;

    /**
     * Created with this fragment as its Handler.Callback; it carries the status-step messages.
     */
    private Handler stepHandler = CallbackHandlers.create(this);

    private RequestCallback<Ticket> ticketCallback = ticket -> onTicket(ticket);

    private ErrorHandler failureCallback = (exception, shouldLogout) -> onError(exception, shouldLogout);

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_check_security, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtil.trackView(this, "b_y1169plb", "c_submkp3u");
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        boolean hasMobile = getBooleanParam("hasMobile", true);
        if (actionBar != null) {
            actionBar.setTitle(hasMobile ? R.string.passport_change_mobile : R.string.passport_bind_mobile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }
        stateImage = (ImageView) view.findViewById(R.id.passsport_checking);
        stateText = (TextView) view.findViewById(R.id.passport_check_state_text);
        rebindButton = (Button) view.findViewById(R.id.passport_check_to_rebind);
        if (!hasMobile) {
            rebindButton.setText(R.string.passport_rebind_checksecurity_tobind);
        }
        shieldImage = (ImageView) view.findViewById(R.id.passsport_check_shield);

        rebindButton.setOnClickListener(e -> onRebindClick(e));

        checkingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.passport_cs_checking);
        checkingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarts the animation each time it ends, so the checking image keeps moving
                // until its animation is cleared.
                stateImage.startAnimation(checkingAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Replays flags that YodaCallback set while the fragment was not added; with none set, a
        // fresh check begins.
        if(getFlag("state_failed")){
            showFailed();
        }else if(getFlag("state_cancel")){
            getActivity().finish();
        }else if(getFlag("state_success")){
            onCheckPassed((String) getParam("requestCode"), (String) getParam("responseCode"), (String) getParam("ticket"));
        }else{
            startChecking();
        }
    }

    void onRebindClick(View view) {
        handleRebindClick();
    }

    private void handleRebindClick() {
        // After success the button leads to new-mobile input with empty codes and the ticket;
        // after failure it reruns the check.
        if (!failed) {
            StatisticsUtil.trackClick(this, "b_j9qcp5ln", "c_submkp3u");
            if (getActivity() instanceof RebindPhoneActivity) {
                ((RebindPhoneActivity) getActivity()).showInputNewMobile("", "", ticket);
            }
        } else {
            startChecking();
        }
    }

    private void startChecking() {
        // Resets both flags before sending, so a retry after failure starts a new join of
        // animation and reply.
        checking = true;
        failed = false;
        stateImage.setImageResource(R.drawable.passport_checksecurity_checking);
        stateImage.startAnimation(checkingAnimation);
        shieldImage.setVisibility(View.VISIBLE);
        stepHandler.sendEmptyMessage(1);
        rebindButton.setVisibility(View.GONE);
        requestRiskCheck();
    }

    public void requestRiskCheck() {
        // Built once; later calls resubmit the same service with its original
        // ResetPasswordRequest.
        if (riskService == null) {
            riskService = ServiceManager.getInstance().getService(LoginType.TYPE_RP_RISK_CHECK);
            riskService.setFragment(this);
            riskService.setRequest(new ResetPasswordRequest());
            riskService.setCallback(ticketCallback);
            riskService.setExceptionCallback(failureCallback);
        }
        riskService.submit();
    }

    private void showSuccess() {
        stateImage.setImageResource(R.drawable.passport_checksecurity_success);
        shieldImage.setVisibility(View.GONE);
        // Clearing the animation stops the checking loop on this image.
        stateImage.setAnimation(null);
        boolean hasMobile = getBooleanParam("hasMobile", true);
        stateText.setText(hasMobile ? R.string.passport_rebind_checksecurity_success : R.string.passport_bind_checksecurity_success);
        rebindButton.setVisibility(View.VISIBLE);
        rebindButton.setText(hasMobile ? R.string.passport_rebind_checksecurity_torebind : R.string.passport_rebind_checksecurity_tobind);
    }

    /**
     * Assumes the host is a RebindPhoneActivity, because the cast below has no type check.
     */
    public void onCheckPassed(String requestCode, String responseCode, String ticket) {
        if (isAdded()) {
            ((RebindPhoneActivity) getActivity()).showInputNewMobile(requestCode, responseCode, ticket);
        }
    }

    private void navigateToRebind() {
        if (getActivity() instanceof RebindPhoneActivity) {
            showYodaVerify(requestCode, ticket);
        }
    }

    /**
     * YodaCallback keeps the ticket so it can pass it on once verification reports back.
     */
    private void showYodaVerify(final String requestCode, final String ticket) {
        try {
            com.meituan.android.yoda.YodaVerification.create(getActivity(), new YodaCallback(this, ticket))
                    .setTitle(getString(R.string.passport_change_mobile))
                    .setTheme(R.style.PassportYodaStyle)
                    .start(requestCode);
        } catch (Exception e) {

        }
    }

    /**
     * Example: a reply at 500 ms only clears checking, and step 4 at about 2001 ms (3 × 667) then
     * shows the outcome. A reply at 3 s finds checking already cleared by step 4 and shows the
     * outcome itself.
     */
    void onTicket(Ticket ticket) {
        this.ticket = ticket.ticket;
        this.requestCode = ticket.requestCode;
        if (checking) {
            checking = false;
        } else {
            checkTicketOutcome();
        }
    }

    private void checkTicketOutcome() {
        if (TextUtils.isEmpty(requestCode)) {
            showSuccess();
        } else {
            navigateToRebind();
        }
    }

    /**
     * Any service error ends the check in the failed state; shouldLogout is ignored.
     */
    boolean onError(PassportException e, boolean shouldLogout) {
        showFailed();
        return true;
    }

    private void showFailed() {
        // Clearing checking and setting failed makes handleMessage drop the rest of the step
        // chain.
        checking = false;
        failed = true;
        stateImage.setImageResource(R.drawable.passport_rebind_check_failed);
        shieldImage.setVisibility(View.GONE);
        stateImage.setAnimation(null);
        stateText.setText(R.string.passport_rebind_checksecurity_failed);
        rebindButton.setVisibility(View.VISIBLE);
        rebindButton.setText(R.string.passport_rebind_checksecurity_recheck);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Messages are ignored once the check has failed or the fragment is no longer added.
        if (failed || !isAdded()) {
            return true;
        }
        switch (msg.what) {
            case 1:
                stateText.setText(R.string.passport_rebind_checksecurity_checking1);
                // Each step shows its text and schedules the next one after 667 ms.
                stepHandler.sendEmptyMessageDelayed(2, 667);
                break;
            case 2:
                stateText.setText(R.string.passport_rebind_checksecurity_checking2);
                stepHandler.sendEmptyMessageDelayed(3, 667);
                break;
            case 3:
                stateText.setText(R.string.passport_rebind_checksecurity_checking3);
                stepHandler.sendEmptyMessageDelayed(4, 667);
                break;
            case 4:
                // Step 4 is the animation's half of the join with onTicket.
                if (checking) {
                    checking = false;
                } else {
                    checkTicketOutcome();
                }
                break;
        }
        return true;
    }

    /**
     * Holds the fragment weakly, so a pending verification does not keep it alive; once the
     * fragment is collected, every callback does nothing.
     */
    private static class YodaCallback implements com.meituan.android.yoda.YodaResponseListener {
        private WeakReference<CheckSecurityFragment> fragmentRef;
        private String ticket;

        YodaCallback(CheckSecurityFragment fragment, final String ticket) {
            fragmentRef = new WeakReference<>(fragment);
            this.ticket = ticket;
        }

        @Override
        public void onYodaResponse(String result, String data) {
            CheckSecurityFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.onCheckPassed(result, data, ticket);
            } else if(fragment != null){
                fragment.putParam("requestCode", (Object) result);
                fragment.putParam("responseCode", (Object) data);
                fragment.putParam("ticket", (Object) ticket);
                fragment.putParam("state_success", Boolean.valueOf(true));
            }
        }

        @Override
        public void onCancel(String result) {
            CheckSecurityFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                // Cancelling closes the activity, either now or on replay through "state_cancel".
                fragment.getActivity().finish();
            } else if (fragment != null) {
                fragment.putParam("state_cancel", Boolean.valueOf(true));
            }
        }

        @Override
        public void onError(String result, com.meituan.android.yoda.retrofit.Error error) {
            CheckSecurityFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.showFailed();
            } else if(fragment != null){
                fragment.putParam("state_failed", Boolean.valueOf(true));
            }
        }
    }

}
