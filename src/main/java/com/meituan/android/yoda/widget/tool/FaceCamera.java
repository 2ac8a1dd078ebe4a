/*
 * Runs a front-camera face liveness check and drives its on-screen preview through one shared
 * instance. startPreview opens a front camera, picks preview and picture sizes near the given view
 * size, builds a FaceDetectionView and posts it into the container. resumePreview, pausePreview
 * and stopPreview then start, halt and release that camera. Each preview frame arrives in
 * onPreviewFrame, which sends it with a circular region of interest to the detector chosen by
 * detectionType and updates the tip and target angle from the result code. A success code posts
 * processFrame on mainHandler, which pauses the preview and starts the capture animation with the
 * frame's output.
 */
package com.meituan.android.yoda.widget.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.model.FaceInfo;
import com.meituan.android.yoda.util.ResourceUtils;
import com.meituan.android.yoda.widget.view.FaceDetectionView;
import com.sankuai.android.jarvis.JarvisExecutors;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Registered as the camera's preview callback in startPreview and resumePreview, so frames reach
 * onPreviewFrame only while that registration holds.
 */
public class FaceCamera implements Camera.PreviewCallback {

    /**
     * Created eagerly in static initialisation; the private constructor leaves getInstance as the
     * only way to reach an instance.
     */
    private static FaceCamera INSTANCE = new FaceCamera();

    /**
     * While null, onPreviewFrame only redraws the preview and runs no detection.
     */
    FaceLivenessDet livenessDet;

    private Camera camera;

    private FaceDetectionView previewView;

    FaceCallback callback;

    WeakReference<Context> contextRef;

    ExecutorService executor = JarvisExecutors.newFixedThreadPool("yoda_face_handle_thread", 4);

    private boolean frameProcessing = false;

    private boolean previewStarted = false;

    /**
     * Values 1 to 4 choose both the tip text and the detector method; any other value, including
     * the default -1, shows the unknown-error tip and runs no detector.
     */
    private int detectionType = -1;

    private boolean tipsEnabled = true;


    private boolean frozen = false;

    /**
     * Bound to the looper of the thread that builds INSTANCE, which is the thread that first loads
     * this class; processFrame runs on that thread.
     */
    private Handler mainHandler = new Handler(Looper.myLooper());

    private FaceCamera() {
    }

    public void setLivenessDet(FaceLivenessDet livenessDet) {
        this.livenessDet = livenessDet;
    }

    public static FaceCamera getInstance() {
        return INSTANCE;
    }

    public void setDetectionType(int detectionType) {
        this.detectionType = detectionType;
    }


    private String getTipText(int detectionType) {
        String tipText = null;
        switch (detectionType) {
            case 1:
                tipText = ResourceUtils.getString(R.string.yoda_face_verify_blink_tip);
                break;
            case 2:
                tipText = ResourceUtils.getString(R.string.yoda_face_verify_open_mouth_tip);
                break;
            case 3:
                tipText = ResourceUtils.getString(R.string.yoda_face_verify_up_head_tip);
                break;
            case 4:
                tipText = ResourceUtils.getString(R.string.yoda_face_verify_swivel_head_tip);
                break;
            default:
                tipText = ResourceUtils.getString(R.string.yoda_face_verify_unknown_error);
                break;
        }
        return tipText;
    }


