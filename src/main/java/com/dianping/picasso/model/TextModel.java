/*
 * Holds a text node's decoded style. readExtraProperty matches each incoming key against the
 * hashed names, reads its value into the field and hands unknown keys to the superclass.
 * switchModel then derives a TextViewParams from these fields, which getViewParams returns already
 * cast.
 */
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.params.TextViewParams;

public class TextModel extends PicassoModel {
    private static final int TEXT = hash("text");
    private static final int TEXT_COLOR = hash("textColor");
    private static final int TEXT_SIZE = hash("textSize");
    private static final int NUMBER_OF_LINES = hash("numberOfLines");
    private static final int TEXT_ALIGNMENT = hash("textAlignment");
    private static final int FONT_STYLE = hash("fontStyle");

    public String text;
    public String textColor;
    /**
     * These defaults stand whenever the data omits the key: size 14 and a single line.
     */
    public float textSize = 14;
    /** 0 = no limit. */
    public int numberOfLines = 1;
    /** 0 left, 1 center, 2 right. */
    public int textAlignment;
    /** 0 normal, 1 bold, 2 italic, 3 bold italic (Typeface styles). */
    public int fontStyle;

    @Override
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        if (key == TEXT) {
            text = unarchived.readString();
        } else if (key == TEXT_COLOR) {
            textColor = unarchived.readString();
        } else if (key == TEXT_SIZE) {
            // Every number arrives as a double and is narrowed here.
            textSize = (float) unarchived.readDouble();
        } else if (key == NUMBER_OF_LINES) {
            // The cast truncates toward zero, so 2.9 becomes 2 lines and -0.5 becomes 0, which
            // means no limit.
            numberOfLines = (int) unarchived.readDouble();
        } else if (key == TEXT_ALIGNMENT) {
            textAlignment = (int) unarchived.readDouble();
        } else if (key == FONT_STYLE) {
            fontStyle = (int) unarchived.readDouble();
        } else {
            super.readExtraProperty(key, unarchived);
        }
    }

    @Override
    public void switchModel() {
        viewParams = new TextViewParams();
        viewParams.switchModel(this);
    }

    /**
     * The cast holds because switchModel of this class always stores a TextViewParams in
     * viewParams.
     */
    @Override
    public TextViewParams getViewParams() {
        return (TextViewParams) viewParams;
    }
}
