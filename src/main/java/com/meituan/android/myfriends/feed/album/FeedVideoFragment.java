/*
 * Shows one video page of the album. Whether it plays by itself, shows a preview with a play
 * button, or shows an error depends on whether the video is cached and on the network type. The
 * thumbnail is loaded through Picasso into the base fragment's photoView. As in the image page, a
 * load under 40 ms starts an enter animation from the callback's source rect. Player state and
 * progress callbacks, loads and lifecycle events all change the views through setViewVisibility,
 * where the ready, transitioning and progressBarHidden flags override the requested values. The
 * player is paused when the page is hidden or paused and released on destroy.
 */
package com.meituan.android.myfriends.feed.album;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meituan.android.mtplayer.video.MTVideoPlayerView;
import com.meituan.android.mtplayer.video.VideoPlayerParam;
import com.meituan.android.mtplayer.video.callback.PlayStateCallback;
import com.meituan.android.mtplayer.video.utils.NetworkUtils;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.feed.widget.FeedLoadingView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Fragment playing a single video
 */
public class FeedVideoFragment extends FeedAlbumBaseFragment {
    private MTVideoPlayerView videoPlayerView;
    private ImageView playButton;
    private ProgressBar progressBar;
    private ProgressBar loadingBar;
    private View videoContainer;
    private VideoPlayerParam playerParam;
    /**
     * While true, setViewVisibility keeps photoView hidden so the animated copy in loadingView is
     * the only image drawn.
     */
    boolean transitioning;
    /**
     * Set while a drag animation runs, which makes setViewVisibility keep the progress bar hidden
     * whatever is asked for.
     */
    private boolean progressBarHidden;
    /**
     * Makes the tap handler on the player run only once.
     */
    private boolean controlsShown;

