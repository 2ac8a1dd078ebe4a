/*
 * Models a paged scrolling view: its child page models, looping, direction, auto play, and a
 * page-control frame with dot images. readExtraProperty fills the fields from an archive by
 * numeric key. switchModel must run after decoding because it reads those fields. It builds a
 * PageScrollViewParams, which resolves the dot images to resource ids, and it builds pixel layout
 * params for the page control.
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

public class PageScrollViewModel extends PicassoModel {

    /**
     * Factory the archive reader uses to create instances and arrays of this model.
     */
    public static final DecodingFactory<PageScrollViewModel> PICASSO_DECODER = new DecodingFactory<PageScrollViewModel>() {
        @Override
        public PageScrollViewModel[] createArray(int size) {
            return new PageScrollViewModel[size];
        }

        @Override
        public PageScrollViewModel createInstance() {
            return new PageScrollViewModel();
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
    public boolean enableSetPCFrame;

    @Expose
    public int pageControlFrameX;

    @Expose
    public int pageControlFrameY;

    @Expose
    // page control的宽度
    public int pageControlFrameWidth;

    @Expose
    public int pageControlFrameHeight;

    @Expose
    public int autoPlayTimeInteval;

    //自动播放开关
    @Expose
    public boolean autoPlay;

    @Expose
    public String dotImageNormal;


    @Expose
    public String dotImageSelected;

    /**
     * Not exposed or decoded. It stays null until switchModel computes it from the page-control
     * frame fields.
     */
    public FrameLayout.LayoutParams dotLayoutParams;

    @Override
    protected void readExtraProperty(int key, Unarchived unarchived)
            throws ArchiveException {
        switch (key) {
            case 26769:
                showPageControl = unarchived.readBoolean();
                break;
            case 18937:
                // Numbers arrive as doubles, and the cast truncates toward zero, so 12.7 becomes
                // 12. The same holds for every int field below.
                pageControlFrameX = (int) unarchived.readDouble();
                break;
            case 18938:
                pageControlFrameY = (int) unarchived.readDouble();
                break;
            case 52935:
                pageControlFrameWidth = (int) unarchived.readDouble();
                break;
            case 4166:
                pageControlFrameHeight = (int) unarchived.readDouble();
                break;
            case 20207:
                circularScrollEnable = unarchived.readBoolean();
                break;
            case 1919:
                direction = (int) unarchived.readDouble();
                break;
            case 2335:
                // Child pages are decoded with the base PicassoModel factory, so each element is
                // created as a PicassoModel.
                pageViews = unarchived
                        .readArray(PicassoModel.PICASSO_DECODER);
                break;
            case 26619:
                autoPlayTimeInteval = (int) unarchived.readDouble();
                break;
            case 3459:
                autoPlay = unarchived.readBoolean();
                break;
            case 52505:
                dotImageNormal = unarchived.readString();
                break;
            case 48717:
                dotImageSelected = unarchived.readString();
                break;
            case 6779:
                enableSetPCFrame = unarchived.readBoolean();
                break;
            // Keys not listed here fall through to the parent, which decodes the common view
            // properties.
            default:
                super.readExtraProperty(key, unarchived);
                break;
        }
    }

    @Override
    public void switchModel() {
        // A fresh params object is created on each call, so values from an earlier call are not
        // carried over.
        viewParams = new PageScrollViewParams();
        viewParams.switchModel(this);
        // Width and height are converted from dp to px with the shared parsing context. For
        // example, a width of 0 gives 0 px.
        dotLayoutParams = new FrameLayout.LayoutParams(
                PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlFrameWidth),
                PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlFrameHeight));
        // Only the left and top margins come from the frame position, and the right and bottom
        // margins are fixed at 0.
        dotLayoutParams.setMargins(PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlFrameX),
                PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlFrameY), 0, 0);
    }
}
