/*
 * Abstract base for one album page. It takes the host activity as FeedAlbumCallback when attached,
 * reads the image and thumbnail URLs from its arguments, and places a PhotoView inside a
 * FeedDragView that handles tap, double-tap and drag-to-close. Subclasses supply a layout
 * containing the error, imageView and dragView ids, plus placeholder handling, content loading and
 * retry. The order is fixed: onCreateView finds the views, takes the first-transition flag and
 * sets a null placeholder, then onViewCreated wires the gestures before initContent runs. Drag
 * alpha goes to the host header, and a finished drag closes the whole activity.
 */
package com.meituan.android.myfriends.feed.album;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.mtplayer.video.utils.VideoUtils;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.feed.widget.FeedDragView;
import com.meituan.android.myfriends.feed.widget.FeedLoadingView;
import com.meituan.android.singleton.PicassoProvider;
import com.sankuai.android.spawn.base.BaseFragment;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.IPhotoView;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class FeedAlbumBaseFragment extends BaseFragment implements View.OnClickListener {

    public interface FeedAlbumCallback {
        void setBackgroundAlpha(int alpha);

        Rect getSourceRect();

        boolean consumeFirstTransition();

        Drawable getPlaceholderDrawable();
    }

    protected View rootView;
    protected View errorView;
    protected FeedLoadingView loadingView;
    protected FeedDragView dragView;
    protected PhotoView photoView;
    protected Picasso picasso;
    protected VideoUtils videoUtils;

    protected FeedAlbumCallback callback;
    protected String imageUrl;
    protected String thumbUrl;
    protected boolean firstTransition;
    protected boolean ready;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback stays null when the host does not implement the interface, and each use of
        // it checks for null.
        if (context instanceof FeedAlbumCallback) {
            callback = (FeedAlbumCallback) context;
        }
        videoUtils = VideoUtils.getInstance(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        picasso = PicassoProvider.getPicasso();
        imageUrl = getArguments().getString("feed_img_url");
        thumbUrl = getArguments().getString("feed_thumb_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        errorView = rootView.findViewById(R.id.error);
        photoView = (PhotoView) rootView.findViewById(R.id.imageView);
        dragView = (FeedDragView) rootView.findViewById(R.id.dragView);
        errorView.setOnClickListener(this);
        dragView.setOnClickListener(this);

        if (callback != null) {
            // Only the first fragment that asks gets true; later pages get false.
            firstTransition = callback.consumeFirstTransition();
        }
        // Always passes null here, and the subclass decides how a page with no placeholder looks.
        setPlaceholder(null);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPhotoView();
        initContent(view, savedInstanceState);
    }

    private void setupPhotoView() {
        photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap animates back to the thumbnail rectangle when the host gives one,
                // and otherwise calls restoreDrag.
                if (callback != null) {
                    Rect rect = callback.getSourceRect();
                    if (rect != null) {
                        dragView.startMoveToRect(rect);
                    } else {
                        dragView.restoreDrag();
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                IPhotoView iPhotoViewImplementation = photoView.getIPhotoViewImplementation();
                PhotoViewAttacher zoomImpl = null;
                if (iPhotoViewImplementation instanceof PhotoViewAttacher) {
                    zoomImpl = (PhotoViewAttacher) iPhotoViewImplementation;
                }
                try {
                    // Toggles zoom about the tap point: below 2x it goes to 2x, and at 2x or more
                    // it returns to 1x. An ArrayIndexOutOfBoundsException from the zoom call is
                    // ignored, and the tap still counts as handled.
                    float scale = zoomImpl.getScale();
                    float x = e.getX();
                    float y = e.getY();
                    if (scale < 2.0f) {
                        zoomImpl.setScale(2.0f, x, y, true);
                    } else {
                        zoomImpl.setScale(1.0f, x, y, true);
                    }
                } catch (ArrayIndexOutOfBoundsException ignored) {
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        dragView.setPhotoExitListener(new FeedDragView.PhotoExitListener() {
            @Override
            public Rect getSourceRect() {
                return callback != null ? callback.getSourceRect() : null;
            }

            @Override
            public int getSourceWidth() {
                // The exit animation uses the loaded drawable's intrinsic size, or
                // getFallbackWidth and getFallbackHeight when nothing is loaded.
                return photoView != null && photoView.getDrawable() != null
                        ? photoView.getDrawable().getIntrinsicWidth() : getFallbackWidth();
            }

            @Override
            public int getSourceHeight() {
                return photoView != null && photoView.getDrawable() != null
                        ? photoView.getDrawable().getIntrinsicHeight() : getFallbackHeight();
            }
        });

        dragView.setAlphaChangeListener(FeedAlbumDragListener.create(this));
        dragView.setOnAnimationStartListener(new FeedDragView.OnAnimationStartListener() {
            @Override
            public void onDragStarted() {
                FeedAlbumBaseFragment.this.onAnimationStart();
            }

            @Override
            public void onDragEnded(int alpha) {
                dismiss(alpha);
            }
        });
    }

    void onAlphaChanged(int alpha, boolean isOpaque) {
        // The page background follows the drag alpha, while the host header is fully shown or
        // hidden depending on isOpaque.
        rootView.getBackground().setAlpha(alpha);
        if (callback != null) {
            callback.setBackgroundAlpha(isOpaque ? 255 : 0);
        }
    }

    protected void onAnimationStart() {

    }

    /**
     * Finishes the host activity, and overridePendingTransition(0, 0) turns off the window
     * animation.
     */
    protected void dismiss(int alpha) {
        if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns 0 unless a subclass overrides it for content that has no drawable.
     */
    protected int getFallbackWidth() {
        return 0;
    }

    protected int getFallbackHeight() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Tapping the error view retries loading. Other clicks, including those on the drag view,
        // do nothing here.
        if (v.getId() == R.id.error) {
            retry();
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void setPlaceholder(Drawable drawable);

    protected abstract void initContent(View rootView, Bundle savedInstanceState);

    protected abstract void retry();
}
