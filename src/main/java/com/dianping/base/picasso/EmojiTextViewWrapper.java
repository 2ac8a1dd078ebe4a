/*
 * Text view wrapper for Picasso that decodes models with EmojiTextViewModel's decoder and adds a
 * "linkAction" action: a click on a rich-text link is sent through callAction with the clicked
 * action and link as parameters, and other action names go to the parent's binding.
 */
package com.dianping.base.picasso;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.creator.TextViewWrapper;
import com.dianping.picasso.model.TextModel;
import com.dianping.picasso.view.PicassoTextView;
import com.dianping.picassocommonmodules.model.EmojiTextViewModel;
import com.dianping.richtext.BaseRichTextView;

import org.json.JSONObject;

public class EmojiTextViewWrapper extends TextViewWrapper {
    @Override
    protected boolean bindAction(PicassoTextView view, final TextModel picassoModel, final String textAction) {
        boolean flag;
        if ("linkAction".equals(textAction)) {
            view.setOnTextClickListener(new BaseRichTextView.OnTextClickListener() {
                @Override
                public void onClick(String link, String action) {
                    JSONObject params = (new JSONBuilder())
                            .put("action", action)
                            .put("link", link)
                            .toJSONObject();
                    callAction(picassoModel, textAction, params);
                }
            });
            // Reports linkAction as bound here; other names return whatever the parent returns.
            flag = true;
        } else {
            flag = super.bindAction(view, picassoModel, textAction);
        }
        return flag;
    }

    @Override
    protected void unbindActions(PicassoTextView view, TextModel model) {
        // Cleared before the parent unbinds, because the listener captures picassoModel and would
        // otherwise keep sending clicks for the old model.
        view.setOnTextClickListener(null);
        super.unbindActions(view, model);
    }

    @Override
    public DecodingFactory<TextModel> getDecodingFactory() {
        return EmojiTextViewModel.decoder;
    }
}
