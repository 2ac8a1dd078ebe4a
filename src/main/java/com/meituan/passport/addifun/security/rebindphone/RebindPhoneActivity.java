/*
 * Runs the phone rebind flow as fragments that replace one another in one container: a security
 * check first, then entry of the new number, then a check of the new number, then a success
 * screen. Each show method builds the next fragment with its data and swaps it in with
 * commitAllowingStateLoss, so a swap can still run after state has been saved. The activity closes
 * at once if no user is logged in. The first fragment is added in onResume, and only on a fresh
 * launch.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.PassportActivity;
import com.meituan.passport.UserCenter;
import com.meituan.passport.addifun.R;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.MobileRequest;
import com.meituan.passport.utils.StatisticsUtil;
import com.meituan.passport.utils.UiUtils;

import java.util.List;

public class RebindPhoneActivity extends PassportActivity {

    /**
     * False when the activity is recreated from saved state, because the fragment manager then
     * restores the current step itself.
     */
    private boolean isFirstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLaunch = savedInstanceState == null;

        setContentView(R.layout.passport_activity_rebind_phone);

        // A logged-out user never reaches the flow; the activity closes right after its layout is
        // set.
        if (!UserCenter.getInstance(RebindPhoneActivity.this).isLogin()) {
            finish();
            return;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both checks prevent a second first step: a recreated activity keeps its restored
        // fragment, and a later resume finds the container already filled.
        if (isFirstLaunch && getSupportFragmentManager().findFragmentById(R.id.activity_container) == null) {

            User user = UserCenter.getInstance(RebindPhoneActivity.this).getUser();

            // With no user object, nothing is added and the container stays empty.
            if (user != null) {
                // True only when the stored mobile is non-empty, which tells later screens whether
                // this is a change or a first bind.
                putArgument("hasMobile", !TextUtils.isEmpty(user.mobile));

                Fragment fragment = new CheckSecurityFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_container, fragment, fragment.getClass().getName())
                        .commitAllowingStateLoss();
            }
        }
    }

    public void showInputNewMobile(String requestCode, String responseCode, String ticket) {
        Fragment fragment = new InputNewMobileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("requestCode", requestCode);
        bundle.putString("responseCode", responseCode);
        bundle.putString("ticket", ticket);

        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void showCheckNewMobile(MobileRequest mobileRequest, String requestCode) {
        BaseFragment fragment = new CheckNewMobileFragment();
        // The whole request is passed on, not just the number, together with the code the check
        // returned.
        fragment.putParam("phone_number", mobileRequest);
        fragment.putParam("requestCode2", requestCode);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void showCheckSuccess(Mobile mobile) {
        Fragment fragment = new CheckSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile.number);
        bundle.putString("countryCode", mobile.countryCode);

        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Only the first fragment in the manager's list decides which back event is tracked; the
        // back action itself always runs afterwards.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            if (fragments.get(0) instanceof CheckSecurityFragment) {
                StatisticsUtil.trackClick(fragments.get(0), "b_v6mofvjd", "c_submkp3u");
            } else if (fragments.get(0) instanceof InputNewMobileFragment) {
                StatisticsUtil.trackClick(fragments.get(0), "b_mbz8dkhm", "c_6hxo0re9");
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UiUtils.hideKeyboard(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it is tracked exactly like the
            // back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
