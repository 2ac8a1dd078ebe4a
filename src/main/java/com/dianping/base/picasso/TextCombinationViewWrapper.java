/*
 * Behaves as EmojiTextViewWrapper except that node data is decoded with
 * TextCombinationViewViewModel.decoder2.
 */
package com.dianping.base.picasso;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.model.TextModel;
import com.dianping.picassocommonmodules.model.TextCombinationViewViewModel;

public class TextCombinationViewWrapper extends EmojiTextViewWrapper {
    @Override
    public DecodingFactory<TextModel> getDecodingFactory() {
        return TextCombinationViewViewModel.decoder2;
    }
}
