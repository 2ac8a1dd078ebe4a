/*
 * Holds the decoded state of a waterfall list: optional header and footer models, the item array
 * and count, column and gap settings, index range fields and a refresh status. readExtraProperty
 * assigns each numeric key to one field, reading numbers as doubles truncated to int, and passes
 * unknown keys to PicassoModel. transformComponent replaces a matching child component in place by
 * component id. PCSWaterfallAdapter reads headerHeight, itemCount, footer, items, itemGap and
 * viewId from it to lay out rows.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.Keep;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.IndexPathModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PCSIgnored;

public class WaterfallModel extends PicassoModel {

    /**
     * Factory the decoder uses to create instances and arrays of this model.
     */
    public static final DecodingFactory<WaterfallModel> DECODER = new DecodingFactory<WaterfallModel>() {

        @Override
        public WaterfallModel[] createArray(int size) {
            return new WaterfallModel[size];
        }

        @Override
        public WaterfallModel createInstance() {
            return new WaterfallModel();
        }
    };
    public PicassoModel header;
    public PicassoModel footer;
    public float headerHeight;
    /**
     * Defaults hold when the matching key is absent: one column and one row, threshold 15, and -1
     * for both index bounds.
     */
    public int columnCount = 1, rowCount = 1, columnGap, itemGap, loadMoreThreshold = 15, minIndex = -1, maxIndex = -1;
    /**
     * Boxed so that an undecoded start or end stays null instead of 0.
     */
    public Integer startIndex, endIndex;
    public boolean scrollable = false, reversed = false, enabled = true;
    public String hint;
    public int itemCount;
    public int offset;
    public PicassoModel[] items;
    public IndexPathModel[] indexPaths;
    public String refreshStatus;

    @PCSIgnored
    @Keep
    public PCSWaterfallAdapter adapter;

    @Override
    @Keep
    protected void readExtraProperty(int key, Unarchived in) throws ArchiveException {
        switch (key) {
            case 23584:
                header = in.readObject(PicassoModel.PICASSO_DECODER);
                break;
            case 37377:
                footer = in.readObject(PicassoModel.PICASSO_DECODER);
                break;
            case 55740:
                // One is added after truncation: a decoded 9.0 gives itemCount 10, and so does
                // 9.7.
                itemCount = (int) in.readDouble() + 1;
                break;
            case 59328:
                items = in.readArray(PicassoModel.PICASSO_DECODER);
                break;
            case 13145:
                // Numeric fields are decoded as doubles and truncated toward zero, so 2.9 becomes
                // 2.
                columnCount = (int) in.readDouble();
                break;
            case 60580:
                columnGap = (int) in.readDouble();
                break;
            case 55561:
                itemGap = (int) in.readDouble();
                break;
            case 65013:
                loadMoreThreshold = (int) in.readDouble();
                break;
            case 32162:
                minIndex = (int) in.readDouble();
                break;
            case 19523:
                maxIndex = (int) in.readDouble();
                break;
            case 26040:
                scrollable = in.readBoolean();
                break;
            case 4754:
                reversed = in.readBoolean();
                break;
            case 32429:
                refreshStatus = in.readString();
                break;
            case 334:
                indexPaths = in.readArray(IndexPathModel.PICASSO_DECODER);
                break;
            case 34602:
                // Auto-boxed into the Integer field, so once this key is decoded the field is
                // non-null.
                startIndex = (int) in.readDouble();
                break;
            case 34603:
                endIndex = (int) in.readDouble();
                break;
            case 10335:
                hint = in.readString();
                break;
            case 60080:
                enabled = in.readBoolean();
                break;
            case 23565:
                offset = (int) in.readDouble();
                break;
            default:
                super.readExtraProperty(key, in);
                break;
        }

    }

    @Override
    public boolean transformComponent(PicassoModel component) {
        // Null and isNull components are ignored. The footer is checked first, then the header,
        // then items in order; only the first match is replaced, and the method returns true.
        if (component != null && !component.isNull()) {
            if (component.equalComponentId(footer)) {
                footer = component;
                return true;
            } else if(component.equalComponentId(header)) {
                header = component;
                return true;
            } else if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    if (component.equalComponentId(items[i])) {
                        items[i] = component;
                        return true;
                    }
                }
            }
        }
        // Reached when nothing matched, so the model is left unchanged.
        return false;
    }
}
