/*
 * Static helpers for Android views: removing views from their parents, testing ancestry by walking
 * the parent chain, changing visibility in batches, measuring spare space under a TextView's last
 * line, and building dialogs that send the user to the app's system settings page to grant a
 * permission. The methods share no state and may be called in any order. Of the two permission
 * helpers, showPermissionTip shows its dialog itself, or a toast before API 23.
 * createPermissionDialog only creates its dialog and leaves showing it to the caller.
 */
package com.sankuai.xm.imui.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.view.dialog.DialogBuilder;

public class ViewUtils {

    /**
     * Returning true marks every long press as handled, so attaching this shared listener swallows
     * long presses on a view without doing anything else.
     */
    public static final View.OnLongClickListener LONG_CLICK_CONSUMER = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    /**
     * 删除ViewGroup下的所有子View
     *
     * @param viewGroup 父ViewGroup
     */
    public static void removeAllChildren(ViewGroup viewGroup) {
        // The child-count check only skips a redundant removeAllViews; viewGroup must be non-null,
        // since it is dereferenced here.
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
    }

    /**
     * 从父布局中删除自身
     */
    public static void removeFromParent(View v) {
        if (v != null) {
            // Views with no parent, or whose parent is not a ViewGroup, are left untouched.
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
    }

    /**
     * 判断目标View是否属于媒体View的后代
     *
     * @param mediaView 媒体View
     * @param targetView 目标View
     * @return true，若属于
     */
    public static boolean isDescendant(View mediaView, View targetView) {
        if (mediaView == null || targetView == null) {
            return false;
        }

        if (mediaView == targetView) {
            return true;
        }

        // Walks up from targetView's parent until the root, whose getParent() returns null; e.g. a
        // target inside a LinearLayout inside mediaView matches on the second step.
        ViewParent viewParent = targetView.getParent();
        while (viewParent != null) {
            if (viewParent == mediaView) {
                return true;
            }
            viewParent = viewParent.getParent();
        }
        return false;
    }

    public static void showMessage(Context context, String title, String message) {
        SecondPageUtils.openWebViewPage(context, title, message);
    }

    public static void showPermissionTip(Context context, String permission) {
        // From API 23 permissions are granted at runtime, so the user is offered a dialog leading
        // to settings; older versions only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String content = context.getString(R.string.xm_sdk_permission_long, permission, permission);
            new DialogBuilder(context)
                    .setMessage(content)
                    .setPositiveButton(R.string.xm_sdk_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The package-scheme URI carrying this app's package name selects
                            // which app's details page the settings screen opens.
                            Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent2.setData(Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent2);
                        }
                    })
                    .setNegativeButton(R.string.xm_sdk_btn_cancel, null)
                    .show();
        } else {
            ToastUtils.show(context, context.getString(R.string.xm_sdk_no_permission, permission));
        }
    }

    public static void setVisibilityAll(int visibility, View... views) {
        // Values other than the three visibility constants are ignored, as are null entries and
        // views already in the requested state.
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            if (!CollectionUtils2.isEmpty(views)) {
                for (View view : views) {
                    if (view != null && view.getVisibility() != visibility) {
                        view.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * Returns how many pixels lie below the drawn text on the last line: the line's bottom minus
     * (baseline plus font bottom). For example, bounds.bottom 120, baseline 100 and font bottom 12
     * give 8. It stays 0 when there is no line, no layout yet, or the measured height differs from
     * the layout's height.
     */
    public static int getLastLineGap(TextView textView) {
        int gap = 0;
        int lastLineIndex = textView.getLineCount() - 1;
        if (lastLineIndex >= 0) {
            Layout layout = textView.getLayout();
            Rect bounds = new Rect();
            // getLineBounds returns the line's baseline y and fills bounds with the line's box.
            int baseLineAscent = textView.getLineBounds(lastLineIndex, bounds);
            if (layout != null && textView.getMeasuredHeight() == textView.getLayout().getHeight()) {
                gap = bounds.bottom - (baseLineAscent + layout.getPaint().getFontMetricsInt().bottom);
            }
        }
        return gap;
    }

    /**
     * Builds the dialog but does not show it, and returns null for a null activity; the caller
     * decides when to show it.
     */
    public static Dialog createPermissionDialog(final Activity activity, String content) {
        if (activity == null) {
            return null;
        }
        return new DialogBuilder(activity)
                .setMessage(content)
                .setPositiveButton(R.string.xm_sdk_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null) {
                            Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent2.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent2);
                        }
                    }
                })
                .setNegativeButton(R.string.xm_sdk_btn_cancel, null)
                .create();
    }
}
