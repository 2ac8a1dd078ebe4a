/*
 * Holds the image members of a node, decoded by key hash along with the common ones, and rebuilds
 * its params as ImageViewParams so ImageViewWrapper can read image-specific pixel values.
 */
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.params.ImageViewParams;

public class ImageModel extends PicassoModel {
    /**
     * Keys are the low 16 bits of each name's hashCode, the same scheme the base reader uses, so
     * they compare directly with the member keys being read.
     */
    private static final int IMAGE_URL = hash("imageUrl");
    private static final int IMAGE_PATH = hash("imagePath");
    private static final int CONTENT_MODE = hash("contentMode");
    private static final int IMAGE_SCALE = hash("imageScale");
    private static final int NEED_PLACEHOLDER = hash("needPlaceholder");
    private static final int EDGE_INSETS = hash("edgeInsets");
    private static final int GIF_LOOP_COUNT = hash("gifLoopCount");
    private static final int FADE_EFFECT = hash("fadeEffect");

    public String imageUrl;
    /** Name of a drawable of the app, shown instead of imageUrl. */
    public String imagePath;
    /** 0 fill, 1 aspect fit, 2 aspect fill, 3 center. */
    public int contentMode;
    /**
     * Stays 1, meaning no scaling, unless the archive gives a value.
     */
    public float imageScale = 1;
    public boolean needPlaceholder;
    /** top, left, bottom, right in dp. */
    public double[] edgeInsets;
    /** Times an animated image plays, -1 for ever (the image view's default). */
    public int gifLoopCount = -1;
    /** Fade a loaded image in (the image view's default). */
    public boolean fadeEffect = true;

    @Override
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        if (key == IMAGE_URL) {
            imageUrl = unarchived.readString();
        } else if (key == IMAGE_PATH) {
            imagePath = unarchived.readString();
        } else if (key == CONTENT_MODE) {
            // Numbers arrive as doubles and are truncated toward zero; for example, 2.7 becomes
            // contentMode 2.
            contentMode = (int) unarchived.readDouble();
        } else if (key == IMAGE_SCALE) {
            imageScale = (float) unarchived.readDouble();
        } else if (key == NEED_PLACEHOLDER) {
            needPlaceholder = unarchived.readBoolean();
        } else if (key == EDGE_INSETS) {
            edgeInsets = unarchived.readDoubleArray();
        } else if (key == GIF_LOOP_COUNT) {
            gifLoopCount = (int) unarchived.readDouble();
        } else if (key == FADE_EFFECT) {
            fadeEffect = unarchived.readBoolean();
        } else {
            super.readExtraProperty(key, unarchived);
        }
    }

    @Override
    public void switchModel() {
        // Replaces the base params object so getViewParams can cast it. Decode calls this last, so
        // every decoded image node ends up with ImageViewParams.
        viewParams = new ImageViewParams();
        viewParams.switchModel(this);
    }

    @Override
    public ImageViewParams getViewParams() {
        return (ImageViewParams) viewParams;
    }
}
