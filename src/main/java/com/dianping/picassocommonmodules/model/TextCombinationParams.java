/*
 * Converts text params into a rich text model with a title and a subtitle. For non-null params it
 * always sets the title-with-subtitle flag. It attaches the shared emoji callback for an
 * emoji-enabled EmojiTextViewModel and copies the title and subtitle styles for a
 * TextCombinationViewViewModel. It then delegates to RichTextTransformer with the global context.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.model.TextModel;
import com.dianping.picasso.model.params.TextViewParams;
import com.dianping.picassocommonmodules.RichTextHolder;
import com.dianping.richtext.RichTextParams;

public class TextCombinationParams extends TextViewParams {
    @Override
    public com.dianping.richtext.RichTextModel transformRichTextModel(RichTextParams richTextParams, TextModel textModel) {
        if (richTextParams != null) {
            richTextParams.titleWithSubtitle = true;
            if (textModel instanceof EmojiTextViewModel) {
                EmojiTextViewModel emojiTextViewModel = (EmojiTextViewModel) textModel;
                if (emojiTextViewModel.emojiEnabled) {
                    richTextParams.emojiCallback = RichTextHolder.richTextCallback;
                }
            }
            // The two instanceof checks run independently, so a model that matches both gets the
            // callback and the styles.
            if (textModel instanceof TextCombinationViewViewModel) {
                richTextParams.titleStyle = toRichTextStyle(((TextCombinationViewViewModel)textModel).titleStyle);
                richTextParams.subtitleStyle = toRichTextStyle(((TextCombinationViewViewModel)textModel).subtitleStyle);
            }
        }
        return com.dianping.richtext.RichTextTransformer.transform(PicassoEnvironment.globalContext, richTextParams);
    }

    public com.dianping.richtext.model.RichTextStyle toRichTextStyle(RichTextStyleModel richTextStyleModel) {
        // A missing style model becomes null, so that part gets no RichTextStyle.
        if (richTextStyleModel == null) {
            return null;
        }
        // The fields are passed by position, so their order must match the RichTextStyle
        // constructor.
        return new com.dianping.richtext.model.RichTextStyle(richTextStyleModel.linkUrl, richTextStyleModel.text,
                richTextStyleModel.fontSize, richTextStyleModel.lineSpacing, richTextStyleModel.fontFamily,
                richTextStyleModel.fontColor, richTextStyleModel.style);
    }
}
