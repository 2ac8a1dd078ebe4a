/*
 * Base activity for passport screens. It applies the theme, starts monitoring and services, and
 * binds its ArgumentHolder to the ArgumentRegistry entry keyed by its hashCode. That key is
 * carried across recreation through saved state and is removed in finish. Back presses go first to
 * a CallbackRegistry that the ResultCallback methods feed. Subclasses fill in initViews and
 * initData, and the font scale is then forced back to 1.0.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AppCompatActivity;

import com.meituan.passport.base.argument.ArgumentHolder;
import com.meituan.passport.base.argument.ArgumentProvider;
import com.meituan.passport.base.argument.ArgumentRegistry;
import com.meituan.passport.exception.monitor.ExceptionMonitor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PassportActivity extends AppCompatActivity
        implements ResultCallback, ArgumentProvider {

    private CallbackRegistry backPressedHelper;
    private ArgumentHolder argumentHolder;

    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, because AppCompat expects it before the window
        // and views are made.
        applyTheme();
        ExceptionMonitor.init(this);
        ServiceManager.getInstance().init(getApplicationContext());
        // Each instance has its own hashCode. After recreation, the arguments saved under the old
        // key are moved to the new one: saved 1234 and a new instance 5678 move entry "1234" to
        // "5678".
        int activityId = this.hashCode();
        if (savedInstanceState != null && savedInstanceState.get("hashCode") != null) {
            activityId = savedInstanceState.getInt("hashCode", activityId);
            ArgumentRegistry.getInstance().move(Integer.toString(activityId), Integer.toString(this.hashCode()));
        }
        argumentHolder = new ArgumentHolder(getClass().getName());
        // Reads the entry under the current hashCode, which the move above filled on recreation.
        argumentHolder.setArguments(ArgumentRegistry.getInstance().getArguments(Integer.toString(this.hashCode())));
        backPressedHelper = new CallbackRegistry();

        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }

        super.onCreate(savedInstanceState);

        // The subclass hooks run after super.onCreate, with extras already read.
        initViews(savedInstanceState);

        initData(savedInstanceState);

        disableFontScaling(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any Throwable from restoring view state is swallowed, so a restore failure does not stop
        // the activity.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable throwable) {
        }
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void applyTheme() {
        setTheme(R.style.PassportTheme);
    }


    @Override
    public void onResult(Object from, CallbackRegistry.BackPressedHandler callback) {
        backPressedHelper.onResult(from, callback);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when the current class's handler is missing, collected
        // or returns false.
        if (!backPressedHelper.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResult(Object from) {
        backPressedHelper.onResult(from);
    }

    @Override
    public <T> T getArgument(String key) {
        return argumentHolder.get(key);
    }

    @Override
    public void putArgument(String key, Object value) {
        argumentHolder.put(key, value);
    }

    @Override
    public void finish() {
        // The registry entry is removed only on finish; a recreation keeps it for the next
        // instance.
        ArgumentRegistry.getInstance().remove(Integer.toString(this.hashCode()));
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The key onCreate reads back to find this instance's registry entry.
        savedInstanceState.putInt("hashCode", this.hashCode());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void removeArgument(String key) {
        argumentHolder.remove(key);
    }

    @Override
    public boolean hasArgument(String key) {
        return argumentHolder.contains(key);
    }

    //防止 应用内切换语言/字体之后，APP 的字体出现随系统字体大小变化的情况。
    private void disableFontScaling(Context context) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // Only a scale other than 1.0 is rewritten, for example 1.3 becomes 1.0; a failure
            // leaves the scale as it is.
            if (configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        } catch (Throwable exception) {
            //do nothing
        }
    }
}
