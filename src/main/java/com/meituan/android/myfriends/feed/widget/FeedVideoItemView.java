/*
 * Stacks a muted video player, a cover image and a prepare overlay (duration, buffering indicator,
 * controller) in one frame, and swaps their visibility as playback state changes. setPlayerMode
 * decides whether the player is armed: only mode 2 with autoPlay gives it a data source and both
 * callbacks. The window callback tracks visibility and, with autoPlay, registers or unregisters
 * this view with the IFeedVideoManager; the play-state callback records the state, forwards it to
 * the manager and updates the overlay. setAutoPlay and setVideoData should come before
 * setPlayerMode, which reads autoPlay and videoUrl when it is called.
 */
package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.meituan.android.mtplayer.video.MTVideoPlayerView;
import com.meituan.android.mtplayer.video.VideoPlayerParam;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.common.callback.IFeedVideoManager;

class FeedVideoItemView extends FrameLayout implements IFeedVideoManager.VideoListener {

    private MTVideoPlayerView playerView;
    private View prepareView;
    private DPNetworkImageView coverView;
    private String videoUrl;
    private IFeedVideoManager videoManager;
    private boolean autoPlay;
    /**
     * Updated only by windowStateCallback; setVideoManager reads it to register at once.
     */
    private boolean windowVisible;

    private int position;
    /**
     * Last state reported by the player; starts at 0.
     */
    private int playState = 0;

    /**
     * The cover image is supplied by the caller and becomes one of this frame's children.
     */
    FeedVideoItemView(@NonNull Context context, @NonNull DPNetworkImageView coverImage) {
        super(context);
        this.coverView = coverImage;
        initViews();
    }

    private void initViews() {
        // Muted, texture-backed and hidden until setPlayerMode arms it.
        playerView = new MTVideoPlayerView(getContext());
        playerView.setVisibility(GONE);
        playerView.setDisplayView(MTVideoPlayerView.DisplayType.TYPE_TEXTURE);
        playerView.setDisplayMode(1);
        playerView.setVolume(0.0F, 0.0F);
        // Inflated against this frame but added explicitly below.
        prepareView = LayoutInflater.from(getContext()).inflate(R.layout.myfriends_feed_video_item_prepare_view, this, false);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Add order sets the stacking: player at the bottom, cover above it, overlay on top, so
        // the cover hides the player until state 3 hides the cover.
        addView(playerView, fp);
        addView(coverView, fp);
        addView(prepareView, fp);
    }

    private com.meituan.android.mtplayer.video.callback.PlayStateCallback playStateCallback =
            new com.meituan.android.mtplayer.video.callback.PlayStateCallback() {
                @Override
                public void onPlayStateChanged(int playState) {
                    FeedVideoItemView.this.playState = playState;
                    if (FeedVideoItemView.this.videoManager != null) {
                        // The manager receives every state change paired with this view.
                        FeedVideoItemView.this.videoManager.addListenerForEvent(FeedVideoItemView.this, playState);
                    }
                    FeedVideoItemView.this.updateBufferingState(playState);
                }

                @Override
                public void onPlayProgressChanged(int state, int internalState, int nextState) {

                }
            };

    private com.meituan.android.mtplayer.video.callback.WindowStateCallback windowStateCallback =
            new com.meituan.android.mtplayer.video.callback.WindowStateCallback() {
                @Override
                public void onWindowVisible() {
                    windowVisible = true;
                    // Registration follows window visibility only when autoPlay is on.
                    if (videoManager != null && autoPlay) {
                        videoManager.addListener(FeedVideoItemView.this);
                    }
                }

                @Override
                public void onWindowInvisible() {
                    windowVisible = false;
                    if (videoManager != null && autoPlay) {
                        videoManager.removeListener(FeedVideoItemView.this);
                    }
                }
            };

    private void updateBufferingState(int state) {
        // State 3 hides the cover and both overlay parts; 1 and 2 show the cover with the
        // buffering indicator; 5 only shows buffering; any other state resets to the cover with
        // the controller.
        switch (state) {
            default:
                coverView.setVisibility(VISIBLE);
                prepareView.findViewById(R.id.video_buffering).setVisibility(GONE);
                prepareView.findViewById(R.id.video_controller).setVisibility(VISIBLE);
                break;
            case 5:
                prepareView.findViewById(R.id.video_buffering).setVisibility(VISIBLE);
                break;
            case 3:
                coverView.setVisibility(GONE);
                prepareView.findViewById(R.id.video_buffering).setVisibility(GONE);
                prepareView.findViewById(R.id.video_controller).setVisibility(GONE);
                break;
            case 1:
            case 2:
                coverView.setVisibility(VISIBLE);
                prepareView.findViewById(R.id.video_buffering).setVisibility(VISIBLE);
                prepareView.findViewById(R.id.video_controller).setVisibility(GONE);
                break;
        }
    }

    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    void setVideoData(String url, String duration) {
        videoUrl = url;
        ((TextView) prepareView.findViewById(R.id.video_duration)).setText(duration);
    }

    /**
     * The cover loads as a square of the given size, and the tag is set on the cover view.
     */
    void setCover(int tag, int size, String cover) {
        coverView.setTag(tag);
        coverView.withImageSize(size, size);
        coverView.loadImage(cover);
    }

    void setPlayerMode(int mode) {
        coverView.setVisibility(VISIBLE);
        // Only mode 2 shows the overlay; the player is armed only when autoPlay is also set.
        if (mode == 2) {
            prepareView.setVisibility(VISIBLE);

            if (autoPlay) {
                playerView.setVisibility(VISIBLE);
                // Uses videoUrl as it stands now, so setVideoData must come first.
                playerView.setDataSource(new VideoPlayerParam(videoUrl));
                playerView.setPlayStateCallback(playStateCallback);
                playerView.setWindowStateCallback(windowStateCallback);
            } else {
                playerView.setVisibility(GONE);
                // Clearing the source and callbacks detaches a player that was armed earlier.
                playerView.setDataSource(null);
                playerView.setPlayStateCallback(null);
                playerView.setWindowStateCallback(null);
            }

        } else {
            prepareView.setVisibility(GONE);
            playerView.setVisibility(GONE);
            playerView.setDataSource(null);
            playerView.setPlayStateCallback(null);
            playerView.setWindowStateCallback(null);
        }
    }

    void setVideoManager(IFeedVideoManager feedVideoManager) {
        videoManager = feedVideoManager;

        // Registers immediately if the window is already visible, since onWindowVisible may have
        // fired before a manager was set.
        if (windowVisible && autoPlay) {
            videoManager.addListener(this);
        }
    }

    DPNetworkImageView getCoverView() {
        return coverView;
    }

    void setPosition(int position) {
        this.position = position;
    }
}
