/*
 * Emoji text model that also decodes title and subtitle style objects and renders through
 * TextCombinationParams. Its readExtraProperty takes the two style hashes and passes every other
 * hash to EmojiTextViewModel, which handles the emoji flags before deferring to TextModel.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.TextModel;
import com.google.gson.annotations.Expose;

public class TextCombinationViewViewModel extends EmojiTextViewModel {

    /**
     * Kept apart from the inherited decoder field, which would build plain EmojiTextViewModel
     * instances.
     */
    public static final DecodingFactory<TextModel> decoder2 = new DecodingFactory<TextModel>() {
        public TextCombinationViewViewModel[] createArray(int count) {
            return new TextCombinationViewViewModel[count];
        }

        public EmojiTextViewModel createInstance() {
            return new TextCombinationViewViewModel();
        }
    };

    @Expose
    public RichTextStyleModel titleStyle;

    @Expose
    public RichTextStyleModel subtitleStyle;

    @Override
    protected void readExtraProperty(int memberId, Unarchived unarchiver) throws ArchiveException {
        switch (memberId) {
            case 36473:
                // Each nested object is decoded by RichTextStyleModel's own loop, which reads up
                // to that object's end marker.
                this.titleStyle = unarchiver.readObject(RichTextStyleModel.decoder);
                return;
            case 54791:
                this.subtitleStyle = unarchiver.readObject(RichTextStyleModel.decoder);
                return;
            default:
                super.readExtraProperty(memberId, unarchiver);
                return;
        }
    }

    @Override
    public void switchModel() {
        this.viewParams = new TextCombinationParams();
        this.viewParams.switchModel(this);
    }

}
