/*
 * Decodes one rich-text style record from an archive. A loop reads member hashes, stores each
 * recognized member in its field and skips the value of any other, and it stops at the first
 * non-positive hash. Fields that are never read keep Java defaults, so text, fontFamily, fontColor
 * and linkUrl stay null and the numeric fields stay zero. TextCombinationParams copies these
 * fields into its rich-text style.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.google.gson.annotations.Expose;

public class RichTextStyleModel implements Decoding {
    public static final DecodingFactory<RichTextStyleModel> decoder = new DecodingFactory<RichTextStyleModel>() {
        public RichTextStyleModel[] createArray(int size) {
            return new RichTextStyleModel[size];
        }

        public RichTextStyleModel createInstance() {
            return new RichTextStyleModel();
        }

    };
    @Expose
    public int startIndex;
    @Expose
    public String text;
    @Expose
    public float fontSize;
    @Expose
    public float lineSpacing;
    @Expose
    public String fontFamily;
    @Expose
    public String fontColor;
    @Expose
    public String linkUrl;
    @Expose
    public int style;

    public RichTextStyleModel() {
    }

    public void decode(Unarchived unarchiver) throws ArchiveException {
        int memberId;
        do {
            memberId = unarchiver.readMemberHash16();
            // A hash of zero or below ends the object, and this return is the loop's only exit
            // because memberId is positive whenever the while condition is tested.
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 36666: {
                    // Numeric members arrive as doubles. startIndex and style truncate toward
                    // zero, so 3.7 gives 3, while fontSize and lineSpacing are narrowed to float.
                    this.startIndex = (int) unarchiver.readDouble();
                    break;
                }
                case 50543: {
                    this.text = unarchiver.readString();
                    break;
                }
                case 11718: {
                    this.fontSize = (float) unarchiver.readDouble();
                    break;
                }
                case 45050: {
                    this.fontFamily = unarchiver.readString();
                    break;
                }
                case 37159: {
                    this.lineSpacing = (float) unarchiver.readDouble();
                    break;
                }
                case 51888: {
                    this.fontColor = unarchiver.readString();
                    break;
                }
                case 19212: {
                    this.style = (int) unarchiver.readDouble();
                    break;
                }
                case 65126: {
                    this.linkUrl = unarchiver.readString();
                    break;
                }
                default: {
                    // Skipping the value keeps the stream aligned on the next member hash.
                    unarchiver.skipAny();
                    break;
                }
            }
        } while (memberId > 0);
    }

}
