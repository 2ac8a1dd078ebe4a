/*
 * Posted by startPreview to the preview container; run calls showPreview, which swaps the new
 * FaceDetectionView into that container on its UI thread.
 */
package com.meituan.android.yoda.widget.tool;

import android.view.ViewGroup;

final class ShowPreviewRunnable implements Runnable {
	
	private final FaceCamera camera;
	
	private final ViewGroup group;
	
	private ShowPreviewRunnable(FaceCamera camera, ViewGroup group) {
		this.camera = camera;
		this.group = group;
	}
	
	public static Runnable create(FaceCamera camera, ViewGroup group) {
		return new ShowPreviewRunnable(camera, group);
	}

	@Override
	public void run() {
		camera.showPreview(group);
	}
}
