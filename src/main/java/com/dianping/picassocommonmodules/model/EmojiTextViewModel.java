/*
 * Extends the text model with three boolean flags read from the archive, and installs
 * EmojiTextViewParams when the model is switched so that rendering can consult those flags. The
 * base decoder calls readExtraProperty for members it does not handle itself, and ids not matched
 * here fall back to TextModel.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.TextModel;

public class EmojiTextViewModel extends TextModel {

    /**
     * Typed as a TextModel factory so it can be used where text-model decoders are expected, but
     * it still builds EmojiTextViewModel instances.
     */
    public static final DecodingFactory<TextModel> decoder = new DecodingFactory<TextModel>() {
        public EmojiTextViewModel[] createArray(int count) {
            return new EmojiTextViewModel[count];
        }

        public EmojiTextViewModel createInstance() {
            return new EmojiTextViewModel();
        }
    };
    public boolean emojiEnabled;
    public boolean linkEnabled;
    public boolean compactMode;

    @Override
    protected void readExtraProperty(int memberId, Unarchived unarchiver) throws ArchiveException {
        switch (memberId) {
            case 59419:
                this.emojiEnabled = unarchiver.readBoolean();
                return;
            case 40229:
                this.linkEnabled = unarchiver.readBoolean();
                return;
            case 60502:
                this.compactMode = unarchiver.readBoolean();
                return;
            default:
                super.readExtraProperty(memberId, unarchiver);
                return;
        }
    }

    @Override
    public void switchModel() {
        this.viewParams = new EmojiTextViewParams();
        this.viewParams.switchModel(this);
    }

}
