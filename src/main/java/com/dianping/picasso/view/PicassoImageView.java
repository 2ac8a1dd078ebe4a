package com.dianping.picasso.view;

import android.content.Context;
import android.graphics.Rect;

import com.dianping.imagemanager.BaseImageView;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.utils.downloadphoto.DownloadInfo;
import com.dianping.imagemanager.utils.downloadphoto.DownloadResult;

/**
 * The view of an image node: a network image that also reports its downloads to the node's
 * "imageLoaded" action.
 */
public class PicassoImageView extends DPNetworkImageView {
    private ImageDownloadListener imageDownloadListener;
    private float imageScale = 1;

    public PicassoImageView(Context context) {
        super(context);
    }

    public void setImageDownloadListener(ImageDownloadListener imageDownloadListener) {
        this.imageDownloadListener = imageDownloadListener;
    }

    @Override
    public void onDownloadSucceed(DownloadInfo info, DownloadResult result) {
        super.onDownloadSucceed(info, result);
        if (imageDownloadListener != null && getDrawable() != null) {
            imageDownloadListener.onDownloadSuccess(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        }
    }

    @Override
    public void onDownloadFailed(DownloadInfo info, DownloadResult result) {
        super.onDownloadFailed(info, result);
        if (imageDownloadListener != null) {
            imageDownloadListener.onDownloadFail();
        }
    }

    /** Loads the current url again even if it is shown already. */
    public void forceRetry() {
        setNeedReload(true);
        setImage(getURL());
        setNeedReload(false);
    }

    /** Insets of the image inside the view, in px; null for none. */
    public void setEdgeInset(Rect edgeInset) {
        if (edgeInset == null) {
            setPadding(0, 0, 0, 0);
        } else {
            setPadding(edgeInset.left, edgeInset.top, edgeInset.right, edgeInset.bottom);
        }
    }

    /** Scale of the decoded image against the view size (set before setImageSize). */
    public void setImageScale(float imageScale) {
        this.imageScale = imageScale > 0 ? imageScale : 1;
    }

    @Override
    public BaseImageView setImageSize(int layoutWidth, int layoutHeight) {
        return super.setImageSize((int) (layoutWidth * imageScale), (int) (layoutHeight * imageScale));
    }

    /** Files the image monitor's reports of this view under the page and size given. */
    public void setPicMonitorInfo(String dpid, String successSize) {
        setImageModule(dpid + ":" + successSize);
    }

    public interface ImageDownloadListener {
        void onDownloadSuccess(int width, int height);

        void onDownloadFail();
    }
}
