/*
 * Records and plays AMR voice messages through one VoiceMailEngine, adding an optional crypto
 * layer around the files. Recording checks the permission and picks a random path. When that path
 * needs encryption, the caller's callback is wrapped so the finished file is transformed in place
 * before the caller sees it. Playing an encrypted file first transforms it into a temp file on an
 * IO thread, then plays that copy. The wrapping listener deletes the copy when playback completes
 * or fails, and release deletes it too. currentFile is shared by playVoiceMail, the scheduled task
 * and release.
 */
package com.sankuai.xm.im.message.voice;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.base.voicemail.AudioStreamConfig;
import com.sankuai.xm.base.voicemail.VoiceMailEngine;
import com.sankuai.xm.base.voicemail.VoicePlayListener;
import com.sankuai.xm.base.voicemail.VoiceRecordListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.io.File;
import java.util.UUID;

/**
 * Voice message manager(录音播放语音管理)
 */
public class VoiceMessageManager {

    /**
     * Created once in the constructor; every public method checks it for null first, so
     * startRecording returns 10100 and getAmplitude returns 0 without it.
     */
    private VoiceMailEngine player = null;
    /**
     * Holds a temp path only during encrypted playback and is null during plain playback, so
     * release never deletes a caller's own file.
     */
    private String currentFile; // 正在播放的AMR文件路径(内部转换后文件)
    /**
     * Holds the wrapping listener of the latest encrypted playback; release clears it.
     */
    private VoicePlayListener playbackListener;   // 播放监听

    public VoiceMessageManager() {
        player = new VoiceMailEngine(IMClient.getInstance().getContext());
    }

    /**
     * 开始录音(异步)
     *
     * @return 0: 成功
     */
    public int startRecording(VoiceRecordListener callback) {
        int errCode = 0;
        // Checked before any path is built or the engine is touched; a missing permission returns
        // 10017 and starts nothing.
        if (!PermissionUtils.hasRecordAudioPermission(IMClient.getInstance().getContext())) {
            errCode = 10017;
        } else {
            if (player != null) {
                // 录音文件路径本地路径 + 随机数 + .amr
                String path = IMClient.getInstance().getDirPath(2) + newRandomId() + ".amr";
                // Only paths the crypto layer flags get the encrypting wrapper; otherwise engine
                // events reach the caller's callback directly.
                if (CryptoProxy.getInstance().needsEncryption(path)) {
                    callback = new EncryptingRecordListener(callback);
                }
                player.startRecord(path, callback);
            } else {
                errCode = 10100;
            }
        }
        return errCode;
    }

    /**
     * 停止录音(异步)
     */
    public void stopRecording() {
        if (player != null) {
            player.stopRecord();
        }
    }

    /**
     * 取消录音
     */
    public void cancelRecording() {
        if (player != null) {
            player.cancelRecord();
        }
    }

    /**
     * 获取当前音量
     */
    public int getAmplitude() {
        return player != null ? player.getAmplitude() : 0;
    }

    /**
     * 播放音频
     *
     * @param localPath 音频路径(加密文件或普通AMR文件)
     * @param callback  回调(回调含义: 准备好, 播放完成，播放出错)
     */
    public void playVoiceMail(final String uuid, final String localPath, final VoicePlayListener callback) {
        if (player != null) {
            IMLog.logInfo("IMMgr.playVoiceMail, file=" + localPath);
            boolean isEncryptedFile = CryptoProxy.getInstance().isEncryptedFile(localPath);
            if (isEncryptedFile) {
                // The readable copy goes to a temp path derived from the source, so the stored
                // file is never overwritten.
                final String decryptFile = CryptoProxy.getInstance().getTempPath(localPath);
                final VoicePlayListener listener = new DecryptingPlayerListener(callback, decryptFile);
                // Both fields are set before scheduling so that a release() can cancel the pending
                // task by nulling currentFile.
                this.playbackListener = listener;
                currentFile = decryptFile;
                // Decryption runs on an IO thread. currentFile is read when the task runs, so a
                // release() in between makes it return without playing.
                IoTaskScheduler.getInstance().schedule(24, 3, new Runnable() {
                    // Captured on the calling thread when the task is created and resumed on the
                    // IO thread; both exits of run() end it.
                    private TraceInfo traceInfo = Tracer.capture();

                    @Override
                    public void run() {
                        Tracer.resume(traceInfo);
                        if (currentFile == null) {
                            Tracer.end(traceInfo);
                            return;
                        }
                        // Reads localPath and writes decryptFile in mode 1; only a result of 0
                        // leads to playback.
                        int ret = CryptoProxy.getInstance().transform(localPath, decryptFile, 1);
                        if (ret == 0) {
                            player.play(uuid, decryptFile, listener, 0);
                        } else {
                            // On failure the source file itself is deleted, and the wrapper is
                            // told about the error with a null player and codes -1004 and 10006;
                            // the wrapper then removes any temp copy.
                            FileUtils.deleteFile(localPath);
                            listener.onError(null, -1004, 10006);
                        }
                        Tracer.end(traceInfo);
                    }
                });
            } else {
                // Clearing this also makes a still-pending encrypted task from an earlier call
                // return without playing.
                currentFile = null;
                player.play(uuid, localPath, callback, 0);
            }
        }
    }

