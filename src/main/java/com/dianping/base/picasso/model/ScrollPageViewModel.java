/*
 * Models a paged scrolling view like PageScrollViewModel, but its page-control dots are given as
 * color strings rather than image names. readExtraProperty fills the fields by numeric key.
 * switchModel, which must follow decoding, builds a ScrollPageViewParams that parses the colors.
 * It also builds pixel layout params for the page control from its position and size. Whether a
 * custom page-control frame is used is not decoded; enableSetPCFrame derives it from those four
 * values.
 */
package com.dianping.base.picasso.model;

import android.widget.FrameLayout;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.ParsingJSHelper;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.google.gson.annotations.Expose;

public class ScrollPageViewModel extends PicassoModel {
    /**
     * Factory the archive reader uses to create instances and arrays of this model.
     */
    public static final DecodingFactory<ScrollPageViewModel> PICASSO_DECODER = new DecodingFactory<ScrollPageViewModel>() {
        @Override
        public ScrollPageViewModel[] createArray(int size) {
            return new ScrollPageViewModel[size];
        }

        @Override
        public ScrollPageViewModel createInstance() {
            return new ScrollPageViewModel();
        }
    };

    @Expose
    public boolean circularScrollEnable;

    @Expose
    public boolean showPageControl;

    @Expose
    public PicassoModel[] pageViews;

    @Expose
    public int direction;

    @Expose
    public int pageControlX;

    @Expose
    public int pageControlY;

    @Expose
    // page control的宽度
    public int pageControlWidth;

    @Expose
    public int pageControlHeight;

    @Expose
    public int autoPlayTimeInteval;

    //自动播放开关
    @Expose
    public boolean autoPlay;

    @Expose
    public String dotColorNormal;


    @Expose
    public String dotColorSelected;

    /**
     * Computed only by switchModel and null before it runs.
     */
    public FrameLayout.LayoutParams dotLayoutParams;

    @Override
    protected void readExtraProperty(int key, Unarchived unarchived)
            throws ArchiveException {
        switch (key) {
            case 26769:
                showPageControl = unarchived.readBoolean();
                break;
            case 3658:
                // The archived double is truncated by the cast, so 3.9 becomes 3. This applies to
                // every int field read here.
                pageControlX = (int) unarchived.readDouble();
                break;
            case 3659:
                pageControlY = (int) unarchived.readDouble();
                break;
            case 664:
                pageControlWidth = (int) unarchived.readDouble();
                break;
            case 22165:
                pageControlHeight = (int) unarchived.readDouble();
                break;
            case 20207:
                circularScrollEnable = unarchived.readBoolean();
                break;
            case 1919:
                direction = (int) unarchived.readDouble();
                break;
            case 2335:
                // Child pages use the base PicassoModel factory, so each element is created as a
                // plain PicassoModel.
                pageViews = unarchived
                        .readArray(PicassoModel.PICASSO_DECODER);
                break;
            case 26619:
                autoPlayTimeInteval = (int) unarchived.readDouble();
                break;
            case 28035:
                autoPlay = unarchived.readBoolean();
                break;
            case 44321:
                dotColorNormal = unarchived.readString();
                break;
            case 48213:
                dotColorSelected = unarchived.readString();
                break;
            // Unlisted keys go to the parent decoder for the shared view properties.
            default:
                super.readExtraProperty(key, unarchived);
                break;
        }
    }

    @Override
    public void switchModel() {
        // Each call replaces viewParams with a newly converted instance.
        viewParams = new ScrollPageViewParams();
        viewParams.switchModel(this);
        // dp values become px through dip2px. Only the left and top margins are set, and the right
        // and bottom margins stay 0.
        dotLayoutParams = new FrameLayout.LayoutParams(
                PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlWidth),
                PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlHeight));
        dotLayoutParams.setMargins(PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlX),
                PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlY), 0, 0);
    }

    /**
     * True if any of the four frame values is positive. For example, x=0, y=0, width=20, height=0
     * gives true, while all zero or negative gives false.
     */
    public boolean enableSetPCFrame() {
        return pageControlX > 0 || pageControlY > 0 || pageControlWidth > 0 || pageControlHeight > 0 ;
    }
}
