/*
 * Shows the account-upgrade screen. On first creation it adds the web-page fragment under the tag
 * "accountmerge" and sets a titled action bar with an up arrow. The up arrow and the back key both
 * go to that fragment first, so back moves through the page's history before the activity closes.
 */
package com.meituan.passport.accountmerge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.meituan.passport.PassportActivity;
import com.meituan.passport.R;

public final class AccountMergeConfirmActivity extends PassportActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_login);

        // A restored instance already gets the fragment back from the fragment manager, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            AccountMergeConfirmFragment.launch("", "", this);
        }
        getSupportActionBar().setTitle("账号升级");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        boolean isTop = true;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("accountmerge");
        if (fragment != null && (fragment instanceof AccountMergeConfirmFragment)) {
            AccountMergeConfirmFragment accountMergeConfirmFragment = (AccountMergeConfirmFragment) fragment;
            // handleBackPressed returns true when it moved the page back a step, and only false
            // lets the activity close.
            isTop = !accountMergeConfirmFragment.handleBackPressed();
        }
        if (isTop) {
            super.onBackPressed();
        }
    }

}
