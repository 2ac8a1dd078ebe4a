package com.meituan.android.yoda.model;

import android.graphics.Rect;

import com.meituan.android.facedetection.algo.FaceLivenessDet;

/**
 * Where one captured face lies in its frame.
 */
public class FaceInfo {
    public Rect rect;
    public int imageWidth;
    public int imageHeight;

    /**
     * One entry per captured face, with its rectangle and the size of the frame it came from.
     */
    public static FaceInfo[] build(int count, byte[] frame, Rect[] rects, FaceLivenessDet det, int width, int height) {
        FaceInfo[] infos = new FaceInfo[count];
        for (int i = 0; i < count; i++) {
            infos[i] = new FaceInfo();
            infos[i].rect = rects[i];
            infos[i].imageWidth = width;
            infos[i].imageHeight = height;
        }
        return infos;
    }
}
