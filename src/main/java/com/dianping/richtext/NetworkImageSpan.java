/*
 * Draws an inline image at a fixed width and height, taken either from a drawable resource looked
 * up by name or from a URL through ImageDownloader. For a URL, the second constructor first checks
 * the cache synchronously. On a miss it starts an asynchronous download once a
 * DrawableUpdateListener is present, either at construction or later through setListener. Download
 * callbacks record the outcome in loadState and call the listener's update. getDrawable picks the
 * bitmap, the loading placeholder or the error placeholder from that state, and draw shifts the
 * image vertically by the baseline offset and the alignment.
 */
package com.dianping.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import com.dianping.imagemanager.ImageManagerConstants.CacheDuration;
import com.dianping.imagemanager.base.ImageEnvironment;
import com.dianping.imagemanager.utils.downloadphoto.DownloadInfo;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.DownloadResult;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.ImageRequest;

/**
 * NetworkImageSpan is support network image and resource drawable.support load image error and loading.
 */
public class NetworkImageSpan extends DynamicDrawableSpan {
    /**
     * These are the values of loadState. The field starts at 0, so every span begins in the
     * loading state until a cache hit or a download result changes it.
     */
    private final int loadingState = 0;
    private final int successState = 1;
    private final int failedState = 2;
    private final ImageDownloader downloader = ImageDownloader.getInstance();
    private int sourceMode = 0; // 0:drawable 1:net downloads
    private Drawable loadingDrawable;
    private Drawable errorDrawable;
    private int width;
    private int height;
    /**
     * Height of the surrounding text. A value of 0 turns off the alignment shift in draw.
     */
    private int fontHeight;
    private int baselineOffset;
    private String resourceName;
    private String url;
    private Context context;
    private Bitmap bitmap;
    private int loadState;
    private DrawableUpdateListener listener;
    /**
     * A value of 1 centres the image on fontHeight and 2 lifts it by the whole difference. Any
     * other value keeps the image bottom-aligned.
     */
    private int alignment;

    public NetworkImageSpan(Context context, String resourceName, int width, int height,
                            int fontHeight, int alignment) {
        super();
        this.context = context;
        this.sourceMode = 0;
        this.resourceName = resourceName;
        this.width = width;
        this.height = height;
        this.fontHeight = fontHeight;
        this.alignment = alignment;
        computeBaselineOffset();
        loadingDrawable = this.context.getResources().getDrawable(R.drawable.placeholder_loading);
        errorDrawable = this.context.getResources().getDrawable(R.drawable.placeholder_error);
    }

    public NetworkImageSpan(Context context, String url, int width, int height, int fontHeight,
                            int alignment, DrawableUpdateListener listener) {
        super();
        this.context = context;
        this.sourceMode = 1;
        this.url = url;
        this.width = width;
        this.height = height;
        this.fontHeight = fontHeight;
        this.alignment = alignment;
        this.listener = listener;
        computeBaselineOffset();
        loadingDrawable = this.context.getResources().getDrawable(R.drawable.placeholder_loading);
        errorDrawable = this.context.getResources().getDrawable(R.drawable.placeholder_error);
        ImageEnvironment.getInstance().init(context);
        ImageRequest.Builder builder = new ImageRequest.Builder(url);
        builder.setCacheDuration(CacheDuration.HALF_MONTH.getValue());
        builder.setImageType(0);
        // This request is cache-only with a half-month cache duration, so the synchronous call
        // below consults only the cache.
        builder.setCacheOnly(true);
        // try the cache synchronously before starting a download
        DownloadResult result = downloader.execSync(builder.build());
        // On a miss with a listener, the download starts now. On a hit, the bitmap is stored. On a
        // miss without a listener, the span stays loading until setListener supplies one.
        if (this.listener != null && (result == null || !(result.getResult() instanceof Bitmap))) {
            startDownload();
        } else if (result != null && result.getResult() instanceof Bitmap) {
            loadState = successState;
            bitmap = (Bitmap) result.getResult();
        }

    }

