package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.android.mtplayer.video.callback.PlayStateCallback;
import com.meituan.android.mtplayer.video.callback.WindowStateCallback;
import com.meituan.android.mtplayer.video.proxy.ProxyHandler;
import com.meituan.android.mtplayer.video.proxy.ProxyManager;

/**
 * A video view on the platform MediaPlayer. start() prepares the data source and plays it once
 * prepared; the play state goes to the PlayStateCallback, and every half second while playing
 * the position. A web video of a source with a business tag is read through the local video
 * proxy, which keeps it in the business's cache. Display mode 0 fits the whole video in the view,
 * 1 fills the view and crops.
 */
public class MTVideoPlayerView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING = 5;
    public static final int STATE_COMPLETED = 7;

    private static final String TAG = "MTVideoPlayerView";

    public enum DisplayType {
        TYPE_TEXTURE,
        TYPE_SURFACE,
    }

    private View displayView;
    private Surface surface;
    private MediaPlayer player;
    private VideoPlayerParam param;
    private String proxiedUrl;
    private PlayStateCallback playStateCallback;
    private WindowStateCallback windowStateCallback;
    private int state = STATE_IDLE;
    private int displayMode;
    private boolean looping;
    private boolean playWhenPrepared;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int bufferPercent;
    private int videoWidth;
    private int videoHeight;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && state == STATE_PLAYING) {
                int duration = player.getDuration();
                if (playStateCallback != null) {
                    playStateCallback.onPlayProgressChanged(player.getCurrentPosition(), duration,
                            duration * bufferPercent / 100);
                }
                postDelayed(this, 500);
            }
        }
    };

    public MTVideoPlayerView(Context context) {
        super(context);
    }

    public MTVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayView(DisplayType type) {
        if (displayView != null) {
            removeView(displayView);
        }
        if (type == DisplayType.TYPE_SURFACE) {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    setSurface(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    setSurface(null);
                }
            });
            displayView = surfaceView;
        } else {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    setSurface(new Surface(texture));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    setSurface(null);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            displayView = textureView;
        }
        addView(displayView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void setSurface(Surface newSurface) {
        surface = newSurface;
        if (player != null) {
            player.setSurface(newSurface);
        }
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        requestLayout();
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * A new source (or null) stops and releases what was playing.
     */
    public void setDataSource(VideoPlayerParam param) {
        if (player != null) {
            release();
        }
        this.param = param;
    }

    public void setPlayStateCallback(PlayStateCallback callback) {
        this.playStateCallback = callback;
    }

    public void setWindowStateCallback(WindowStateCallback callback) {
        this.windowStateCallback = callback;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public void start() {
        if (param == null || param.getUrl() == null) {
            return;
        }
        playWhenPrepared = true;
        if (player == null) {
            prepare();
        } else if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    private void prepare() {
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            if (playWhenPrepared) {
                mp.start();
                setState(STATE_PLAYING);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferPercent = percent);
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(mp.isPlaying() ? STATE_PLAYING : STATE_PAUSED);
            }
            return false;
        });
        player.setOnCompletionListener(mp -> setState(STATE_COMPLETED));
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, param.getBusinessTag() + ": error " + what + "/" + extra + " playing " + param.getUrl());
            setState(STATE_ERROR);
            return true;
        });
        try {
            String url = param.getUrl();
            if (param.getProxyConfig() != null && url.startsWith("http")) {
                ProxyHandler proxy = ProxyManager.getInstance().createProxy(url, param.getProxyConfig(), url);
                if (proxy != null) {
                    proxiedUrl = url;
                    url = proxy.getProxyUrl(url);
                }
            }
            player.setDataSource(getContext(), Uri.parse(url));
            player.setLooping(looping);
            player.setVolume(leftVolume, rightVolume);
            if (surface != null) {
                player.setSurface(surface);
            }
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, param.getBusinessTag() + ": can't play " + param.getUrl(), e);
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (player != null && (state == STATE_PLAYING || state == STATE_BUFFERING)) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void release() {
        playWhenPrepared = false;
        removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        if (proxiedUrl != null) {
            ProxyManager.getInstance().cancelProxy(proxiedUrl);
            proxiedUrl = null;
        }
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == STATE_PLAYING) {
            removeCallbacks(progressTask);
            post(progressTask);
        }
        if (playStateCallback != null) {
            playStateCallback.onPlayStateChanged(newState);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (windowStateCallback != null) {
            if (visibility == VISIBLE) {
                windowStateCallback.onWindowVisible();
            } else {
                windowStateCallback.onWindowInvisible();
            }
        }
    }

    /**
     * Sizes the display view to the video's aspect: inside the view (mode 0) or covering it
     * (mode 1), centred.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (displayView != null && videoWidth > 0 && videoHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float scaleX = (float) width / videoWidth;
            float scaleY = (float) height / videoHeight;
            float scale = displayMode == 1 ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            LayoutParams params = (LayoutParams) displayView.getLayoutParams();
            params.width = Math.round(videoWidth * scale);
            params.height = Math.round(videoHeight * scale);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
