/*
 * Drives the security pages of a logged-in user against a PassportServer that also serves as the
 * verification host. Setup resets the UserCenter, adds an account without a password, logs it in
 * with a server-issued token and pauses the choreographer, so the screens' animations advance only
 * when the test moves the looper clock through step and advance. One test walks from the risk
 * check through the verification dialog and the new-number and SMS-code fragments to the success
 * page. Another stops the server to get the recheck offer, and the third sets a password.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.android.yoda.YodaVerification;
import com.meituan.passport.addifun.security.rebindphone.CheckNewMobileFragment;
import com.meituan.passport.addifun.security.rebindphone.CheckSuccessFragment;
import com.meituan.passport.addifun.security.rebindphone.InputNewMobileFragment;
import com.meituan.passport.addifun.security.rebindphone.RebindPhoneActivity;
import com.meituan.passport.mtui.password.SettingPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security pages of a logged-in user: changing the bound phone (risk check with a security
 * verification, the new number, its SMS code, the new binding) and setting a password.
 */
@RunWith(RobolectricTestRunner.class)
public class RebindPhoneTest {
    private PassportServer server;
    /**
     * The server's record of the logged-in user; tests read its mobile, token and password to see
     * what the server stored.
     */
    private PassportServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        YodaVerification.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        // A null password leaves the account without one, which logIn turns into hasPassword 0;
        // the password test expects 1 afterwards.
        account = server.addAccount("13800000801", null);
        PassportTestSupport.logIn(account);
        // the checking animation loops until the check ends: frames run only as the test moves
        // the clock
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Unpauses so later tests in the same process get normal frame timing.
        ShadowChoreographer.setPaused(false);
        server.stop();
    }

    /**
     * Waits until the fragment in activity_container has the given type and returns it; the type's
     * simple name is the assertion message, so a timeout names the step that never came.
     */
    private static Fragment step(RebindPhoneActivity activity, Class<?> type) throws Exception {
        // a pending layout pass holds back the answers posted to the main thread until the paused
        // frames run, so the clock moves while waiting
        assertTrue(type.getSimpleName(), PassportTestSupport.await(() -> {
            // Each poll moves the clock by 20 ms; a plain idle would never run the paused frames,
            // and the queued answer would stay stuck.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.activity_container));
        }));
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
    }

    @Test
    public void phoneIsChangedAfterVerificationAndSmsCode() throws Exception {
        // Makes the server demand a security verification on the risk check, which brings up the
        // verification dialog.
        account.needsVerify = true;
        RebindPhoneActivity activity = Robolectric.buildActivity(RebindPhoneActivity.class).setup().get();
        // the check shows its three steps (about 2 s) while the risk check runs
        assertTrue(PassportTestSupport.await(() -> server.calls().contains("/user/v1/rebind/riskcheck")));
        // Runs the roughly 2 s of check steps as 42 moves of 50 ms, after which the verification
        // dialog can appear.
        advance(2100);
        assertTrue(PassportTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog verification = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by walking its view tree; the code is the one the
        // server last issued.
        findEditText(verification.getWindow().getDecorView()).setText(server.lastVerifyCode());
        verification.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Fragment input = step(activity, InputNewMobileFragment.class);
        ((EditText) input.getView().findViewById(R.id.passport_mobile_phone)).setText("13900000802");
        input.getView().findViewById(R.id.passport_mobile_next).performClick();

        Fragment sms = step(activity, CheckNewMobileFragment.class);
        // The SMS is sent after the new number is submitted, so the test waits for the server's
        // code rather than reading null.
        assertTrue(PassportTestSupport.await(() -> server.smsCode("13900000802") != null));
        EditText smsCode = findEditText(sms.getView().findViewById(R.id.verify_layout));
        // There is no submit click: entering the code alone is expected to lead to the success
        // page.
        smsCode.setText(server.smsCode("13900000802"));

        Fragment done = step(activity, CheckSuccessFragment.class);
        // The server keeps the bare digits, while the page and the stored user show a grouped
        // form; only the page adds the +86 prefix.
        assertEquals("+86 139 0000 0802", ((TextView) done.getView().findViewById(R.id.passport_check_success_mobile)).getText().toString());
        assertEquals("13900000802", account.mobile);
        UserCenter userCenter = UserCenter.getInstance(activity);
        assertEquals("139 0000 0802", userCenter.getUser().mobile);
        // Rebinding must leave the session token unchanged.
        assertEquals(account.token, userCenter.getUser().token);
        done.getView().findViewById(R.id.passport_check_success_back).performClick();
        // The back button finishes the activity with RESULT_OK and the new number in the phone
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13900000802", shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void failedRiskCheckOffersARecheck() throws Exception {
        // Stopping the server before the activity starts makes the risk check request fail.
        server.stop();
        RebindPhoneActivity activity = Robolectric.buildActivity(RebindPhoneActivity.class).setup().get();
        // Setup has already attached the check fragment, so it is read at once; its recheck button
        // becomes visible only after the failure.
        Fragment check = activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
        TextView button = (TextView) check.getView().findViewById(R.id.passport_check_to_rebind);
        assertTrue(PassportTestSupport.await(() -> button.getVisibility() == View.VISIBLE));
        // the steps that end after the failure leave it shown
        advance(2100);
        assertEquals(activity.getString(R.string.passport_rebind_checksecurity_recheck), button.getText().toString());
    }

    @Test
    public void passwordIsSetAndTheScreenCloses() throws Exception {
        // The account has no password, so this screen sets one; both fields get the same value.
        SettingPasswordActivity page = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.old_password)).setText("secret12");
        ((EditText) page.findViewById(R.id.new_password)).setText("secret12");
        page.findViewById(R.id.submit).performClick();
        assertTrue(PassportTestSupport.await(() -> {
            // Moves of 500 ms, since only the page finishing is awaited here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return page.isFinishing();
        }));
        assertEquals("secret12", account.password);
        // The stored user now has hasPassword 1, after logIn stored 0.
        assertEquals(1, UserCenter.getInstance(page).getUser().hasPassword);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * Moves the clock in small steps, so that each delayed step of the screens runs in its turn.
     */
    private static void advance(long millis) {
        // Rounds up to a multiple of 50 ms: 2100 gives 42 steps, while 2110 would give 43 steps
        // and cover 2150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Depth-first search: the first EditText in child order wins, and null is returned when the
     * tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
