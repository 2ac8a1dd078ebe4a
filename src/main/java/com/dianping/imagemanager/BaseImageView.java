/*
 * Loads a URL or local path into an ImageView through the shared ImageDownloader and draws the
 * result. load() records the path and option, then takes one of three routes: it shows the empty
 * placeholder, starts at once, or shows the loading placeholder until onAttachedToWindow starts
 * it. startLoad tries an asset file first, then the memory cache, and only then runs a request
 * that calls back into this view as its DownloadListener. The request, loaded and loading fields
 * are shared across these methods. A callback counts only while its info is the stored request, so
 * results from an older load are dropped. Images and placeholders alike are wrapped by shape() in
 * a RoundedCornerDrawable, and onDraw adds a border and a progress percentage on top.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dianping.imagemanager.animated.AnimatedImageDrawable;
import com.dianping.imagemanager.base.ImageEnvironment;
import com.dianping.imagemanager.image.drawable.DrawableOptions;
import com.dianping.imagemanager.image.drawable.FadingLayerDrawable;
import com.dianping.imagemanager.image.drawable.RoundedCornerDrawable;
import com.dianping.imagemanager.utils.ImageLoadCallback;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.LoadChangeListener;
import com.dianping.imagemanager.utils.ProgressCallback;
import com.dianping.imagemanager.utils.downloadphoto.DownloadInfo;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.DownloadResult;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.ImageRequest;
import com.dianping.imagemanager.utils.lifecycle.LifecycleManager;
import com.dianping.imagemanager.utils.lifecycle.LifecycleUtils;
import com.dianping.imagemanager.utils.monitor.MonitorParams;
import com.dianping.imagemanager.utils.monitor.PhotoMonitor;
import com.dianping.imagemanager.utils.monitor.PhotoReportTask;

/**
 * An ImageView that loads its image from a URL or a local path: placeholders while loading, when
 * empty and on failure (pivots below), the image decoded for the view's size, rounded or circular,
 * faded in. A load starts once the view is attached (or at once with requireBeforeAttach) and is
 * canceled when its Activity is destroyed.
 */
public class BaseImageView extends ImageView implements DownloadListener, LifecycleManager.LifecycleListener {
    /**
     * Pivot indices into the five parallel placeholder arrays below. The two narrower error pivots
     * are used only when a placeholder is set for them and the failure's error code matches;
     * otherwise PLACEHOLDER_ERROR is shown.
     */
    public static final int PLACEHOLDER_LOADING = 0;
    public static final int PLACEHOLDER_EMPTY = 1;
    public static final int PLACEHOLDER_ERROR = 2;
    public static final int PLACEHOLDER_DOWNLOAD_ERROR = 3;
    public static final int PLACEHOLDER_QUERY_ERROR = 4;

    /**
     * For each pivot, either a resource id or a Drawable is set, and each setter clears the other;
     * placeholderOf checks the Drawable first.
     */
    private final int[] placeholderIds = new int[5];
    private final Drawable[] placeholders = new Drawable[5];
    /**
     * Animations follow the same rule: a loaded Animation object wins over a resource id, and each
     * setter clears the other.
     */
    private final int[] placeholderAnimIds = new int[5];
    private final Animation[] placeholderAnims = new Animation[5];
    private ImageView.ScaleType placeholderScaleType = ImageView.ScaleType.CENTER_INSIDE;
    /**
     * Fills the shape behind every placeholder. When set to 0 and no placeholder drawable exists
     * for a pivot, showPlaceholder shows nothing at all.
     */
    private int placeholderBackgroundColor = 0xfff0f0f0;

    private String url;
    /**
     * The download in flight. Callbacks compare their info to this reference, and it is set back
     * to null whenever a load finishes or is canceled.
     */
    private ImageRequest request;
    private ImageLoadOption loadOption;
    private String assetNamespace;
    /**
     * loaded is true once a real image, not a placeholder, has been shown; loading is true only
     * while a download started by startLoad is running.
     */
    private boolean loaded;
    private boolean loading;
    /**
     * Bytes reported by the latest progress callback; onDraw turns them into a percentage.
     */
    private int progressDone;
    private int progressTotal;

    private float cornerRadius;
    /**
     * Corner flags in the order top-left, top-right, bottom-right, bottom-left, matching the
     * setCornerRadius parameters.
     */
    private final boolean[] corners = {true, true, true, true};
    private boolean circle;
    private float borderWidth;
    private int borderColor = Color.TRANSPARENT;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint;

