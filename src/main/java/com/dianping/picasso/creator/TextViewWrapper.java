/*
 * Binds text nodes to PicassoTextView, setting content, colour, size, gravity, style and line
 * limit on every update without comparing to the old model.
 */
package com.dianping.picasso.creator;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.TextModel;
import com.dianping.picasso.model.params.TextViewParams;
import com.dianping.picasso.view.PicassoTextView;

public class TextViewWrapper extends BaseViewWrapper<PicassoTextView, TextModel> {
    private static final DecodingFactory<TextModel> FACTORY = new DecodingFactory<TextModel>() {
        @Override
        public TextModel[] createArray(int size) {
            return new TextModel[size];
        }

        @Override
        public TextModel createInstance() {
            return new TextModel();
        }
    };

    @Override
    public PicassoTextView createView(Context context) {
        return new PicassoTextView(context);
    }

    @Override
    public void updateView(PicassoTextView view, PicassoView picassoView, TextModel model, TextModel oldModel) {
        TextViewParams params = model.getViewParams();
        // Prepared rich text takes over the view and the plain text is ignored; colour and the
        // other settings below are still applied after it.
        if (params.richText != null) {
            params.richText.showIn(view);
        } else {
            view.setText(model.text);
        }
        view.setTextColor(params.textColor);
        // The size is given in dp units, unlike the pixel values held in params.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, model.textSize);
        view.setGravity(params.gravity);
        view.setTypeface(Typeface.DEFAULT, model.fontStyle);
        // A numberOfLines of 0 or less means no limit and no ellipsis. For example, 2 caps the
        // text at two lines that end with an ellipsis.
        view.setMaxLines(model.numberOfLines > 0 ? model.numberOfLines : Integer.MAX_VALUE);
        view.setEllipsize(model.numberOfLines > 0 ? TextUtils.TruncateAt.END : null);
    }

    @Override
    public DecodingFactory<TextModel> getDecodingFactory() {
        return FACTORY;
    }
}
