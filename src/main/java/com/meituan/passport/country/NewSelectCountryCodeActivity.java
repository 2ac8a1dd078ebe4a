/*
 * Shows the country code picker by placing a NewSelectCountryCodeFragment in the activity
 * container when the content is created. It uses plain commit, so it has to run before the
 * activity's state is saved.
 */
package com.meituan.passport.country;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meituan.passport.BaseActivity;
import com.meituan.passport.R;

public final class NewSelectCountryCodeActivity extends BaseActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.passport_activity_select_country);
        Fragment fragment = NewSelectCountryCodeFragment.newInstance(NewSelectCountryCodeFragment.class);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, fragment)
                .commit();
    }

}
