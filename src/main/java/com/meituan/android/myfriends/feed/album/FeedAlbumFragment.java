/*
 * Shows one image of the album pager and lets the user drag it away, zoom it, or long-press to
 * save it. setupPhotoView loads the image URL through Picasso into the PhotoView. If that load
 * finishes within 40 ms on the first entry, setPlaceholder runs an enter animation: loadingView
 * grows the drawable out of the source rect given by the callback while the black background fades
 * in. Dragging is switched off while an image is loading or animating, and switched back on when
 * it finishes or fails. State shared with the base fragment includes ready, firstTransition,
 * callback, dragView, errorView, loadingView, picasso and imageUrl.
 */
package com.meituan.android.myfriends.feed.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.base.util.StatisticsUtils;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.feed.widget.FeedDragView;
import com.meituan.android.myfriends.feed.widget.FeedLoadingView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoDrawableImageViewTarget;

import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

/**
 * Fragment load single image
 */
public class FeedAlbumFragment extends FeedAlbumBaseFragment implements View.OnClickListener {
    private PhotoView photoView2;
    private View progressView;
    private View rootView3;
    /**
     * Holds the last visibility hint, so the zoom reset in setUserVisibleHint runs only when the
     * page goes from shown to hidden, not on every hidden hint.
     */
    private boolean visibleToUser = false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView3 = inflater.inflate(R.layout.myfriends_feed_fragment_album, container, false);
        photoView2 = (PhotoView) rootView3.findViewById(R.id.imageView);
        progressView = rootView3.findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);
        loadingView = (FeedLoadingView) rootView3.findViewById(R.id.loading_view);
        return rootView3;
    }

    /**
     * A velocity of 0 is ignored here: nothing is logged and the base dismiss is not called. Any
     * other velocity logs a click event with type "1" and then hands off to the base dismiss.
     */
    @Override
    protected void dismiss(int velocity) {
        if (velocity != 0) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("type", "1");
            StatisticsUtils.clickEvent("b_2exjpolb", values).withCid(this, "c_ob2euifq").send();

            super.dismiss(velocity);
        }
    }

    /**
     * Starts the enter animation at most once, because it sets ready. A null placeholder falls
     * back to the callback's drawable. Nothing happens when there is no callback, when the source
     * rect is null, or when the animation was already started.
     */
    @Override
    protected void setPlaceholder(Drawable placeholder) {
        if (callback != null) {
            if (placeholder != null) {
                if (placeholder.getConstantState() != null) {
                    // newDrawable from the constant state gives a separate Drawable instance, so
                    // the bounds and alpha that loadingView sets do not change the drawable still
                    // shown by the source view.
                    placeholder = placeholder.getConstantState().newDrawable();
                }
            } else {
                //fall back to the callback's placeholder
                placeholder = callback.getPlaceholderDrawable();
            }

            // The animation needs all of these: this is the first transition, a drawable exists to
            // animate, and it has not been started yet.
            if (firstTransition && placeholder != null && !ready) {
                Rect sourceRect = callback.getSourceRect();
                if (sourceRect != null) {
                    // Setting ready before the animation plays means a later setupPhotoView or a
                    // second setPlaceholder takes the path that does not animate.
                    ready = true;
                    dragView.setVisibility(View.INVISIBLE);
                    dragView.setEnableDrag(false);
                    photoView2.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);

                    // The background starts fully transparent, and onFadeChanged raises its alpha
                    // as the animation goes on, so the page behind shows through at first.
                    ColorDrawable background = new ColorDrawable(Color.BLACK);
                    background.setAlpha(0);
                    rootView3.setBackground(background);

                    loadingView.setImageDrawable(placeholder);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setSrcRect(sourceRect);
                    final Drawable finalPlaceholder = placeholder;
                    loadingView.setOnProgressListener(new FeedLoadingView.OnProgressListener() {
                        @Override
                        public void onFadeChanged(int progress) {
                            // The progress value is passed straight to Drawable.setAlpha, which
                            // takes 0 to 255, so it controls how dark the black background is.
                            rootView3.getBackground().setAlpha(progress);
                        }

                        @Override
                        public void onFrameUpdated() {
                            loadingView.setVisibility(View.GONE);
                            // The placeholder is copied into the PhotoView only if nothing has
                            // loaded into it yet, so a full image that arrived during the
                            // animation is not replaced.
                            if (finalPlaceholder != null && photoView2.getDrawable() == null) {
                                photoView2.setImageDrawable(finalPlaceholder);
                            }
                            dragView.setVisibility(View.VISIBLE);
                            dragView.setEnableDrag(true);
                            photoView2.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts the first image load, then adds a long-press handler that asks whether to save the
     * photo. Confirming calls saveImage only when the host is a FeedAlbumActivity.
     */
    @Override
    protected void initContent(View rootView, Bundle savedInstanceState) {
        setupPhotoView();
        dragView.setOnLongTimeClickListener(new FeedDragView.OnLongTimeClickListener() {
            @Override
            public void onLongPress() {
                // The check on getContext skips the dialog when the fragment is no longer
                // attached, for example when a long press arrives after it was detached.
                if (getContext() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.myfriends_feed_album_save_photo));
                    builder.setPositiveButton(getString(R.string.myfriends_feed_ugc_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null && getActivity() instanceof FeedAlbumActivity) {
                                ((FeedAlbumActivity) getActivity()).saveImage();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.myfriends_feed_ugc_dialog_cancel), null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs on every way the dialog can close (confirm, cancel or back), so
                            // the drag view can always move again afterwards.
                            dragView.setEnableMove(true);
                        }
                    });
                    builder.show();
                }
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            if (visibleToUser) {
                visibleToUser = false;
                if (photoView2 != null) {
                    // Sets the zoom back to 1 so the page is unzoomed the next time it is shown.
                    // The null check covers hints that arrive before the view exists.
                    photoView2.setScale(1);
                }
            }
        } else {
            visibleToUser = true;
        }
    }

    @Override
    protected void retry() {
        setupPhotoView();
    }

    /**
     * Has two paths. When ready is already set, it shows the callback's placeholder while loading
     * and on failure. When it is not set, it shows a spinner and may start the enter animation.
     * Both paths keep dragging off until the load finishes. With an empty imageUrl no load starts,
     * so the drag view stays hidden.
     */
    private void setupPhotoView() {
        if (ready) {
            dragView.setVisibility(View.INVISIBLE);
            dragView.setEnableDrag(false);
            PicassoDrawableImageViewTarget target = new PicassoDrawableImageViewTarget(photoView2) {
                @Override
                public void onDrawableLoaded(Drawable drawable, Picasso.LoadedFrom loadedFrom) {
                    photoView2.setImageDrawable(drawable);
                    dragView.setEnableDrag(true);
                    dragView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDrawableFailed(Exception e, Drawable errorDrawable) {
                    // With a callback, a failed load keeps the placeholder in view and shows no
                    // error. Only when there is no callback does the error view appear.
                    if (callback != null) {
                        photoView2.setImageDrawable(callback.getPlaceholderDrawable());
                    } else {
                        progressView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        dragView.setVisibility(View.GONE);
                        dragView.setEnableDrag(true);
                    }
                }

                @Override
                public void onDrawablePrepareLoad(Drawable drawable) {

                    if (callback != null) {
                        photoView2.setImageDrawable(callback.getPlaceholderDrawable());
                    }
                }
            };
            // Keeping the target in the drag view's tag holds a reference to it while the Picasso
            // load is still pending.
            dragView.setTag(target);
            if (!TextUtils.isEmpty(imageUrl)) {
                picasso.load(FeedAlbumUtils.toAlbumUrl(imageUrl))
                        .into(target);
            }
        } else {
            // The start time is taken before the load begins, so the load callback can tell a
            // near-instant result, such as a cache hit, from a real wait.
            final long startTime = System.currentTimeMillis();

            dragView.setVisibility(View.INVISIBLE);
            dragView.setEnableDrag(false);

            progressView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            rootView3.setBackgroundColor(Color.BLACK);

            PicassoDrawableImageViewTarget target = new PicassoDrawableImageViewTarget(photoView2) {
                @Override
                public void onDrawableLoaded(Drawable drawable, Picasso.LoadedFrom loadedFrom) {
                    progressView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    photoView2.setImageDrawable(drawable);
                    dragView.setEnableDrag(true);
                    dragView.setVisibility(View.VISIBLE);

                    // A load that finished in under 40 ms (for example, one that took 12 ms) goes
                    // to setPlaceholder and plays the enter animation from the source rect. A
                    // slower load, for example 300 ms, just shows the image on black.
                    if (System.currentTimeMillis() - startTime < 40) {
                        setPlaceholder(drawable);
                    } else {
                        photoView2.setVisibility(View.VISIBLE);
                        rootView3.setBackgroundColor(Color.BLACK);
                    }
                }

                @Override
                public void onDrawableFailed(Exception e, Drawable errorDrawable) {
                    progressView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    dragView.setVisibility(View.GONE);
                    // Dragging is turned back on even though the drag view is hidden, so the
                    // failed state does not leave dragging disabled.
                    dragView.setEnableDrag(true);
                }
            };
            dragView.setTag(target);

            if (!TextUtils.isEmpty(imageUrl)) {
                picasso.load(FeedAlbumUtils.toAlbumUrl(imageUrl))
                        .into(target);
            }
        }
    }
}
