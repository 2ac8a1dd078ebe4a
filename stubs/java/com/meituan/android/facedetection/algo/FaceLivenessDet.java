// Stand-in for the device's native face liveness SDK (a native library that can't be had here).
// It finds no face in any frame (code -1), so a capture only happens when a caller hands in a
// detector that reports one.
package com.meituan.android.facedetection.algo;

public class FaceLivenessDet {
    /** No face in the region of interest. */
    public static final int NO_FACE = -1;

    public int detectBlink(byte[] frame, int[] roi, byte[] facesOut, int[] faceData) {
        return NO_FACE;
    }

    public int detectOpenMouth(byte[] frame, int[] roi, byte[] facesOut, int[] faceData) {
        return NO_FACE;
    }

    public int detectUpHead(byte[] frame, int[] roi, byte[] facesOut, int[] faceData) {
        return NO_FACE;
    }

    public int detectSwivelHead(byte[] frame, int[] roi, byte[] facesOut, int[] faceData) {
        return NO_FACE;
    }
}
