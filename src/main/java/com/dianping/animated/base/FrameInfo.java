/*
 * Immutable placement of one frame on the canvas, plus two rules: whether the frame blends over
 * the previous canvas, and how its area is disposed afterwards.
 */
package com.dianping.animated.base;

/**
 * Where a frame sits on the canvas and how it is composed.
 */
public class FrameInfo {
    /**
     * WebPImage picks DISPOSE_TO_BACKGROUND when bit 0x01 of an ANMF frame's flags is set.
     */
    public enum DisposeMode {
        DISPOSE_DO_NOT, DISPOSE_TO_BACKGROUND
    }

    public enum BlendMode {
        BLEND_WITH_PREVIOUS, NO_BLEND
    }

    public final int xOffset;
    public final int yOffset;
    public final int width;
    public final int height;
    public final BlendMode blendMode;
    public final DisposeMode disposeMode;

    public FrameInfo(int xOffset, int yOffset, int width, int height, BlendMode blendMode, DisposeMode disposeMode) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.width = width;
        this.height = height;
        this.blendMode = blendMode;
        this.disposeMode = disposeMode;
    }
}
