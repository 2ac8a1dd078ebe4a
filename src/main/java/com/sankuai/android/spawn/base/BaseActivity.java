/*
 * Base activity for screens: on creation it shows a snackbar message passed in the launching
 * intent, resets the font scale of the activity and application resources to 1, and keeps the
 * user-locked exception handler used by handleException. Lifecycle callbacks track whether the
 * activity is started (isActive) and whether its state was saved (mStateSaved), and the latter
 * blocks back navigation from the action bar home button. Subclasses also get a progress dialog
 * helper and a right-aligned action bar button.
 */
package com.sankuai.android.spawn.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.sankuai.android.spawn.R;
import com.sankuai.android.spawn.Spawn;
import com.sankuai.android.spawn.roboguice.BaseRoboActivity;
import com.sankuai.android.spawn.utils.UserLockedExceptionHandler;
import com.sankuai.meituan.android.ui.widget.Snackbar;

/**
 * 基础Activity
 */
public class BaseActivity extends BaseRoboActivity {
    /**
     * Intent extra keys read in onCreate: a non-empty message under SNACKBAR_MESSAGE is shown,
     * with the duration under SNACKBAR_MESSAGE_TIME defaulting to 0 when absent.
     */
    public static final String SNACKBAR_MESSAGE = "snackbarMessager";
    public static final String SNACKBAR_MESSAGE_TIME = "snackbarTime";
    private UserLockedExceptionHandler userLockedExceptionHandler;
    protected ProgressDialog progressDialog;

    private SharedPreferences devPreference;
    private boolean isActive = false; // Activity是否处于可见状态
    /**
     * True from onSaveInstanceState until the next onRestoreInstanceState, onStart or onResume.
     */
    private boolean mStateSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            String message = intent.getStringExtra(SNACKBAR_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                int duration = intent.getIntExtra(SNACKBAR_MESSAGE_TIME, 0);
                new Snackbar(this, message, duration).show();
            }
        }
        userLockedExceptionHandler = Spawn.getUserLockedExceptionHandler();
        devPreference = getSharedPreferences("devmode", Context.MODE_PRIVATE);
        // Both contexts are reset because text sized through either would otherwise follow the
        // system font scale.
        configContextConfiguration(BaseActivity.this);
        configContextConfiguration(getApplicationContext());
    }

    /**
     * Sets fontScale to 1 and applies it only when it differs, so a scale of 1.3 is undone while 1
     * needs no update; any error is swallowed.
     */
    private void configContextConfiguration(Context context) {
        try {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            if (config.fontScale != 1) {
                config.fontScale = 1;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }

        } catch (Throwable e) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mStateSaved = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        mStateSaved = false;
        if (Spawn.flurryEnabled) {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        if (Spawn.flurryEnabled) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return this newest intent instead of the one that first launched
        // the activity.
        setIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mStateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super so the flag already holds while the superclass saves state.
        mStateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                //可见时才能返回
                if (!isFinishing() && !mStateSaved) {
                    onBackPressed();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽菜单键
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean isActive() {
        return isActive;
    }

    /**
     * Does nothing while finishing; each call creates a new dialog and overwrites the field, so
     * hideProgressDialog dismisses only the latest one. It can be cancelled with back but not by
     * touching outside.
     */
    protected void showProgressDialog(int resId) {
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(BaseActivity.this,
                    "", getString(resId));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            if (null != getProgressOnCancelListener()) {
                progressDialog.setOnCancelListener(getProgressOnCancelListener());
            }
        }
    }

    protected void hideProgressDialog() {
        if (!isFinishing() && null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    /**
     * Subclass hook; the default null leaves the progress dialog without a cancel listener.
     */
    protected DialogInterface.OnCancelListener getProgressOnCancelListener() {
        return null;
    }

    protected void addActionBarRightButton(int textId, View.OnClickListener listener) {
        addActionBarRightButton(getText(textId), listener);
    }

    /**
     * Installs the inflated button as the action bar custom view with right gravity; each call
     * replaces any custom view set before, so one such button shows at a time.
     */
    protected void addActionBarRightButton(CharSequence text, View.OnClickListener listener) {
        View view = getLayoutInflater().inflate(R.layout.actionbar_button, null);
        Button button = (Button) view.findViewById(R.id.text);
        button.setText(text);
        button.setOnClickListener(listener);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(view, new ActionBar.LayoutParams(Gravity.RIGHT));
    }

    /**
     * Uses the handler obtained in onCreate, so it must not be called before onCreate.
     */
    protected void handleException(Exception e) {
        userLockedExceptionHandler.handle(this, e);
    }
}
