package com.meituan.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Values of the passport theme, and the keyboard and texts of its screens.
 */
public class UiUtils {
    /**
     * The theme's primary colour.
     */
    public static int getColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * The colour a theme attribute (e.g. android.R.attr.textColorLink) names.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            return context.getResources().getColorStateList(value.resourceId, context.getTheme()).getDefaultColor();
        }
        return value.data;
    }

    /**
     * A character outside Latin-1 (Chinese, full-width ...), which counts twice in a name.
     */
    public static boolean isDoubleByteChar(char c) {
        return c > 0xFF;
    }

    /**
     * A phone number: digits only.
     */
    public static boolean isValidNumber(String number) {
        return !TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number);
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void hideKeyboard(Fragment fragment) {
        hideKeyboard(fragment.getActivity(), fragment.getView());
    }

    /**
     * Hides the soft keyboard of the view, or of whatever has the focus when it is null.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        if (target == null) {
            target = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
