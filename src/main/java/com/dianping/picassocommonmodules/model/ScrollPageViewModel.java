/*
 * Models a container of child models that is decoded from an archive and then turned into view
 * params and frame layout params. The decoder creates instances, and readExtraProperty fills the
 * fields by numeric member id. switchModel then builds ScrollPageParams and pixel layout params
 * from the decoded sizes, so it must run after decoding. transformComponent swaps a child in place
 * when an updated node carries the same component id.
 */
package com.dianping.picassocommonmodules.model;

import android.widget.FrameLayout;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.ParsingJSHelper;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PCSIgnored;
import com.google.gson.annotations.Expose;

public class ScrollPageViewModel extends PicassoModel {
    /**
     * Factory that the archive reader uses to allocate single instances and arrays of this model.
     */
    public static final DecodingFactory<ScrollPageViewModel> decoder = new DecodingFactory<ScrollPageViewModel>() {
        @Override
        public ScrollPageViewModel[] createArray(int size) {
            return new ScrollPageViewModel[size];
        }

        @Override
        public ScrollPageViewModel createInstance() {
            return new ScrollPageViewModel();
        }
    };

    /**
     * Assigned only in switchModel, so it is null until that call.
     */
    public FrameLayout.LayoutParams layoutParams;
    @PCSIgnored
    public com.dianping.picassocommonmodules.widget.CarouselAdapter indicatorView;

    @Expose
    public PicassoModel[] children;
    @Expose
    public int width;
    @Expose
    public int height;
    @Expose
    public int marginLeft;
    @Expose
    public int marginTop;
    @Expose
    public int cornerRadius;
    @Expose
    public boolean pagingEnabled;
    @Expose
    public boolean scrollEnabled;
    @Expose
    public boolean autoScroll;
    @Expose
    public String backgroundColor;
    @Expose
    public int currentPage;
    @Expose
    public String textColor;
    @Expose
    public boolean loop;
    /**
     * Defaults to true and stays true unless the archive supplies a value for it.
     */
    @Expose
    public boolean clipToBounds = true;
    @Expose
    public int scrollDirection;

    @Override
    protected void readExtraProperty(int memberId, Unarchived unarchiver) throws ArchiveException {
        // Each member id selects one field. Ids not listed here go to the parent class, so shared
        // properties still decode.
        switch (memberId) {
            case 2335:
                children = unarchiver.readArray(PICASSO_DECODER);
                break;
            case 664:
                // Numbers arrive as doubles and are truncated toward zero by the cast, so for
                // example 12.7 becomes 12 and -3.9 becomes -3.
                width = (int) unarchiver.readDouble();
                break;
            case 22165:
                height = (int) unarchiver.readDouble();
                break;
            case 3658:
                marginLeft = (int) unarchiver.readDouble();
                break;
            case 3659:
                marginTop = (int) unarchiver.readDouble();
                break;
            case 6019:
                cornerRadius = (int) unarchiver.readDouble();
                break;
            case 28035:
                pagingEnabled = unarchiver.readBoolean();
                break;
            case 10197:
                scrollEnabled = unarchiver.readBoolean();
                break;
            case 26769:
                autoScroll = unarchiver.readBoolean();
                break;
            case 44321:
                backgroundColor = unarchiver.readString();
                break;
            case 48213:
                textColor = unarchiver.readString();
                break;
            case 1919:
                currentPage = (int) unarchiver.readDouble();
                break;
            case 20207:
                loop = unarchiver.readBoolean();
                break;
            case 56043:
                clipToBounds = unarchiver.readBoolean();
                break;
            case 26619:
                scrollDirection = (int) unarchiver.readDouble();
                break;
            default:
                super.readExtraProperty(memberId, unarchiver);
                break;
        }
    }

    @Override
    public void switchModel() {
        // The view params are built from this already decoded model before the layout params are
        // computed.
        this.viewParams = new ScrollPageParams();
        this.viewParams.switchModel(this);
        // Width and height are converted with dip2px before they are used as layout sizes.
        layoutParams = new FrameLayout.LayoutParams(PicassoUtils.dip2px(ParsingJSHelper.sContext, width),
                PicassoUtils.dip2px(ParsingJSHelper.sContext, height));
        // Only the left and top margins come from the model. The right and bottom margins stay 0.
        layoutParams.setMargins(PicassoUtils.dip2px(ParsingJSHelper.sContext, marginLeft), PicassoUtils.dip2px(ParsingJSHelper.sContext, marginTop), 0, 0);
    }

    public boolean hasMargins() {
        // Width and height count as well, so width 10 with both margins at 0 still returns true,
        // while all four at 0 or below returns false.
        return marginLeft > 0 || marginTop > 0 || width > 0 || height > 0;
    }

    @Override
    public boolean transformComponent(PicassoModel node) {
        // A null node, a node that reports isNull, or a model with no children leaves nothing to
        // replace, so the method returns false.
        if (null == node || node.isNull() || null == children)
            return false;

        // Only the first child with a matching component id is replaced, in the same slot, and the
        // method then returns true.
        for (int index = 0; index < children.length; ++index) {
            if (node.equalComponentId(children[index])) {
                children[index] = node;
                return true;
            }
        }
        return false;
    }
}
