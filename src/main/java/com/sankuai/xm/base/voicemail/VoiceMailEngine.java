/*
 * Records voice messages to AMR-NB files with MediaRecorder and plays files with MediaPlayer, at
 * most one of each per engine. The public methods lock the engine, and starting a new recording or
 * playback first tears down the old one. cancelRecord deletes the partial file. Recording results
 * go to the VoiceRecordListener passed to startRecord, and playback events go to the
 * VoicePlayListener passed to play. The stream comes from the process-wide AudioStreamConfig,
 * which setPlayMode changes for every later play.
 */
package com.sankuai.xm.base.voicemail;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * Records voice messages as AMR files with MediaRecorder and plays them with MediaPlayer.
 */
public class VoiceMailEngine {
    private final Context context;
    private MediaRecorder recorder;
    private String recordPath;
    private VoiceRecordListener recordListener;
    /**
     * Taken from elapsedRealtime, which is monotonic, so changes to the wall clock don't skew the
     * reported duration.
     */
    private long recordStart;
    private MediaPlayer player;

    public VoiceMailEngine(Context context) {
        this.context = context;
    }

    public synchronized void startRecord(String path, VoiceRecordListener listener) {
        // Must run before recordPath is overwritten, because cancelRecord deletes the file at the
        // current recordPath; in the other order it would delete the new target and leave the old
        // partial file.
        cancelRecord();
        recordPath = path;
        recordListener = listener;
        try {
            File dir = new File(path).getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            if (listener != null) {
                listener.onRecordStart(path);
            }
        } catch (Exception e) {
            // On any setup failure the recorder is released and only onRecordError reaches the
            // listener; onRecordStart is not called for this path.
            releaseRecorder();
            if (listener != null) {
                listener.onRecordError(path);
            }
        }
    }

    public synchronized void stopRecord() {
        if (recorder == null) {
            return;
        }
        // The duration is taken before stop. Example: started at 10000 ms and stopped at 13500 ms
        // gives 3500.
        long total = SystemClock.elapsedRealtime() - recordStart;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no valid audio was captured, as in a stop right after start; this
            // is reported through onRecordError, and the file stays on disk.
            ok = false;
        }
        releaseRecorder();
        File file = new File(recordPath);
        if (recordListener != null) {
            if (ok) {
                recordListener.onRecordComplete(total, file.length(), file);
            } else {
                recordListener.onRecordError(recordPath);
            }
        }
    }

    public synchronized void cancelRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        releaseRecorder();
        new File(recordPath).delete();
    }

    /**
     * 0 when not recording; otherwise the peak amplitude MediaRecorder has seen since the previous
     * call.
     */
    public synchronized int getAmplitude() {
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public synchronized void play(String uuid, String path, final VoicePlayListener listener, int startMs) {
        // Any current playback is stopped and released first, so at most one player exists.
        stopPlayer();
        player = new MediaPlayer();
        // The stream type is read here, so a setPlayMode call affects only later play calls.
        player.setAudioStreamType(AudioStreamConfig.getStreamType());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared(mp);
                }
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener != null && listener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            // Seeks only for a positive offset; 0 or a negative value starts from the beginning.
            if (startMs > 0) {
                player.seekTo(startMs);
            }
        } catch (Exception e) {
            if (listener != null) {
                // The listener gets the failed player just before stopPlayer releases it, so it
                // must not keep using that player afterwards.
                listener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            stopPlayer();
        }
    }

    /**
     * nearTouch (the phone at the ear) plays on the call stream, else on the music stream.
     */
    public void setPlayMode(boolean isMember, boolean nearTouch) {
        AudioStreamConfig.setStreamType(nearTouch ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                // stop throws IllegalStateException in states such as not prepared; release still
                // runs.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }

    public synchronized void release() {
        cancelRecord();
        stopPlayer();
    }
}
