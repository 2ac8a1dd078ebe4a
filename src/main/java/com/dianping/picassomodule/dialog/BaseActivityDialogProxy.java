/*
 * Builds a dialog-style screen inside a FragmentActivity. The constructor sets the layout and
 * window size, reads options from the intent, adds a background container to the root view and
 * puts a fragment into it. Subclasses supply the layout, the background view and its placement;
 * the base supplies corner handling, outside-touch detection and option parsing. Each option is
 * read first from the query of the intent's data URI and then from an extra of the same name, so a
 * URI value wins.
 */
package com.dianping.picassomodule.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picassomodule.R;
import com.dianping.picassomodule.widget.MaxHeightLayout;
import com.dianping.picassomodule.widget.RoundedCornerLayout;
import com.dianping.util.ViewUtils;

abstract class BaseActivityDialogProxy {

    private boolean mFinishOnTouchOutside;

    private Rect mMarginInfo;
    private View mBgView;

    protected FragmentActivity mActivity;
    protected int mDirection;
    protected int mMaxHeight;
    protected int mMinHeight;

    BaseActivityDialogProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator creator) {
        mActivity = activity;
        // Both calls run from the constructor, before any subclass field initializers, so
        // overrides must not depend on their own fields. setContentView must run before
        // getRootView looks up R.id.root_view.
        setContentView(mActivity);
        setActivityWindow(mActivity);

        final Intent intent = mActivity.getIntent();

        // The direction is read only as an extra, not from the URI; subclasses later use it to
        // pick the exit animation and the gravity.
        mDirection = intent.getIntExtra("anim_direction", 0);
        mMaxHeight = getIntParam(intent, "max_height", -1);
        mMinHeight = getIntParam(intent, "min_height", -1);

        setFinishOnTouchOutside(intent);

        // 动态添加背景
        mBgView = createBackgroundView(intent);
        // The fragment transaction targets this id, so it must be set before addFragment runs.
        mBgView.setId(R.id.pm_dialog_container);
        // 背景颜色写死
        mBgView.setBackgroundColor(Color.parseColor("#F0F0F0"));

        // Margins are read before addBackgroundView, which may use them for gravity and padding,
        // and before addFragment, which passes them to the creator.
        mMarginInfo = initMarginInfo(intent);

        final ViewGroup root = getRootView();
        addBackgroundView(root, mBgView, intent, mMarginInfo);

        addFragment(creator, intent);

        root.requestLayout();
    }

    // 点击外部是否关闭
    protected void setFinishOnTouchOutside(Intent intent) {
        mFinishOnTouchOutside = getBooleanParam(intent, "finish_on_touch_outside", false);
        mActivity.setFinishOnTouchOutside(mFinishOnTouchOutside);
    }

    protected void setActivityWindow(Activity activity) {
        // The width is the full screen width. The height is the screen height minus the status
        // bar, e.g. 2340 − 84 = 2256 pixels.
        final Context context = mActivity.getApplicationContext();
        final int height = ViewUtils.getScreenHeightPixels(context) - getStatusBarHeight();
        activity.getWindow().setLayout(ViewUtils.getScreenWidthPixels(context), height);
    }

    protected abstract void setContentView(FragmentActivity activity);

    // 获取根布局
    protected ViewGroup getRootView() {
        return (ViewGroup) mActivity.findViewById(R.id.root_view);
    }

    // 添加背景
    protected void addBackgroundView(ViewGroup root, View bg, Intent intent, Rect marginInfo) {
        root.addView(bg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // 创建背景
    protected abstract View createBackgroundView(Intent intent);

    // 获取自定义圆弧圆角
    protected final int getCustomRadius(Intent intent) {
        return getIntParam(intent, "custom_corner_radius", -1);
    }

    // 获取圆弧圆角
    protected final int getRadius(Intent intent) {
        return getIntParam(intent, "corner_radius", -1);
    }

    // 是否有圆弧圆角
    protected final boolean hasRadius(Intent intent) {
        return getBooleanParam(intent, "has_corners", false);
    }

    // 创建圆弧或圆角背景
    protected final View createCornersView(Intent intent, int maxHeight, int radius) {
        boolean topLeft = getBooleanParam(intent, "top_left_corners", false);
        boolean topRight = getBooleanParam(intent, "top_right_corners", false);
        boolean bottomRight = getBooleanParam(intent, "bottom_right_corners", false);
        boolean bottomLeft = getBooleanParam(intent, "bottom_left_corners", false);
        return new RoundedCornerLayout(mActivity, maxHeight, radius, radius, topLeft, topRight, bottomRight, bottomLeft);
    }

    // 创建带圆弧圆角的背景
    protected final View defaultBackgroundView(Intent intent, int maxHeight) {
        final int radius = getRadius(intent);
        final int customRadius = getCustomRadius(intent);
        View mContentView;
        // Order of precedence: corner_radius, then has_corners with a radius of 6dp, then
        // custom_corner_radius with per-corner flags, then a plain MaxHeightLayout. A radius of 0
        // counts as set.
        if (radius >= 0) {
            mContentView = new RoundedCornerLayout(mActivity, maxHeight, radius, radius);
        } else if (hasRadius(intent)) {
            int defaultRadius = ViewUtils.dip2px(mActivity.getApplicationContext(), 6f);
            mContentView = new RoundedCornerLayout(mActivity, maxHeight, defaultRadius, defaultRadius);
        } else if (customRadius >= 0) {
            mContentView = createCornersView(intent, maxHeight, customRadius);
        } else {
            mContentView = new MaxHeightLayout(mActivity, maxHeight);
        }
        return mContentView;
    }

    // 判断是否点击到背景之外
    protected final boolean finishOnTouchEvent(MotionEvent event) {
        // Raw coordinates are used because isTouchPointInView compares against on-screen
        // positions. A touch exactly on the background's edge counts as inside.
        return mFinishOnTouchOutside && !isTouchPointInView(mBgView, (int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * A non-empty URI value wins, and Boolean.parseBoolean maps anything but "true" (in any case)
     * to false. So "yes" gives false instead of falling back to the extra. An exception while
     * reading the URI falls back to the extra.
     */
    protected final boolean getBooleanParam(Intent intent, String key, boolean defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    return Boolean.parseBoolean(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getBooleanExtra(key, defaultValue);
    }

    /**
     * A non-numeric URI value makes parseInt throw; the exception is caught and the extra or the
     * default is used. For example, max_height=abc behaves as if the query parameter were absent.
     */
    protected final int getIntParam(Intent intent, String key, int defaultValue) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    return Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent.getIntExtra(key, defaultValue);
    }

    /**
     * The creator is called only when the manager has no fragment tagged "fragment".
     */
    private void addFragment(@NonNull IFragmentCreator creator, Intent intent) {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        final String key = "fragment";
        // Looking up the tag first lets a fragment the manager restored, e.g. after recreation, be
        // reused instead of added a second time.
        Fragment fragment = manager.findFragmentByTag(key);
        if (fragment == null) {
            fragment = creator.createFragment(intent, mMarginInfo);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.pm_dialog_container, fragment, key);
        transaction.commit();
    }

    /**
     * Bounds come from the on-screen location plus the measured size, and the right and bottom
     * edges are inclusive. For a view at (100, 200) measured 300x400, the point (400, 600) is
     * inside.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            if (y >= top && y <= bottom && x >= left
                    && x <= right) {
                return true;
            }
        }
        return false;
    }

    private int getStatusBarHeight() {
        // Reads the system dimension status_bar_height; if the resource is not found, the height
        // counts as 0.
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Unset sides stay at -1, which subclasses treat as absent, while 0 counts as an explicitly
     * set margin.
     */
    private Rect initMarginInfo(Intent intent) {
        Rect marginInfo = new Rect();
        marginInfo.left = getIntParam(intent, "space_left", -1);
        marginInfo.top = getIntParam(intent, "space_top", -1);
        marginInfo.right = getIntParam(intent, "space_right", -1);
        marginInfo.bottom = getIntParam(intent, "space_bottom", -1);
        return marginInfo;
    }
}