    private boolean fadeIn = true;
    /**
     * Passed to FadingLayerDrawable; a value of 0 or less turns the fade off in show().
     */
    private int fadeInDuration = 300;
    private boolean forceDownload;
    private boolean needReload;
    private boolean requireBeforeAttach;
    private boolean showProgress;
    private String module;
    private ImageProcessor processor;
    /**
     * Size to decode for; 0 falls back to the measured view size, then to the screen size (see
     * startLoad).
     */
    private int imageWidth;
    private int imageHeight;
    private DecodeOption decodeOption = DecodeOption.DEFAULT;
    /**
     * Handed to each downloaded AnimatedImageDrawable; 0 also keeps show() and onAttachedToWindow
     * from starting the animation.
     */
    private int animatedLooping = -1;
    private ImageLoadCallback loadCallback;
    private ProgressCallback progressCallback;

    public BaseImageView(Context context) {
        this(context, null);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls init on the shared ImageEnvironment with this view's context on every
        // construction, before any load can run.
        ImageEnvironment.getInstance().init(context);
        // Stroke style makes onDraw draw only the border outline, not a filled shape.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public String getURL() {
        return url;
    }

    // ---- loading

    public BaseImageView setImage(String imagePath) {
        return setImage(imagePath, (ImageLoadOption) null);
    }

    public BaseImageView setImage(String imagePath, int resId) {
        // Uses one resource for the loading, empty and error pivots and drops any Drawable set for
        // them so the resource takes effect; the download-error and query-error pivots keep their
        // own settings.
        placeholderIds[PLACEHOLDER_LOADING] = placeholderIds[PLACEHOLDER_EMPTY] = placeholderIds[PLACEHOLDER_ERROR] = resId;
        placeholders[PLACEHOLDER_LOADING] = placeholders[PLACEHOLDER_EMPTY] = placeholders[PLACEHOLDER_ERROR] = null;
        return setImage(imagePath, (ImageLoadOption) null);
    }

    public BaseImageView setImage(String imagePath, ImageLoadOption option, int resId) {
        placeholderIds[PLACEHOLDER_LOADING] = placeholderIds[PLACEHOLDER_EMPTY] = placeholderIds[PLACEHOLDER_ERROR] = resId;
        placeholders[PLACEHOLDER_LOADING] = placeholders[PLACEHOLDER_EMPTY] = placeholders[PLACEHOLDER_ERROR] = null;
        return setImage(imagePath, option);
    }

    public BaseImageView setImage(String imagePath, ImageLoadOption option) {
        // Clears any namespace left by an earlier setImageWithAssetCache call, so this load goes
        // straight to the cache and the network.
        assetNamespace = null;
        return load(imagePath, option);
    }

    /**
     * Shows assets/namespace/(last path segment of the URL) when the app ships that file, else
     * loads the URL.
     */
    public BaseImageView setImageWithAssetCache(String imagePath, String namespace, ImageLoadOption option) {
        assetNamespace = namespace;
        return load(imagePath, option);
    }

    private BaseImageView load(String imagePath, ImageLoadOption option) {
        // Returns early only when the same path is already shown and needReload is off. A failed
        // or still-running load of the same path has loaded false, so it is canceled and started
        // again.
        if (!needReload && loaded && imagePath != null && imagePath.equals(url)) {
            return this;
        }
        // Canceling before url changes ensures callbacks from the old request no longer match
        // request and are ignored.
        cancel();
        url = imagePath;
        loadOption = option;
        loaded = false;
        // A null or empty path shows the empty placeholder and leaves loaded false, so a later
        // call with the same path loads again.
        if (TextUtils.isEmpty(imagePath)) {
            showPlaceholder(PLACEHOLDER_EMPTY);
            return this;
        }
        // While detached, only the loading placeholder is shown and onAttachedToWindow starts the
        // load later; requireBeforeAttach starts it now.
        if (requireBeforeAttach || isAttachedToWindow()) {
            startLoad();
        } else {
            showPlaceholder(PLACEHOLDER_LOADING);
        }
        return this;
    }

