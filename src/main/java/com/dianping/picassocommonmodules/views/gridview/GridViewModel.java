/*
 * Decodes a grid view's properties from an Unarchived stream into public fields, and lets a newly
 * decoded component replace the matching child model. readExtraProperty fills the layout type,
 * layout config, sections, child models, offsets and refresh state, and hands any other key to
 * PicassoModel. The layout predicates read layoutType and flowConfig. transformComponent finds a
 * child model by component id, first among the top-level models and then in each section's header,
 * footer and items, and swaps it in place.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PCSIgnored;

/**
 * Gridview model
 */

public class GridViewModel extends PicassoModel {

    /**
     * Supplies empty instances and typed arrays of this model to the decoding code that reads
     * GridViewModel values.
     */
    public static final DecodingFactory<GridViewModel> DECODER = new DecodingFactory<GridViewModel>() {

        @Override
        public GridViewModel[] createArray(int length) {
            return new GridViewModel[length];
        }

        @Override
        public GridViewModel createInstance() {
            return new GridViewModel();
        }
    };

    @Override
    @Keep
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        switch (key) {
            case 22916:
                layoutType = unarchived.readString();
                break;
            case 58124:
                // The branch depends on layoutType, so layoutType must be decoded before this key;
                // if it arrives later or not at all, the config is read as GridLayoutInfo into
                // sectionConfig even for a flow layout.
                if (isFlow()) {
                    flowConfig = unarchived.readObject(GridStyle.FACTORY);
                } else {
                    // 默认认为是 section 布局
                    sectionConfig = unarchived.readObject(GridLayoutInfo.FACTORY);
                }
                break;
            case 24110:
                sections = unarchived.readArray(GridSection.FACTORY);
                break;
            case 37377:
                mainModel = unarchived.readObject(PICASSO_DECODER);
                break;
            case 23584:
                headerModel = unarchived.readObject(PICASSO_DECODER);
                break;
            case 33014:
                tailModel = unarchived.readObject(PICASSO_DECODER);
                break;
            case 18284:
                // An empty or unparseable string leaves offsetX at its initial Float.MIN_VALUE
                // because the parse exception is swallowed; for example "12.5" gives 12.5f and
                // "abc" changes nothing.
                String offsetParseX = unarchived.readString();
                if (!TextUtils.isEmpty(offsetParseX)) {
                    try {
                        offsetX = Float.valueOf(offsetParseX);
                    } catch (Exception e) {
                    }
                }
                break;
            case 18285:
                // Same parsing rule as offsetX: an empty or invalid string keeps the initial
                // value.
                String offsetParseY = unarchived.readString();
                if (!TextUtils.isEmpty(offsetParseY)) {
                    try {
                        offsetY = Float.valueOf(offsetParseY);
                    } catch (Exception e) {
                    }
                }
                break;
            case 32429:
                refreshState = unarchived.readString();
                break;
            default:
                // Keys not handled here fall back to the base model's properties.
                super.readExtraProperty(key, unarchived);
                break;
        }
    }

    public boolean isFlow() {
        return "flow".equals(layoutType);
    }

    public boolean isVertical() {
        // False whenever the layout is not flow or flowConfig is unset, so isVertical and
        // isHorizontal can both be false at once.
        return this.isFlow() && flowConfig != null && "vertical".equals(flowConfig.name);
    }

    public boolean isHorizontal() {
        return this.isFlow() && flowConfig != null && "horizontal".equals(flowConfig.name);
    }

    public boolean isCircleMenu() {
        return "circleMenu".equals(layoutType);
    }

    public PicassoModel headerModel;
    public PicassoModel mainModel;
    public PicassoModel tailModel;
    public String layoutType;
    public GridStyle flowConfig;
    public GridLayoutInfo sectionConfig;
    public GridSection[] sections;
    /**
     * Initial value that stays when no valid offset string was decoded.
     */
    public float offsetX = Float.MIN_VALUE;
    public float offsetY = Float.MIN_VALUE;
    public String refreshState;

    @Keep
    @PCSIgnored
    public PicassoGridViewAdapter adapter;

    @Override
    public boolean transformComponent(PicassoModel picassoModel) {
        // Only the first match is replaced: main, header and tail are tried in that order, and
        // sections are searched only if none of those three matches.
        boolean changed = false;
        if (picassoModel != null && !picassoModel.isNull()) {
            if (picassoModel.equalComponentId(this.mainModel)) {
                this.mainModel = picassoModel;
                changed = true;
            } else if (picassoModel.equalComponentId(this.headerModel)) {
                this.headerModel = picassoModel;
                changed = true;
            } else if (picassoModel.equalComponentId(this.tailModel)) {
                this.tailModel = picassoModel;
                changed = true;
            } else if (this.sections != null) {
                for (int i = 0; i < this.sections.length; ++i) {
                    final GridSection section = this.sections[i];
                    if (section != null) {
                        if (picassoModel.equalComponentId(section.header)) {
                            section.header = picassoModel;
                            // Within sections the search returns at the first hit, checking each
                            // section's header, then footer, then items, before moving on to the
                            // next section.
                            return true;
                        }
                        if (picassoModel.equalComponentId(section.footer)) {
                            section.footer = picassoModel;
                            return true;
                        }
                        if (section.items != null) {
                            for (int j = 0; j < section.items.length; ++j) {
                                if (picassoModel.equalComponentId(section.items[j])) {
                                    section.items[j] = picassoModel;
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // False for a null or isNull model, or when no child shares its component id.
        return changed;
    }
}