    private PlayStateCallback playStateCallback = new PlayStateCallback() {
        @Override
        public void onPlayStateChanged(int state) {
            updateForState(state);
        }

        @Override
        public void onPlayProgressChanged(int position, int duration, int bufferPosition) {
            // The maximum is reset on every tick, so the bar follows the duration the player
            // reports even if it arrives after playback starts.
            progressBar.setMax(duration);
            progressBar.setProgress(position);
            progressBar.postInvalidate();
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoContainer = inflater.inflate(R.layout.myfriends_feed_album_video_player, container, false);
        videoContainer.setBackgroundColor(Color.BLACK);
        videoPlayerView = (MTVideoPlayerView) videoContainer.findViewById(R.id.video_player_view);
        progressBar = (ProgressBar) videoContainer.findViewById(R.id.video_progress_bar);
        loadingBar = (ProgressBar) videoContainer.findViewById(R.id.video_progress_loading);
        loadingView = (FeedLoadingView) videoContainer.findViewById(R.id.loading_view);
        playButton = (ImageView) videoContainer.findViewById(R.id.video_play_btn);
        playButton.setOnClickListener(FeedVideoClickListener.create(this));

        videoPlayerView.setDisplayView(MTVideoPlayerView.DisplayType.TYPE_TEXTURE);
        videoPlayerView.setLooping(true);
        // The player's data source is built from imageUrl, and the preview uses thumbUrl.
        playerParam = new VideoPlayerParam(imageUrl);

        playerParam.setBusinessTag(getActivity(),
                "videorecord");
        videoPlayerView.setDataSource(playerParam);
        videoPlayerView.setPlayStateCallback(playStateCallback);

        videoPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first tap only, the drag view moves toward the source rect. If the
                // callback has no rect, the drag is restored instead. The photo preview is then
                // hidden.
                if (callback != null && !controlsShown) {
                    Rect fallbackRect = callback.getSourceRect();
                    if (fallbackRect != null) {
                        dragView.startMoveToRect(fallbackRect);
                    } else {
                        dragView.restoreDrag();
                    }

                    controlsShown = true;
                    photoView.setVisibility(View.GONE);
                }
            }
        });
        return videoContainer;
    }

    /**
     * Runs the enter animation once, marking ready and transitioning at the start. A null bitmap
     * falls back to the callback's placeholder. When the animation reports its final frame, it
     * clears transitioning, shows the player and preview again and calls setupPhotoView, so
     * playback or preview starts only after the animation.
     */
    protected void playEnterTransition(Bitmap bitmap) {
        if (callback != null) {
            Drawable placeholder;
            if (bitmap != null) {
                placeholder = new BitmapDrawable(null, bitmap);
            } else {
                placeholder = callback.getPlaceholderDrawable();
            }

            if (firstTransition && placeholder != null && !ready) {
                ready = true;
                transitioning = true;
                Rect sourceRect = callback.getSourceRect();
                photoView.setVisibility(View.GONE);
                videoPlayerView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);

                ColorDrawable background = new ColorDrawable(Color.BLACK);
                background.setAlpha(0);
                // The background starts transparent, and onFadeChanged sets its alpha, from 0 to
                // 255, as the animation goes on.
                videoContainer.setBackground(background);

                loadingView.setImageDrawable(placeholder);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setSrcRect(sourceRect);
                final Drawable finalPlaceholder = placeholder;
                loadingView.setOnProgressListener(new FeedLoadingView.OnProgressListener() {
                    @Override
                    public void onFadeChanged(int progress) {
                        videoContainer.getBackground().setAlpha(progress);
                    }

                    @Override
                    public void onFrameUpdated() {
                        transitioning = false;
                        loadingView.setVisibility(View.GONE);
                        // The placeholder is used only if the preview load has not already put a
                        // bitmap into photoView.
                        if (finalPlaceholder != null && photoView.getDrawable() == null) {
                            photoView.setImageDrawable(finalPlaceholder);
                        }

                        photoView.setVisibility(View.VISIBLE);
                        videoPlayerView.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.VISIBLE);
                        setupPhotoView();
                    }
                });
            }
        }
    }

    @Override
    protected void initContent(View rootView, Bundle savedInstanceState) {
    }

    /**
     * A cached video starts at once. On Wi-Fi it loads the preview, applies the views for state 1
     * and starts playing. On mobile data it only loads the preview, so the user must press play.
     * With no network it shows the error view. Once ready is set, setViewVisibility hides the
     * error view anyway and only the photo view stays.
     */
    private void setupPhotoView() {
        if(playerParam.isCached()) {
            startPlayer();
        } else if(videoUtils.getNetworkType() == NetworkUtils.NetworkType.WIFI) {
            loadPreviewImage();
            updateForState(1);
            startPlayer();
        } else if(videoUtils.getNetworkType() == NetworkUtils.NetworkType.MOBILE) {
            loadPreviewImage();
        } else { // no network
            if(ready) {
                setViewVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
            } else {
                setViewVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
            }
        }
    }

    @Override
    protected void setPlaceholder(Drawable placeholder) {
    }

    @Override
    protected void onAnimationStart() {
        progressBarHidden = true;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void dismiss(int velocity) {
        progressBarHidden = false;
        if (velocity == 0) {
            if (videoPlayerView.isPlaying()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            super.dismiss(velocity);
        }
    }

    @Override
    protected int getFallbackWidth() {
        return videoPlayerView != null ? videoPlayerView.getWidth() : 0;
    }

    @Override
    protected int getFallbackHeight() {
        return videoPlayerView != null ? videoPlayerView.getHeight() : 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible runs setupPhotoView again, which may start playback. Becoming hidden
        // pauses it. Both are skipped before the player view exists.
        super.setUserVisibleHint(isVisibleToUser);
        if (videoPlayerView != null) {
            if (isVisibleToUser) {
                setupPhotoView();
            } else {
                videoPlayerView.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks both isVisible and the user hint, so an off-screen page kept by the pager does
        // not start playing on resume.
        if(isVisible() && getUserVisibleHint()) {
            setupPhotoView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(videoPlayerView != null) {
            videoPlayerView.pause();
        }

    }

    @Override
    public void onDestroy() {
        if(videoPlayerView != null) {
            // The player is released before super.onDestroy.
            videoPlayerView.release();
        }

        super.onDestroy();
    }

    final void startPlayer() {
        if(videoPlayerView != null) {
            videoPlayerView.start();
        }
    }

    private void loadPreviewImage() {
        // When ready, the requested loading bar is ignored and the photo and play button are
        // shown. When not ready, the loading bar shows until the thumbnail arrives. In both paths
        // the Picasso Target is stored in a view tag, because Picasso keeps Target references
        // weakly and a local-only target could be collected before it is called.
        if(ready) {
            setViewVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    photoView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            dragView.setTag(target);
            if (!TextUtils.isEmpty(thumbUrl)) {
                picasso.load(FeedAlbumUtils.toAlbumUrl(thumbUrl))
                        .into(target);
            }
        } else {

            setViewVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);

            final long startTime = System.currentTimeMillis();

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    photoView.setImageBitmap(bitmap);
                    // Under 40 ms (a near-instant load) starts the enter animation with the loaded
                    // bitmap. Otherwise the page shows at once: on mobile data the photo and play
                    // button, on other networks the loading bar and photo, since playback is
                    // starting.
                    if (System.currentTimeMillis() - startTime < 40) {
                        playEnterTransition(bitmap);
                    } else {
                        videoContainer.setBackgroundColor(Color.BLACK);
                        if(videoUtils.getNetworkType() == NetworkUtils.NetworkType.MOBILE) {
                            setViewVisibility(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
                        } else {
                            setViewVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                        }
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // If the thumbnail fails, only the error view is shown, unless ready is set,
                    // in which case setViewVisibility hides it.
                    setViewVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // The preview is hidden until the bitmap arrives, so no stale drawable is
                    // shown on the black background.
                    videoContainer.setBackgroundColor(Color.BLACK);
                    photoView.setVisibility(View.GONE);
                }
            };

            photoView.setTag(target);
            if (!TextUtils.isEmpty(thumbUrl)) {
                picasso.load(FeedAlbumUtils.toAlbumUrl(thumbUrl))
                        .into(target);
            }
        }
    }

    /**
     * Maps player state codes to views. -1 shows only the error view. 0, 1 and 5 show the loading
     * bar and photo. 3 shows only the progress bar. Any other code leaves the views as they are.
     */
    final void updateForState(int state) {
        switch (state) {
            case -1:
                setViewVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case 0:
                setViewVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                break;
            case 1:
            case 5:
                setViewVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                break;
            case 3:
                setViewVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void retry() {
        setupPhotoView();
    }

    /**
     * The arguments are, in order: loading bar, progress bar, photo view, play button and error
     * view. ready forces the loading bar and error view to GONE, progressBarHidden forces the
     * progress bar to GONE, and transitioning forces the photo view to GONE. The play button
     * always takes the value passed.
     */
    private final void setViewVisibility(int loadingBarVisibility, int progressBarVisibility, int photoViewVisibility, int playButtonVisibility, int errorViewVisibility) {
        if(ready) {
            loadingBar.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(loadingBarVisibility);
            errorView.setVisibility(errorViewVisibility);
        }

        if(progressBarHidden) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(progressBarVisibility);
        }

        if(transitioning) {
            photoView.setVisibility(View.GONE);
        } else {
            photoView.setVisibility(photoViewVisibility);
        }

        playButton.setVisibility(playButtonVisibility);
    }
}
