/*
 * Finishes a capture once FaceDetectionView's animation ends: the listener notifies the callback,
 * pauses the preview and queues ProcessImageRunnable on FaceCamera's executor. On that worker
 * thread processImage decodes the frame buffer into face bitmaps, builds one Rect per image from
 * the face data, and passes bitmaps and FaceInfo to the callback. Start, cancel and repeat events
 * are ignored.
 */
package com.meituan.android.yoda.widget.tool;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.meituan.android.yoda.model.FaceInfo;
import com.meituan.android.yoda.util.ImageUtils;

class ProcessImageListener implements Animator.AnimatorListener {

	final FaceCamera faceCamera;
	
	final byte[] frame;
	
	final int width;
	
	final int height;
	
	final int[] roi;
	
	ProcessImageListener(FaceCamera faceCamera, byte[] frame, int width, int height, int[] roi) {
		this.faceCamera = faceCamera;
		this.frame = frame;
		this.width = width;
		this.height = height;
		this.roi = roi;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (faceCamera.callback != null) {
			faceCamera.callback.onCaptureStart();
		}
		faceCamera.pausePreview();
		// Work is moved to the executor so decoding never blocks the thread running the animation.
		faceCamera.executor.execute(ProcessImageRunnable.create(this, frame, width, height, roi));
	}

	final void processImage(final byte[] frame, final int width, final int height, int[] roi) {
		Log.d("FaceCapture", "onAnimationEnd: start processing image,time=" + System.currentTimeMillis()
				+ ",thread=" + Thread.currentThread().getName());
		Bitmap[] faceImages = ImageUtils.decodeFaceBitmaps(frame, width, height);
		Log.d("FaceCapture", "generate encoded bitmaps,time= " + System.currentTimeMillis());
		// Results are dropped without a callback when the Context has been collected or
		// startPreview never ran.
		if (faceCamera.contextRef == null || faceCamera.contextRef.get() == null) {
			return;
		}
		if (faceCamera.callback != null) {
			try {
				FaceInfo[] faceInfos = null;
				if (faceImages != null) {
					Rect[] rects = new Rect[faceImages.length];
					for (int i = 0; i < rects.length; i++) {
						// Face data is read four ints per image, e.g. 10, 20, 100, 120 gives
						// Rect(10, 20, 110, 140).
						int left = roi[4 * i];
						int top = roi[4 * i + 1];
						int right = left + roi[4 * i + 2];
						int bottom = top + roi[4 * i + 3];
						rects[i] = new Rect(left, top, right, bottom);
					}
					faceInfos = FaceInfo.build(faceImages.length, frame, rects, faceCamera.livenessDet, width, height);
				}
				faceCamera.callback.onCaptured(faceImages, faceInfos);
			} catch (Exception e) {
				// Exceptions from FaceInfo.build or the callback are only logged, so the worker
				// thread keeps running.
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

}
