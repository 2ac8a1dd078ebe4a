/*
 * Carries a detected frame's output buffer, dimensions and face data to the thread of FaceCamera's
 * main handler, where run calls processFrame to pause the preview and start the capture animation;
 * every field is final and set once.
 */
package com.meituan.android.yoda.widget.tool;

final class ProcessFrameRunnable implements Runnable {

	private final FaceCamera camera;
	
	private final byte[] frame;
	
	private final int width;
	
	private final int height;
	
	private final int[] roi;

	private ProcessFrameRunnable(FaceCamera camera, byte[] frame, int width, int height, int[] roi) {
		this.camera = camera;
		this.frame = frame;
		this.width = width;
		this.height = height;
		this.roi = roi;
	}
	
	public static Runnable create(FaceCamera camera, byte[] frame, int width, int height, int[] roi) {
		return new ProcessFrameRunnable(camera, frame, width, height, roi);
	}
	@Override
	public void run() {
		camera.processFrame(frame, width, height, roi);
	}
}
