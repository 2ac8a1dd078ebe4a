/*
 * Turns an image model into the values an image view needs. After the base pixel conversion,
 * switchModel maps the content mode to a scale type. It then looks up an app drawable through the
 * shared context and converts the dp edge insets into a pixel Rect.
 */
package com.dianping.picasso.model.params;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dianping.picasso.ParsingJSHelper;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.ImageModel;

public class ImageViewParams extends PicassoModelParams<ImageModel> {
    /**
     * One shared instance serves as the default for both placeholders.
     */
    public static final Drawable DEFAULT_TRANSPARENT = new ColorDrawable(Color.TRANSPARENT);

    public ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;
    /** The app drawable named by imagePath, if any. */
    public Drawable imageDrawable;
    public Drawable placeholderLoadingDrawable = DEFAULT_TRANSPARENT;
    public Drawable placeholderErrorDrawable = DEFAULT_TRANSPARENT;
    public Rect edgeInsetRect;

    @Override
    public void switchModel(ImageModel model) {
        super.switchModel(model);
        // Modes 1 to 3 pick fit-center, center-crop and center; 0 or any other value stretches the
        // image to fill the view.
        switch (model.contentMode) {
            case 1:
                imageScaleType = ImageView.ScaleType.FIT_CENTER;
                break;
            case 2:
                imageScaleType = ImageView.ScaleType.CENTER_CROP;
                break;
            case 3:
                imageScaleType = ImageView.ScaleType.CENTER;
                break;
            default:
                imageScaleType = ImageView.ScaleType.FIT_XY;
        }
        // Without a path or a context, imageDrawable keeps its earlier value. A looked-up id of 0
        // is skipped the same way.
        if (!TextUtils.isEmpty(model.imagePath) && ParsingJSHelper.sContext != null) {
            int id = PicassoUtils.getResourcesId(ParsingJSHelper.sContext, model.imagePath, 0);
            if (id != 0) {
                imageDrawable = ParsingJSHelper.sContext.getResources().getDrawable(id);
            }
        }
        // The array is read as top, left, bottom, right and reordered for Rect's left, top, right,
        // bottom. For example, [4, 8, 4, 8] dp at density 2 gives Rect(16, 8, 16, 8). Any other
        // array length leaves edgeInsetRect as it was.
        if (model.edgeInsets != null && model.edgeInsets.length == 4) {
            edgeInsetRect = new Rect(dip2px((float) model.edgeInsets[1], scaleInput), dip2px((float) model.edgeInsets[0], scaleInput),
                    dip2px((float) model.edgeInsets[3], scaleInput), dip2px((float) model.edgeInsets[2], scaleInput));
        }
    }
}
