/*
 * Final screen of the rebind flow: it shows the new mobile as "+<countryCode> <formatted number>"
 * and returns it to the caller. The mobile and country code come from fragment arguments, and an
 * empty or missing mobile finishes the activity at once. Both the back control and system back set
 * RESULT_OK with the number in the "phone" extra.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.BaseFragment;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.addifun.R;

public class CheckSuccessFragment extends BaseFragment {

    private String mobile;
    private String countryCode;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_rebind_success, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        boolean hasMobile = getBooleanParam("hasMobile", true);
        if (actionBar != null) {
            actionBar.setTitle(hasMobile ? R.string.passport_change_mobile : R.string.passport_bind_mobile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }
        // For a first binding, the state text changes to the binding-success message.
        if (!hasMobile) {
            TextView stateText = (TextView) view.findViewById(R.id.passport_check_state_text);
            stateText.setText(R.string.passport_binding_success);
        }

        // Reset so that missing arguments leave mobile null, which counts as empty below.
        mobile = null;
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile", "");
            countryCode = getArguments().getString("countryCode", "");
        }
        if (TextUtils.isEmpty(mobile)) {
            finishWithResult();
        } else {
            TextView textView = (TextView) view.findViewById(R.id.passport_check_success_mobile);
            // countryCode must be numeric here; example: "86" with a number gives "+86 " plus the
            // number formatted for code 86.
            int code = Integer.parseInt(countryCode);
            textView.setText("+" + countryCode + " " + ServiceManager.getInstance().getMobileFormatter(code).formatText(mobile));
            view.findViewById(R.id.passport_check_success_back).setOnClickListener(e -> onBackClick(e));
        }
    }

    void onBackClick(View view) {
        finishWithResult();
    }

    /**
     * Serves both the back control and the empty-mobile case; the caller gets the number in
     * "phone", which may be null.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("phone", mobile);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed(){
        // Sets the same result as finishWithResult but leaves back handling to the base class
        // instead of finishing directly.
        Intent intent = new Intent();
        intent.putExtra("phone", mobile);
        getActivity().setResult(Activity.RESULT_OK, intent);
        return super.onBackPressed();
    }

}
