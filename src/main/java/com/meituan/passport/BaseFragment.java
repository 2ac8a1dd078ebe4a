package com.meituan.passport;

import android.support.v4.app.Fragment;

import com.meituan.passport.base.argument.ArgumentProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A part of a passport screen that may take the back key while it is in front.
 */
public class BaseFragment extends Fragment {
    private CallbackRegistry.BackPressedHandler backPressedHandler;
    private final Map<String, Object> params = new HashMap<>();

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof ResultCallback) {
            backPressedHandler = FragmentCheckCallback.create(this);
            ((ResultCallback) getActivity()).onResult(this, backPressedHandler);
            ((ResultCallback) getActivity()).onResult(this);
        }
    }

    /**
     * True when this part handled the back key.
     */
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    protected boolean onBackPressed() {
        return false;
    }

    /**
     * Puts a value for this part; it may be put before the part is shown.
     */
    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * The value put for this part, else the one its screen keeps under the key, else null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getParam(String key) {
        if (params.containsKey(key)) {
            return (T) params.get(key);
        }
        if (getActivity() instanceof ArgumentProvider && ((ArgumentProvider) getActivity()).hasArgument(key)) {
            return ((ArgumentProvider) getActivity()).getArgument(key);
        }
        return null;
    }

    public <T> T getParam(String key, T defaultValue) {
        T value = getParam(key);
        return value == null ? defaultValue : value;
    }

    public boolean getBooleanParam(String key, boolean defaultValue) {
        return getParam(key, defaultValue);
    }

    /**
     * A flag is set once its value is true.
     */
    public boolean getFlag(String key) {
        return getBooleanParam(key, false);
    }
}
