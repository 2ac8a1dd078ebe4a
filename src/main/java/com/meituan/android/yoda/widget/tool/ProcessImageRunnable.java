/*
 * Moves image processing onto FaceCamera's executor: run calls the listener's processImage with
 * the frame buffer, dimensions and face data taken when the capture animation ended, keeping
 * bitmap decoding and the capture callback off the animating thread.
 */
package com.meituan.android.yoda.widget.tool;

final class ProcessImageRunnable implements Runnable {
	
	private final ProcessImageListener listener;
	
	private final byte[] frame;
	
	private final int width;
	
	private final int height;
	
	private final int[] roi;
	
	private ProcessImageRunnable(ProcessImageListener listener, byte[] frame, int width, int height, int[] roi) {
		this.listener = listener;
		this.frame = frame;
		this.width = width;
		this.height = height;
		this.roi = roi;
	}
	
	public static Runnable create(ProcessImageListener listener, byte[] frame, int width, int height, int[] roi) {
		return new ProcessImageRunnable(listener, frame, width, height, roi);
	}

	@Override
	public void run() {
		listener.processImage(frame, width, height, roi);
	}

}
