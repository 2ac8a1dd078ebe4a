package com.dianping.picasso.model.params;

import android.graphics.Color;
import android.view.Gravity;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.TextModel;
import com.dianping.richtext.RichTextParams;

public class TextViewParams extends PicassoModelParams<TextModel> {
    public int textColor = Color.BLACK;
    public int gravity = Gravity.CENTER_VERTICAL | Gravity.START;
    public com.dianping.richtext.RichTextModel richText;

    @Override
    public void switchModel(TextModel model) {
        super.switchModel(model);
        if (PicassoUtils.isValidColor(model.textColor)) {
            textColor = Color.parseColor(model.textColor);
        }
        if (model.textAlignment == 1) {
            gravity = Gravity.CENTER;
        } else if (model.textAlignment == 2) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        }
        richText = transformRichTextModel(new RichTextParams(model.text), model);
    }

    /** The rich text the node's view shows; kinds of text nodes add their styles here. */
    public com.dianping.richtext.RichTextModel transformRichTextModel(RichTextParams richTextParams, TextModel textModel) {
        return com.dianping.richtext.RichTextTransformer.transform(PicassoEnvironment.globalContext, richTextParams);
    }
}