    /**
     * compute the baseline of the image；
     */
    public void computeBaselineOffset() {
        // Scales the text descent by the ratio of image height to text height. For example, height
        // 40, textHeight 20 and textDescent 5 give an offset of 10.
        baselineOffset = (int) (this.height / TextMetrics.textHeight * TextMetrics.textDescent);
    }

    /**
     * set listener of dynamic loading image。
     *
     * @param listener
     */
    public void setListener(DrawableUpdateListener listener) {
        this.listener = listener;
        // Downloads only for URL spans that are still loading, so a cached or finished span is not
        // fetched again. Calling this twice while loading starts two downloads.
        if (sourceMode == 1 && loadState == loadingState && this.listener != null) {
            // only images downdoad by network;
            startDownload();
        }

    }

    private void startDownload() {
        // Unlike the constructor's request, this one sets neither cache-only nor a cache duration.
        ImageRequest downloadInfo = new ImageRequest.Builder(url).build();
        downloader.exec(downloadInfo, new DownloadListener() {
            @Override
            public void onDownloadStarted(DownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloadCanceled(DownloadInfo downloadInfo) {
                loadState = failedState;
                // A cancellation is treated like a failure, so the error placeholder is shown
                // afterwards.
                notifyListener(listener);
            }

            @Override
            public void onDownloadProgress(DownloadInfo downloadInfo, int finished, int total) {
            }

            @Override
            public void onDownloadFailed(DownloadInfo downloadInfo, DownloadResult result) {
                loadState = failedState;
                notifyListener(listener);
            }

            @Override
            public void onDownloadSucceed(DownloadInfo downloadInfo, DownloadResult result) {
                if (result != null && result.getResult() instanceof Bitmap) {
                    loadState = successState;
                    bitmap = (Bitmap) result.getResult();
                } else {
                    // A success that carries no Bitmap counts as a failure.
                    loadState = failedState;
                }
                notifyListener(listener);

            }
        });
    }

    private void notifyListener(DrawableUpdateListener listener2) {
        if (listener2 != null) {
            listener2.update();
        }

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Reserves the whole image height above the baseline with nothing below it. The
            // returned width is the horizontal advance.
            fm.ascent = -this.height;
            fm.top = fm.ascent;
            fm.bottom = 0;
            fm.descent = fm.bottom;
        }
        return this.width;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable;
        if (sourceMode == 1) {
            if (loadState == successState) {
                // A new BitmapDrawable is built on every call, because draw calls getDrawable each
                // time.
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            } else if (loadState == loadingState) {
                drawable = loadingDrawable;
            } else {
                drawable = errorDrawable;
            }

        } else {
            try {
                // The resource is looked up by name on every call, and a failing lookup falls back
                // to the error placeholder.
                drawable = context.getResources().getDrawable(
                        context.getResources().getIdentifier(resourceName, "drawable",
                                context.getPackageName()));
            } catch (Exception e) {
                drawable = errorDrawable;
                Log.e("sms", "Unable to find resource: " + resourceName);
            }

        }
        if (drawable != null) {
            drawable.setBounds(0, 0, this.width, this.height);
        } else {
            drawable = errorDrawable;
        }

        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {

        Drawable drawable = getDrawable();
        canvas.save();
        // Puts the image bottom on the line bottom, then moves it down by baselineOffset.
        int transY = bottom - drawable.getBounds().bottom + baselineOffset;
        if (fontHeight != 0) {

            if (alignment == 1) {
                // For example, fontHeight 30 and height 20 move the image up by ceil(10 / 2) = 5
                // pixels, while alignment 2 would move it up by 10.
                transY -= Math.ceil((fontHeight - height) / 2.0f);
            } else if (alignment == 2) {
                transY = transY - (fontHeight - height);
            }
        }
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
