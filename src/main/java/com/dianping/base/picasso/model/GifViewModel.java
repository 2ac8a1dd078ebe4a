/*
 * Holds the decoded state of an image view that also carries an animated image URL, a playback
 * priority, a group id and a placeholder color. Fields are filled from an archive by numeric keys,
 * and any key not handled here goes to the ImageModel decoder.
 */
package com.dianping.base.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.ImageModel;
import com.google.gson.annotations.Expose;

public class GifViewModel extends ImageModel {
    /**
     * Lets generic decoding code create empty instances and arrays of this type before reading
     * their properties.
     */
    public static final DecodingFactory<GifViewModel> PICASSO_DECODER = new DecodingFactory<GifViewModel>() {
        @Override
        public GifViewModel[] createArray(int size) {
            return new GifViewModel[size];
        }

        @Override
        public GifViewModel createInstance() {
            return new GifViewModel();
        }
    };
    @Expose
    public String gifUrl;
    /**
     * 播放优先级
     */
    @Expose
    public double gifPriority;
    /**
     * 播放组ID
     */
    @Expose
    public String gifGroup;

    @Expose
    public String placeholderColor;

    @Override
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        // Each numeric key selects exactly one field, and the read call must match the type stored
        // under that key.
        switch (key) {
            case 30475:
                this.gifUrl = unarchived.readString();
                break;
            case 45339:
                this.gifGroup = unarchived.readString();
                break;
            case 27016:
                this.gifPriority = unarchived.readDouble();
                break;
            case 10672:
                this.placeholderColor = unarchived.readString();
                break;
            // Passing unknown keys up keeps the inherited image fields decoding normally.
            default:
                super.readExtraProperty(key, unarchived);
                break;
        }
    }
}
