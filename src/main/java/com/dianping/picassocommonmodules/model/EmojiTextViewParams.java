/*
 * Converts text params into a rich text model. It attaches the shared emoji callback from
 * RichTextHolder only when the model is an EmojiTextViewModel with emoji enabled, then delegates
 * to RichTextTransformer with the global context.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.model.TextModel;
import com.dianping.picasso.model.params.TextViewParams;
import com.dianping.picassocommonmodules.RichTextHolder;
import com.dianping.richtext.RichTextParams;

public class EmojiTextViewParams extends TextViewParams {
    @Override
    public com.dianping.richtext.RichTextModel transformRichTextModel(RichTextParams richTextParams, TextModel textModel) {
        // Null params or another model type skip the emoji step, but the transform still runs.
        if (richTextParams != null && textModel instanceof EmojiTextViewModel) {
            EmojiTextViewModel emojiTextViewModel = (EmojiTextViewModel) textModel;
            if (emojiTextViewModel.emojiEnabled) {
                richTextParams.emojiCallback = RichTextHolder.richTextCallback;
            }
        }
        return com.dianping.richtext.RichTextTransformer.transform(PicassoEnvironment.globalContext, richTextParams);
    }
}
