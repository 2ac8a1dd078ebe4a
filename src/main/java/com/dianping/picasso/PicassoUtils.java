/*
 * Helpers shared by the view code: rounding dp/px conversions, color and drawable-name checks,
 * reading asset text, and building or reusing the Android views of a layout tree. createViewTree
 * and reUseViewTree pick each node's wrapper by type, falling back to the plain view wrapper, and
 * let that wrapper bind the node. reUseViewTree walks a group's children by position and keeps a
 * view when the node at that index has the same type as the model stored on it.
 */
package com.dianping.picasso;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PicassoUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero. At density 2.0, dp 1.3 gives 2.6 + 0.5 = 3.1, cast to 3, and
        // dp -1.3 gives -3.1, cast to -3, so negative sizes round symmetrically.
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 5 px at density 2.0 is 2.5 + 0.5 = 3.0, so 3 dp.
        return (int) (px / density + (px >= 0 ? 0.5f : -0.5f));
    }

    public static boolean isValidColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            // Only whether the parse throws matters; a string Color cannot read makes the result
            // false.
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The id of the app drawable with this name, else defaultId. */
    public static int getResourcesId(Context context, String name, int defaultId) {
        if (context == null || TextUtils.isEmpty(name)) {
            return defaultId;
        }
        // getIdentifier gives 0 when the app package has no drawable of that name, and 0 is mapped
        // to defaultId.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? defaultId : id;
    }

    /** The text of the asset files, one after the other; null when one is missing. */
    public static String getFromAssets(Context context, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            try {
                InputStream in = context.getAssets().open(name);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    // The loop ends at end of stream, when read returns -1.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    // Each file is decoded as UTF-8 on its own and appended with no separator
                    // between files.
                    sb.append(out.toString("UTF-8"));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                // Any failure, even on a later file, throws away the text already read and returns
                // null.
                return null;
            }
        }
        return sb.toString();
    }

    private static BaseViewWrapper wrapperOf(PicassoModel model) {
        BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(model.type);
        // Node types with no registered wrapper are drawn as plain views.
        return wrapper != null ? wrapper : PicassoViewMap.getViewWrapper(PicassoModel.typeOf("view"));
    }

    /** Makes the views of a node and its subtree and adds them to parent at index. */
    public static View createViewTree(PicassoModel model, ViewGroup parent, int index, PicassoView picassoView) {
        BaseViewWrapper wrapper = wrapperOf(model);
        View view = wrapper.createView(parent.getContext());
        // The zero-size frame params are placeholders: bindModel overwrites width, height and
        // margins from the node's params because they are FrameLayout params.
        parent.addView(view, index, new FrameLayout.LayoutParams(0, 0));
        wrapper.bindModel(view, model, null, picassoView);
        return view;
    }

    /**
     * Shows the children of a group node in its view, updating the child views made for nodes of
     * the same kind at the same place and making new ones for the rest.
     */
    public static void reUseViewTree(GroupModel model, PicassoGroupView view, PicassoView picassoView) {
        int index = 0;
        if (model.subviews != null) {
            for (PicassoModel sub : model.subviews) {
                if (sub == null || sub.isNull()) {
                    continue;
                }
                // Children are matched by position only, counting just the non-null nodes. The
                // view at the same index is reused when the model tagged on it has the same type.
                View child = index < view.getChildCount() ? view.getChildAt(index) : null;
                Object old = child == null ? null : child.getTag(R.id.id_picasso_model);
                if (old instanceof PicassoModel && ((PicassoModel) old).type == sub.type) {
                    wrapperOf(sub).bindModel(child, sub, (PicassoModel) old, picassoView);
                } else {
                    if (child != null) {
                        // A mismatched view is removed and the new one is inserted at the same
                        // index, so later positions stay aligned.
                        view.removeViewAt(index);
                    }
                    createViewTree(sub, view, index, picassoView);
                }
                index++;
            }
        }
        // Drops views left over when the new layout has fewer non-null children than the previous
        // one.
        while (view.getChildCount() > index) {
            view.removeViewAt(index);
        }
    }
}
