/*
 * Adds a video entry to the chat input panel. A click asks for camera and microphone permissions
 * under request code 100. When both are granted, the result handler starts the video recorder.
 * Each recorded clip is turned into a video message and sent through the IM client. A denial shows
 * a permission tip instead.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;

import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.util.ErrorReporter;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.video.VideoInfo;
import com.sankuai.xm.video.VideoRecordListener;
import com.sankuai.xm.video.VideoRecorder;

public class VideoPlugin extends BasePlugin {
    /**
     * Video capture needs both permissions, because the clip carries an audio track.
     */
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onPluginClick() {
        // The code 100 must match the case in onRequestPermissionsResult, or the grant result is
        // never handled here.
        requestPermissions(100,
                CAMERA_PERMISSIONS, context.getString(R.string.xm_sdk_need_request_camera_audio));
    }
    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_app_plugin_video);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_video_selector;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Recording starts only when every requested permission is granted. Denying either
                // one leads to the tip.
                if (PermissionUtils.allPermissionsGranted(grantResults)) {
                    VideoRecorder.getInstance().startRecord(getContext(), new VideoRecordListener() {
                        @Override
                        public void onVideoRecorded(VideoInfo videoInfo) {
                            // The send timestamp is the current clock time. Duration and size are
                            // narrowed to int, and width and height to short, to fit the message
                            // fields.
                            VideoMessage videoMessage = ClipboardUtils.createVideoMessage(videoInfo.getVideoUri(), videoInfo.getScreenshotUri(),
                                    System.currentTimeMillis(), (int) videoInfo.getDuration(),
                                    (short) videoInfo.getWidth(), (short) videoInfo.getHeight(), (int) videoInfo.getSize());
                            ErrorReporter.log("VideoPlugin. onActivityResult, uri = " + videoInfo.getVideoUri());
                            ImuiClient.getInstance().sendMessage(videoMessage, false);
                        }

                        // A cancelled recording sends nothing.
                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    ViewUtils.showPermissionTip(getContext(), context.getString(R.string.xm_sdk_need_camera_audio));
                }
                break;
            default:
                // Request codes other than 100 go to BasePlugin.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public VideoPlugin(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute.
        super(context, attrs, 0);
    }
}
