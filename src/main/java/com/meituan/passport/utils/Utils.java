package com.meituan.passport.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Collection;

/**
 * Small helpers of the passport screens.
 */
public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * An SMS code: 4 to 6 digits.
     */
    public static boolean isValidInput(String input) {
        return input != null && input.matches("\\d{4,6}");
    }

    public static void setHint(EditText editText, String hint, int sizeSp) {
        SpannableString span = new SpannableString(hint);
        span.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(span);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String formatString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /**
     * A round picture of the given diameter cut from the middle of the bitmap.
     */
    public static Bitmap createRoundBitmap(Bitmap bitmap, int size, int borderColor) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * The bitmap without a border of the given width (x) and height (y).
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y) {
        int width = bitmap.getWidth() - 2 * x;
        int height = bitmap.getHeight() - 2 * y;
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public static Bitmap getAppIcon(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getPrimaryColor(Context context) {
        return UiUtils.getColor(context);
    }

    /**
     * Hides the keyboard so that it does not cover the dialog about to be shown.
     */
    public static void beforeShowDialog(Fragment fragment) {
        View view = fragment.getView();
        if (view != null) {
            hideKeyboard((InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE), view);
        }
    }

    private static void hideKeyboard(InputMethodManager manager, View view) {
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    static void access$1700(InputMethodManager manager, EditText editText) {
        hideKeyboard(manager, editText);
    }
}