    private void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        loading = false;
    }

    private void startLoad() {
        // Guards against starting twice, for example when load() already started and
        // onAttachedToWindow then fires.
        if (loading || loaded || TextUtils.isEmpty(url)) {
            return;
        }
        // When showAsset succeeds, show() has already set loaded and no request is made; when it
        // fails, the load falls through to the downloader.
        if (assetNamespace != null && showAsset()) {
            return;
        }
        // The max size falls back in steps: the explicit size, then the view's measured size, then
        // the screen size. For example, with imageWidth 0 and a view not yet laid out (width 0),
        // the display's widthPixels is used.
        ImageRequest.Builder builder = new ImageRequest.Builder(url)
                .setForceDownload(forceDownload)
                .setMemoryCacheEnabled(decodeOption != DecodeOption.DISABLE_MEMORY_CACHE)
                .setArgb8888(decodeOption == DecodeOption.FORCE_ARGB_8888)
                .setMaxSize(imageWidth > 0 ? imageWidth : getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels,
                        imageHeight > 0 ? imageHeight : getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels)
                .setProcessor(processor);
        // Cache duration and cache-only are set only when an option was given; otherwise the
        // builder's own defaults apply.
        if (loadOption != null) {
            builder.setCacheDuration(loadOption.cacheDuration.getValue()).setCacheOnly(loadOption.cacheOnly);
        }
        ImageRequest req = builder.build();
        // onImageLoadStart fires before the memory-cache check, so it is called even when the
        // image comes straight from memory.
        if (loadCallback != null) {
            loadCallback.onImageLoadStart();
        }
        // A memory hit is shown at once with no fade and no loading placeholder. request stays
        // null and loading never becomes true.
        Bitmap cached = ImageDownloader.getInstance().getCachedBitmap(req);
        if (cached != null) {
            show(new BitmapDrawable(getResources(), cached), false);
            if (loadCallback != null) {
                loadCallback.onImageLoadSuccess(cached);
            }
            return;
        }
        // request is stored before exec, so even callbacks delivered during exec match it.
        request = req;
        loading = true;
        // Resets the counters so onDraw cannot show the previous load's percentage.
        progressDone = progressTotal = 0;
        showPlaceholder(PLACEHOLDER_LOADING);
        // Registers for the Activity's destroy event so onDestroy can cancel this request; when no
        // manager exists for the context, nothing cancels it on destroy.
        LifecycleManager lifecycle = LifecycleUtils.getManager(getContext());
        if (lifecycle != null) {
            lifecycle.addListener(this);
        }
        ImageDownloader.getInstance().exec(req, this);
    }

    private boolean showAsset() {
        String name = lastSegment(url);
        try {
            // A missing asset throws IOException, which returns false and sends the load to the
            // network.
            java.io.InputStream in = getContext().getAssets().open(assetNamespace + "/" + name);
            Bitmap bitmap;
            try {
                bitmap = android.graphics.BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                in.close();
            }
            // An asset that cannot be decoded also falls back to the network.
            if (bitmap == null) {
                return false;
            }
            show(new BitmapDrawable(getResources(), bitmap), false);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Cuts off the query at the first '?', then keeps the text after the last '/'. A path with no
     * '/' is returned whole, because lastIndexOf gives -1 and substring(0) keeps everything.
     */
    private static String lastSegment(String url) {
        int q = url.indexOf('?');
        String path = q >= 0 ? url.substring(0, q) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts a load that load() deferred while the view was detached, or one that onDestroy
        // canceled.
        if (!loaded && !loading && !TextUtils.isEmpty(url)) {
            startLoad();
        }
        // Restarts an animated image that onDetachedFromWindow stopped, unless looping is 0.
        Drawable d = getDrawable();
        if (d instanceof Animatable && animatedLooping != 0) {
            ((Animatable) d).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation while off screen; onAttachedToWindow starts it again.
        stopImageAnimation();
    }

    @Override
    public void onDestroy() {
        // Called by the lifecycle manager when the Activity is destroyed. url and loaded stay as
        // they are, so a later attach can start the load again.
        cancel();
    }

    // ---- download events

    @Override
    public void onDownloadStarted(DownloadInfo info) {
        // Reports the event only for the current request; events from replaced or canceled
        // requests are ignored.
        if (info == request && progressCallback != null) {
            progressCallback.onStart();
        }
    }

    /**
     * Nothing to do here, because cancel() clears request and loading itself.
     */
    @Override
    public void onDownloadCanceled(DownloadInfo info) {
    }

    @Override
    public void onDownloadProgress(DownloadInfo info, int finished, int total) {
        if (info != request) {
            return;
        }
        // Stored for onDraw; the view is redrawn only when the percentage is actually drawn.
        progressDone = finished;
        progressTotal = total;
        if (progressCallback != null) {
            progressCallback.onProgress(finished, total);
        }
        if (showProgress) {
            invalidate();
        }
    }

    @Override
    public void onDownloadFailed(DownloadInfo info, DownloadResult result) {
        if (info != request) {
            return;
        }
        // Clearing request first makes any later callback for the same info fail the identity
        // check.
        request = null;
        loading = false;
        if (progressCallback != null) {
            progressCallback.onFinish();
        }
        // Starts with the general error pivot. A narrower pivot replaces it only when the result
        // carries the matching error code and a placeholder is configured for that pivot.
        int pivot = PLACEHOLDER_ERROR;
        if (result != null && result.errorCode == 4 && placeholderOf(PLACEHOLDER_DOWNLOAD_ERROR) != null) {
            pivot = PLACEHOLDER_DOWNLOAD_ERROR;
        } else if (result != null && result.errorCode == 2 && placeholderOf(PLACEHOLDER_QUERY_ERROR) != null) {
            pivot = PLACEHOLDER_QUERY_ERROR;
        }
        showPlaceholder(pivot);
        if (loadCallback != null) {
            loadCallback.onImageLoadFailed();
        }
    }

    @Override
    public void onDownloadSucceed(DownloadInfo info, DownloadResult result) {
        if (info != request) {
            return;
        }
        request = null;
        loading = false;
        if (progressCallback != null) {
            progressCallback.onFinish();
        }
        // A result that is neither an AnimatedImageDrawable nor a Bitmap goes to the failure path.
        Object image = result.getResult();
        Drawable drawable;
        Bitmap bitmap;
        if (image instanceof AnimatedImageDrawable) {
            AnimatedImageDrawable animated = (AnimatedImageDrawable) image;
            // Applies the view's looping setting before the drawable is shown and possibly
            // started.
            animated.setLooping(animatedLooping);
            drawable = animated;
            // The frame current at this moment is the Bitmap handed to onImageLoadSuccess.
            bitmap = animated.getCurrentFrame();
        } else if (image instanceof Bitmap) {
            bitmap = (Bitmap) image;
            drawable = new BitmapDrawable(getResources(), bitmap);
        } else {
            onDownloadFailed(info, result);
            return;
        }
        // Only fresh downloads fade in; cache results appear at once.
        show(drawable, fadeIn && !result.isFromCache());
        if (loadCallback != null) {
            loadCallback.onImageLoadSuccess(bitmap);
        }
        // Only sampled fresh downloads are checked, and a report is submitted only when
        // computeWarningCode returns a non-zero code.
        if (!result.isFromCache() && PhotoMonitor.shouldSample()) {
            int code = PhotoMonitor.computeWarningCode(getWidth(), getHeight(), result, null);
            if (code != 0) {
                PhotoMonitor.submitTask(buildPicMonitorTask(new MonitorParams(getContext(), getId(), getWidth(),
                        getHeight(), url, result, module, null, code)));
            }
        }
    }

    /**
     * The task that reports an image the monitor finds oversized or undersized for this view.
     */
    protected PhotoReportTask buildPicMonitorTask(MonitorParams params) {
        // Protected, so a subclass can override it to return its own report task.
        return new PhotoReportTask(params);
    }

    // ---- display

    private RoundedCornerDrawable shape(Drawable d, ImageView.ScaleType scaleType, int background) {
        // Wraps any drawable, image or placeholder, with the current shape. Circular mode is
        // always applied; the radius and corner flags are applied only when the radius is above 0.
        RoundedCornerDrawable rounded = new RoundedCornerDrawable(d, new DrawableOptions.WrapperOptions(scaleType));
        rounded.setBackgroundColor(background);
        rounded.setCircular(circle);
        if (cornerRadius > 0) {
            rounded.setCornerRadius(cornerRadius);
            rounded.setRoundedCorners(corners[0], corners[1], corners[2], corners[3]);
        }
        return rounded;
    }

    private void show(Drawable image, boolean fade) {
        // Set first so startLoad and load's same-path check see the image as shown.
        loaded = true;
        // Stops any placeholder animation still running.
        clearAnimation();
        // Images get background 0, unlike placeholders, which get placeholderBackgroundColor.
        Drawable shown = shape(image, getScaleType(), 0);
        Drawable previous = getDrawable();
        // A cross-fade needs something to fade from (usually the loading placeholder) and a
        // positive duration; otherwise the new drawable replaces the old one at once.
        if (fade && previous != null && fadeInDuration > 0) {
            FadingLayerDrawable fading = new FadingLayerDrawable(new Drawable[]{previous, shown});
            fading.setDuration(fadeInDuration);
            // Layer 0 is the old drawable and layer 1 the new one; showing only layer 1 fades to
            // the new image over fadeInDuration.
            fading.hideAllLayers();
            fading.showLayer(1);
            shown = fading;
        }
        super.setImageDrawable(shown);
        // Starts animation only while attached; a detached view gets it started by
        // onAttachedToWindow.
        if (image instanceof Animatable && animatedLooping != 0 && isAttachedToWindow()) {
            ((Animatable) image).start();
        }
    }

    private Drawable placeholderOf(int pivot) {
        // A resource id is loaded again on every call, while a Drawable is reused as it is.
        if (placeholders[pivot] != null) {
            return placeholders[pivot];
        }
        if (placeholderIds[pivot] != 0) {
            return getResources().getDrawable(placeholderIds[pivot]);
        }
        return null;
    }

    private void showPlaceholder(int pivot) {
        Drawable ph = placeholderOf(pivot);
        // With no placeholder and a background of 0, the drawable is cleared. With no placeholder
        // but a background set, a transparent ColorDrawable is shaped, so the background still
        // fills the rounded or circular area.
        super.setImageDrawable(ph == null && placeholderBackgroundColor == 0 ? null
                : shape(ph != null ? ph : new ColorDrawable(Color.TRANSPARENT), placeholderScaleType, placeholderBackgroundColor));
        // A configured Animation object is used first; a resource id is inflated again on every
        // call. With neither, any running animation is cleared.
        Animation anim = placeholderAnims[pivot];
        if (anim == null && placeholderAnimIds[pivot] != 0) {
            anim = AnimationUtils.loadAnimation(getContext(), placeholderAnimIds[pivot]);
        }
        if (anim != null) {
            startAnimation(anim);
        } else {
            clearAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on its path, so the rect is inset by half the width to keep it
        // inside the view; for example, a width of 4 gives a rect from 2 to getWidth()-2.
        if (borderWidth > 0 && borderColor != Color.TRANSPARENT) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            RectF r = new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
            // A circular border uses the smaller side of the rect; otherwise the border uses
            // cornerRadius, which gives a square rect when it is 0.
            if (circle) {
                canvas.drawCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) / 2, borderPaint);
            } else {
                canvas.drawRoundRect(r, cornerRadius, cornerRadius, borderPaint);
            }
        }
        // The percentage is drawn only during a download whose total is known; a total of 0 would
        // also mean dividing by zero.
        if (showProgress && loading && progressTotal > 0) {
            // Created only the first time a percentage is drawn.
            if (progressPaint == null) {
                progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                progressPaint.setColor(Color.GRAY);
                progressPaint.setTextAlign(Paint.Align.CENTER);
                // 14 is scaled by density, so it is 28 px at a density of 2.
                progressPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
            }
            // Integer percentage; for example, 300 of 1200 gives 30000 / 1200 = 25%.
            canvas.drawText(progressDone * 100 / progressTotal + "%", getWidth() / 2f, getHeight() / 2f, progressPaint);
        }
    }

    // ---- animation

    public BaseImageView setAnimatedImageLooping(int looping) {
        // Stored for later downloads and also applied to the animated drawable shown now, if there
        // is one.
        animatedLooping = looping;
        Drawable d = animatedDrawable();
        if (d != null) {
            ((AnimatedImageDrawable) d).setLooping(looping);
        }
        return this;
    }

    /**
     * Looks through the fade wrapper (its layer 1) and the rounded wrapper to find an
     * AnimatedImageDrawable; returns null for anything else.
     */
    private Drawable animatedDrawable() {
        Drawable d = getDrawable();
        if (d instanceof FadingLayerDrawable) {
            d = ((FadingLayerDrawable) d).getDrawable(1);
        }
        if (d instanceof RoundedCornerDrawable) {
            d = ((RoundedCornerDrawable) d).getWrappedDrawable();
        }
        return d instanceof AnimatedImageDrawable ? d : null;
    }

    public boolean isImageAnimating() {
        Drawable d = animatedDrawable();
        return d != null && ((AnimatedImageDrawable) d).isRunning();
    }

    public void startImageAnimation() {
        Drawable d = animatedDrawable();
        if (d != null) {
            ((AnimatedImageDrawable) d).start();
        }
    }

    public void stopImageAnimation() {
        Drawable d = animatedDrawable();
        if (d != null) {
            ((AnimatedImageDrawable) d).stop();
        }
    }

    // ---- settings

    public BaseImageView enableProgressPrint(boolean b) {
        showProgress = b;
        return this;
    }

    public BaseImageView setBorderStrokeColor(int borderStrokeColor) {
        borderColor = borderStrokeColor;
        invalidate();
        return this;
    }

    public BaseImageView setBorderStrokeWidth(float borderStrokeWidth) {
        borderWidth = borderStrokeWidth;
        invalidate();
        return this;
    }

    /**
     * Width in dp.
     */
    public BaseImageView setBorderStrokeWidth(int borderStrokeColor, float borderStrokeWidth) {
        borderColor = borderStrokeColor;
        // Converts dp to pixels; for example, 1.5 dp at a density of 2 gives a 3 px stroke.
        return setBorderStrokeWidth(borderStrokeWidth * getResources().getDisplayMetrics().density);
    }

    public BaseImageView setCornerRadius(float radius) {
        // Rounds all four corners.
        return setCornerRadius(radius, true, true, true, true);
    }

    public BaseImageView setCornerRadius(float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        cornerRadius = radius;
        corners[0] = topLeft;
        corners[1] = topRight;
        corners[2] = bottomRight;
        corners[3] = bottomLeft;
        // Applies the new shape to the drawable shown now; later images get it from shape().
        reshape();
        return this;
    }

    public BaseImageView setCornerRadius(int borderStrokeColor, float radius) {
        // onDraw also uses the same radius for the border outline.
        borderColor = borderStrokeColor;
        return setCornerRadius(radius);
    }

    public BaseImageView setCornerRadius(int borderStrokeColor, float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        borderColor = borderStrokeColor;
        return setCornerRadius(radius, topLeft, topRight, bottomRight, bottomLeft);
    }

    public BaseImageView setIsCircle(boolean isCircle) {
        circle = isCircle;
        reshape();
        return this;
    }

    /**
     * Applies a changed shape to what is shown now.
     */
    private void reshape() {
        // Only reshapes a directly shown RoundedCornerDrawable. While a fade is running, the view
        // holds a FadingLayerDrawable, so the change shows from the next image or placeholder.
        Drawable d = getDrawable();
        if (d instanceof RoundedCornerDrawable) {
            RoundedCornerDrawable rounded = (RoundedCornerDrawable) d;
            rounded.setCircular(circle);
            rounded.setCornerRadius(cornerRadius);
            rounded.setRoundedCorners(corners[0], corners[1], corners[2], corners[3]);
        }
        // Redraws so the border in onDraw follows the new shape even when nothing was reshaped.
        invalidate();
    }

    public BaseImageView setFadeInDisplayEnabled(boolean fadeInDisplayEnabled) {
        // Takes effect at the next show(); the image shown now is not changed.
        fadeIn = fadeInDisplayEnabled;
        return this;
    }

    public BaseImageView setFadeInDuration(int duration) {
        fadeInDuration = duration;
        return this;
    }

    public BaseImageView setForceDownload(boolean forceDownload) {
        // Passed to the request builder at the next startLoad.
        this.forceDownload = forceDownload;
        return this;
    }

    public BaseImageView setNeedReload(boolean needReload) {
        // With this on, load() restarts even for the path already shown.
        this.needReload = needReload;
        return this;
    }

    public BaseImageView setRequireBeforeAttach(boolean requireBeforeAttach) {
        // When on, load() starts the request even before the view is attached.
        this.requireBeforeAttach = requireBeforeAttach;
        return this;
    }

    /**
     * The business the image belongs to, named in monitor reports.
     */
    public BaseImageView setImageModule(String module) {
        this.module = module;
        return this;
    }

    public BaseImageView setImageProcessor(ImageProcessor imageProcessor) {
        // Passed into the next request's builder.
        processor = imageProcessor;
        return this;
    }

    /**
     * The size to decode for (0: the view's size).
     */
    public BaseImageView setImageSize(int layoutWidth, int layoutHeight) {
        // Read by startLoad's max-size fallback, so it applies to the next load only.
        imageWidth = layoutWidth;
        imageHeight = layoutHeight;
        return this;
    }

    /**
     * The suggestion is a hint for image services that scale on the server; here only the size
     * counts.
     */
    public BaseImageView setImageSize(int layoutWidth, int layoutHeight, int suggestion) {
        // suggestion is ignored; only the size is stored.
        return setImageSize(layoutWidth, layoutHeight);
    }

    public BaseImageView setRequestOption(DecodeOption option) {
        // null resets the option to DEFAULT.
        decodeOption = option == null ? DecodeOption.DEFAULT : option;
        return this;
    }

    @Deprecated
    public BaseImageView setOnLoadChangeListener(LoadChangeListener listener) {
        // Stored as the load callback, which fires on start, success and failure.
        loadCallback = listener;
        return this;
    }

    @Deprecated
    public BaseImageView setOnLoadingListener(ProgressCallback callback) {
        // Receives start, progress and finish only for the current request.
        progressCallback = callback;
        return this;
    }

    // ---- placeholders

    public BaseImageView setPlaceholder(int pivot, int placeholder) {
        // pivot must be 0 to 4, or the array access throws. The change applies the next time this
        // pivot is shown, not to a placeholder already on screen.
        placeholderIds[pivot] = placeholder;
        placeholders[pivot] = null;
        return this;
    }

    public BaseImageView setPlaceholder(int pivot, Drawable placeholder) {
        // A Drawable replaces any resource id set earlier for this pivot.
        placeholders[pivot] = placeholder;
        placeholderIds[pivot] = 0;
        return this;
    }

    public BaseImageView setPlaceholders(int loading, int empty, int error) {
        // The download-error and query-error pivots are left unchanged.
        setPlaceholder(PLACEHOLDER_LOADING, loading);
        setPlaceholder(PLACEHOLDER_EMPTY, empty);
        return setPlaceholder(PLACEHOLDER_ERROR, error);
    }

    public BaseImageView setPlaceholders(int loading, int empty, int error, int downErrPh, int querErrPh) {
        setPlaceholders(loading, empty, error);
        // Resource ids for the two narrower error pivots; onDownloadFailed uses them only when
        // they are set.
        setPlaceholder(PLACEHOLDER_DOWNLOAD_ERROR, downErrPh);
        return setPlaceholder(PLACEHOLDER_QUERY_ERROR, querErrPh);
    }

    public BaseImageView setPlaceholders(Drawable loading, Drawable empty, Drawable error) {
        setPlaceholder(PLACEHOLDER_LOADING, loading);
        setPlaceholder(PLACEHOLDER_EMPTY, empty);
        return setPlaceholder(PLACEHOLDER_ERROR, error);
    }

    public BaseImageView setPlaceholders(Drawable loading, Drawable empty, Drawable error, Drawable downErrPh, Drawable querErrPh) {
        setPlaceholders(loading, empty, error);
        setPlaceholder(PLACEHOLDER_DOWNLOAD_ERROR, downErrPh);
        return setPlaceholder(PLACEHOLDER_QUERY_ERROR, querErrPh);
    }

    public BaseImageView setPlaceholderAnimation(int pivot, int phAnim) {
        // Inflated each time the pivot is shown; clears any Animation object set earlier.
        placeholderAnimIds[pivot] = phAnim;
        placeholderAnims[pivot] = null;
        return this;
    }

    public BaseImageView setPlaceholderAnimation(int pivot, Animation phAnim) {
        // The same Animation object is reused every time this pivot is shown.
        placeholderAnims[pivot] = phAnim;
        placeholderAnimIds[pivot] = 0;
        return this;
    }

    public BaseImageView setPlaceholderBackgroundColor(int color) {
        // Applies to the next placeholder shown.
        placeholderBackgroundColor = color;
        return this;
    }

    public BaseImageView setPlaceholderScaleType(ImageView.ScaleType st) {
        // Used only for placeholders; images keep the view's own scale type.
        placeholderScaleType = st;
        return this;
    }
}