    /**
     * 配置播放模式
     */
    public void configurePlayback(boolean isMember, boolean nearTouch) {
        if (player != null) {
            player.setPlayMode(isMember, nearTouch);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (player != null) {
            player.release();

            // Removes the temp copy left by encrypted playback; nulling currentFile afterwards
            // stops a decryption task that has not run yet.
            deleteIfPlainFile(currentFile);
            currentFile = null;
            playbackListener = null;
        }
    }

    public String newRandomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 设置播放流类型(注意：不是生效在某个播放者)
     */
    public void setAudioStreamType(int audioStreamType) {
        AudioStreamConfig.setStreamType(audioStreamType);
    }

    /**
     * Deletes only when the path is non-empty, crypto is enabled and the file is not encrypted;
     * with crypto disabled nothing is ever deleted.
     */
    private void deleteIfPlainFile(String currentFile) {
        if (TextUtils.isEmpty(currentFile)) {
            return;
        }
        if (!CryptoProxy.getInstance().isEnabled()) {
            return;
        }
        if (!CryptoProxy.getInstance().isEncryptedFile(currentFile)) {
            FileUtils.deleteFile(currentFile);
        }
    }

    /**
     * Forwards start and error events unchanged; on completion, replaces the recorded file with
     * its transformed form before forwarding.
     */
    private final class EncryptingRecordListener implements VoiceRecordListener {
        VoiceRecordListener delegate;

        EncryptingRecordListener(VoiceRecordListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onRecordStart(String localPath) {
            if (delegate != null) {
                delegate.onRecordStart(localPath);
            }
        }

        @Override
        public void onRecordError(String localPath) {
            if (delegate != null) {
                delegate.onRecordError(localPath);
            }
        }

        @Override
        public void onRecordComplete(long totalTime, long fileSize, File outFile) {
            // Trace: the engine writes P, P is renamed to T = getTempPath(P), T is transformed
            // back into P with mode 2, and T is deleted; the delegate receives P.
            String filePath = outFile.getAbsolutePath();
            CryptoProxy crypto = CryptoProxy.getInstance();
            if (crypto.needsEncryption(filePath)) {
                String secPath = CryptoProxy.getInstance().getTempPath(filePath);
                if (!outFile.renameTo(new File(secPath))) {
                    // A failed rename leaves the recording at P and reports an error through this
                    // wrapper's own null-checked forwarding.
                    onRecordError(filePath);
                    return;
                }
                int ret = crypto.transform(secPath, filePath, 2);
                // T is deleted before the result is checked, so it is removed whether or not the
                // transform succeeded.
                FileUtils.deleteFile(secPath);
                if (ret != 0) {
                    onRecordError(filePath);
                    return;
                }
            }
            if (delegate != null) {
                delegate.onRecordComplete(totalTime, fileSize, new File(filePath));
            }
        }
    }


    /**
     * Deletes the temp copy at filePath before forwarding completion or an error; onPrepared is
     * forwarded unchanged.
     */
    private final class DecryptingPlayerListener implements VoicePlayListener {
        VoicePlayListener wrappedListener;
        String filePath;

        DecryptingPlayerListener(VoicePlayListener listener, String filePath) {
            this.wrappedListener = listener;
            this.filePath = filePath;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (wrappedListener != null) {
                wrappedListener.onPrepared(mediaPlayer);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            deleteIfPlainFile(filePath);
            if (wrappedListener != null) {
                wrappedListener.onCompletion(mediaPlayer);
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int oldErrorCode, int errorCode) {
            deleteIfPlainFile(filePath);
            if (wrappedListener != null) {
                return wrappedListener.onError(mediaPlayer, oldErrorCode, errorCode);
            }
            // With no wrapped listener, the error is reported as not handled.
            return false;
        }
    }
}
