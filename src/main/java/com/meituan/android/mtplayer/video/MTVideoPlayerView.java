package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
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
import com.meituan.android.mtplayer.video.utils.VideoLog;

import java.io.IOException;

/**
 * A video player on the system MediaPlayer, drawn on a TextureView or SurfaceView child. A video
 * with a business tag is played through the local caching proxy. start() before the video is
 * ready plays it as soon as it is; the callback hears every state change and, while playing, the
 * progress twice a second.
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

    /** 0: the whole video fits in the view; 1: the video fills the view, cropped. */
    public static final int DISPLAY_MODE_FIT = 0;
    public static final int DISPLAY_MODE_CROP = 1;

    public enum DisplayType {
        TYPE_TEXTURE, TYPE_SURFACE
    }

    private View display;
    private Surface surface;
    private MediaPlayer player;
    private ProxyHandler proxy;
    private VideoPlayerParam param;
    private PlayStateCallback playStateCallback;
    private WindowStateCallback windowStateCallback;
    private int state = STATE_IDLE;
    private boolean startWanted;
    private boolean looping;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int displayMode = DISPLAY_MODE_FIT;
    private int videoWidth;
    private int videoHeight;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && state == STATE_PLAYING) {
                if (playStateCallback != null) {
                    playStateCallback.onPlayProgressChanged(player.getCurrentPosition(), player.getDuration(), player.getCurrentPosition());
                }
                postDelayed(this, 500);
            }
        }
    };

    public MTVideoPlayerView(Context context) {
        this(context, null);
    }

    public MTVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisplayView(DisplayType.TYPE_TEXTURE);
    }

    public void setDisplayView(DisplayType type) {
        if (display != null) {
            removeView(display);
        }
        if (type == DisplayType.TYPE_SURFACE) {
            SurfaceView view = new SurfaceView(getContext());
            view.getHolder().addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {
                    setSurface(holder.getSurface());
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                    setSurface(null);
                }
            });
            display = view;
        } else {
            TextureView view = new TextureView(getContext());
            view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    setSurface(new Surface(texture));
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    setSurface(null);
                    return true;
                }

                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            display = view;
        }
        addView(display, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        requestLayout();
    }

    /** Sizes the display to the video's aspect: inside the view (fit) or covering it (crop). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (display != null && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float scale = displayMode == DISPLAY_MODE_CROP
                    ? Math.max((float) width / videoWidth, (float) height / videoHeight)
                    : Math.min((float) width / videoWidth, (float) height / videoHeight);
            display.measure(MeasureSpec.makeMeasureSpec(Math.round(videoWidth * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(videoHeight * scale), MeasureSpec.EXACTLY));
        }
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

    /** The video to play next; null leaves the player empty. */
    public void setDataSource(VideoPlayerParam param) {
        release();
        this.param = param;
    }

    public void setPlayStateCallback(PlayStateCallback callback) {
        playStateCallback = callback;
    }

    public void setWindowStateCallback(WindowStateCallback callback) {
        windowStateCallback = callback;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING || state == STATE_BUFFERING;
    }

    public void start() {
        startWanted = true;
        if (player == null) {
            open();
        } else if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        startWanted = false;
        if (player != null && isPlaying()) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    /** Stops and lets go of the player (and the proxy); start() opens the video again. */
    public void release() {
        startWanted = false;
        if (player != null) {
            player.release();
            player = null;
        }
        if (proxy != null) {
            proxy.release();
            proxy = null;
        }
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    private void open() {
        if (param == null || param.url == null) {
            return;
        }
        String url = param.url;
        if (param.proxyConfig != null) {
            proxy = ProxyManager.getInstance().createProxy(url, param.proxyConfig, url);
            url = proxy.getProxyUrl(url);
        }
        player = new MediaPlayer();
        player.setLooping(looping);
        player.setVolume(leftVolume, rightVolume);
        player.setSurface(surface);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(STATE_PREPARED);
                if (startWanted) {
                    start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == STATE_PLAYING) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == STATE_BUFFERING) {
                    setState(STATE_PLAYING);
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VideoLog.log("Player", "error " + what + "/" + extra + " for " + param.url);
                setState(STATE_ERROR);
                return true;
            }
        });
        try {
            player.setDataSource(url);
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            VideoLog.log("Player", "can't open " + url + ": " + e);
            setState(STATE_ERROR);
        }
    }

    private void setState(int state) {
        this.state = state;
        if (playStateCallback != null) {
            playStateCallback.onPlayStateChanged(state);
        }
        removeCallbacks(progress);
        if (state == STATE_PLAYING) {
            post(progress);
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
}