    public void startPreview(Context context, ViewGroup facePreviewContainer, int viewWidth, int viewHeight) {
        // Returns early on a null context or container, or when both sizes are zero or negative;
        // one positive size is enough to go on.
        if (context == null || facePreviewContainer == null || viewWidth <= 0 && viewHeight <= 0) {
            return;
        }
        // Releases the camera left over from an earlier call before another is opened.
        if (camera != null) {
            camera.release();
        }

        // find front camera by default.
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Every front-facing index found is opened and stored in turn, so the last front camera in
        // index order is the one kept.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera = Camera.open(camIdx);
            }
        }
        contextRef = new WeakReference<>(context);

        if (camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            // 设定图片预览大小
            List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
            // Frame width is matched to view height and frame height to view width, because the
            // display is turned 90 degrees below.
            Camera.Size previewSize = findBestPreviewSize(previewSizes, viewWidth, viewHeight);
            try {
                cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cameraParameters.setJpegQuality(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 设定图片jpeg拍照大小
            List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
            // The picture size then follows the preview's shape, e.g. a 1280x720 preview gives a
            // ratio of about 1.778, so a 4000x2250 picture, with a gap of 0, is chosen.
            float ratio = (float) previewSize.width / previewSize.height;
            Camera.Size bestSupportedPictureSize = findBestPictureSize(pictureSizes, ratio);
            try {
                cameraParameters.setPictureSize(bestSupportedPictureSize.width, bestSupportedPictureSize.height);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.setDisplayOrientation(90);
            camera.setParameters(cameraParameters);
            // From here on, frames flow to onPreviewFrame until pausePreview or stopPreview clears
            // the callback.
            camera.setPreviewCallback(this);

            previewView = new FaceDetectionView(context);
            previewView.setTips(getTipText(detectionType));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                    , FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            facePreviewContainer.setLayoutParams(params);
            previewView.setViewSize(viewWidth, viewHeight);
            previewView.setCamera(camera);
            previewView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        // Posted so the view swap runs on the container's thread after its pending work; it is
        // posted even when no camera was opened.
        facePreviewContainer.post(ShowPreviewRunnable.create(this, facePreviewContainer));
    }

    /**
     * Replaces every child of the container with the preview view, so repeated starts do not stack
     * views.
     */
    void showPreview(ViewGroup facePreviewContainer) {
        if (previewView != null) {
            facePreviewContainer.removeAllViews();
            facePreviewContainer.addView(previewView);
        }
    }

    public void resumePreview() {
        if (camera != null) {
            // The callback is set again because pausePreview cleared it.
            camera.startPreview();
            camera.setPreviewCallback(this);
        }
    }

    public void pausePreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
        }
    }

    /**
     * Scores each size by the summed distance of its sides from the swapped view sides and keeps
     * the lowest; an exact match returns at once, and an empty or null list gives null.
     */
    private Camera.Size findBestPreviewSize(List<Camera.Size> previewSizes, int width, int height) {
        Camera.Size bestSize = null;
        int minLength = Integer.MAX_VALUE;
        if (previewSizes == null || previewSizes.size() <= 0) {
            return bestSize;
        }
        for (Camera.Size previewSize : previewSizes) {
            // the camera size's width is compared with the view's height and vice versa
            int length = Math.abs(previewSize.width - height) + Math.abs(previewSize.height - width);
            if (length == 0) {
                return previewSize;
            }
            if (length < minLength) {
                bestSize = previewSize;
                minLength = length;
            }
        }
        return bestSize;
    }

    private Camera.Size findBestPictureSize(List<Camera.Size> pictureSizes, float ratio) {
        Camera.Size best = null;
        float minGap = Float.MAX_VALUE;
        if (pictureSizes == null || pictureSizes.size() <= 0) {
            return best;
        }
        for (Camera.Size pictureSize : pictureSizes) {
            // With <=, a later entry tied on ratio gap replaces an earlier one, so the last of
            // equally close sizes wins.
            if (Math.abs(((float) pictureSize.width / (float) pictureSize.height) - ratio) <= minGap) {
                best = pictureSize;
                minGap = Math.abs((float) pictureSize.width / pictureSize.height - ratio);
            }
        }
        return best;
    }

    /**
     * Stops the preview and drops the callback before releasing, so no frame is delivered for a
     * released camera; camera becomes null, making later pause and resume calls do nothing.
     */
    public void stopPreview(ViewGroup facePreviewContainer) {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            previewView = null;
            camera.release();
            if (facePreviewContainer != null) {
                facePreviewContainer.removeAllViews();
            }
            camera = null;
        }
    }

    /**
     * 人脸检测，指定区域人脸检测。
     *
     * @param data   photos data
     * @param camera hardware
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Redraws the overlay for every frame, even when no detector is set.
        previewView.invalidate();
        if (livenessDet == null) {
            return;
        }
        Camera.Size imageSize = null;
        if (camera != null) {
            try {
                imageSize = camera.getParameters().getPreviewSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imageSize == null) {
            return;
        }

        int width = imageSize.width;
        int height = imageSize.height;
        int length = data.length;

        // detect face in region of interest.
        int roiCircleLeft = (int) (previewView.getDefautROITopMarginRate() * width);
        int roiRadius = (int) (previewView.getDefaultROIRadius() * height);
        int roiCircleTop = (int) (height / 2.0F - roiRadius);
        int roiCircleWidth = roiRadius * 2;
        int roiCircleHeight = roiCircleWidth;

        // Layout passed to the detector: frame width, frame height, then the box's left, top,
        // width and height.
        int[] roiRect = {width, height, roiCircleLeft, roiCircleTop, roiCircleWidth, roiCircleHeight};
        // Output buffer of width * height * 9 bytes, allocated fresh for each frame and handed on
        // with a success code.
        byte[] facesOut = new byte[width * height * 3 * 3];

        int[] faceData = new int[12];
        int code = -1;
        // When the detection type matches no case, code stays -1 and the not-detected tip is
        // shown.
        switch (detectionType) {
            case 1:
                code = livenessDet.detectBlink(data, roiRect, facesOut, faceData);
                break;
            case 2:
                code = livenessDet.detectOpenMouth(data, roiRect, facesOut, faceData);
                break;
            case 3:
                code = livenessDet.detectUpHead(data, roiRect, facesOut, faceData);
                break;
            case 4:
                code = livenessDet.detectSwivelHead(data, roiRect, facesOut, faceData);
                break;
            default:
                break;
        }
        // Negative codes -1 to -8 mean no face, -9 too small and -10 too big, each resetting the
        // angle to 0; code 2 restores the action tip with angle 220; other codes leave the view
        // unchanged.
        switch (code) {
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -7:
            case -8:
                previewView.setTips(ResourceUtils.getString(R.string.yoda_face_verify_face_not_detect));
                previewView.setTargetAngle(0.0F);
                break;
            case -9:
                previewView.setTips(ResourceUtils.getString(R.string.yoda_face_verify_face_too_small));
                previewView.setTargetAngle(0.0F);
                break;
            case -10:
                previewView.setTips(ResourceUtils.getString(R.string.yoda_face_verify_face_too_big));
                previewView.setTargetAngle(0.0F);
                break;
            case 2:
                previewView.setTips(getTipText(detectionType));
                previewView.setTargetAngle(220.0F);
                break;
            default:
                break;
        }
        // Only code 1 with a callback set moves on to capture, on the main handler rather than the
        // camera callback.
        if (code == 1 && callback != null) {
            mainHandler.post(ProcessFrameRunnable.create(this, facesOut, height, width, faceData));
        }
    }

    /**
     * Pausing first stops further frames and detections while the capture animation runs; the
     * listener carries the frame output and face data on to the next step.
     */
    void processFrame(byte[] facesOut, int width, int height, int[] faceData) {
        pausePreview();
        if (previewView != null) {
            previewView.startCaptureAnimation(new ProcessImageListener(this, facesOut, width, height, faceData));
        }
    }

    public void setCallback(FaceCallback callback) {
        this.callback = callback;
    }


    public interface FaceCallback {

        void onCaptured(Bitmap[] facesOut, FaceInfo[] infos);

        void onCaptureStart();
    }
}
