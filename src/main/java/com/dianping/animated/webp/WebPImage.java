/*
 * Parses a WebP byte array once, in create, into the canvas size, the loop count and three lists
 * indexed alike: a FrameInfo, a standalone WebP file and a duration for each frame. parse walks
 * the RIFF chunks in order, and wrapFrame rewraps each ANMF bitstream as a file of its own.
 * getFrame pairs an index's file and geometry into a WebPFrame for decoding.
 */
package com.dianping.animated.webp;

import com.dianping.animated.base.FrameInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of a WebP file, read from its RIFF chunks (VP8X, ANIM, ANMF). A still WebP is one
 * frame of the whole canvas.
 */
public class WebPImage {
    private int width;
    private int height;
    private int loopCount;
    private final List<FrameInfo> infos = new ArrayList<>();
    private final List<byte[]> frameFiles = new ArrayList<>();
    private int[] durations;

    public static WebPImage create(byte[] data) {
        WebPImage image = new WebPImage();
        image.parse(data);
        return image;
    }

    /**
     * Reads n bytes at off as a little-endian integer, last byte first: bytes 0x34 0x12 give
     * 0x1234. With n of 4, a high top byte makes it negative.
     */
    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    private static boolean tag(byte[] b, int off, String t) {
        for (int i = 0; i < 4; i++) {
            if (b[off + i] != t.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private void parse(byte[] b) {
        if (b == null || b.length < 20 || !tag(b, 0, "RIFF") || !tag(b, 8, "WEBP")) {
            throw new IllegalArgumentException("not a WebP file");
        }
        List<Integer> frameDurations = new ArrayList<>();
        // The RIFF size counts from offset 8, so the chunks end at 8 plus that size, capped at the
        // array length. The first chunk starts at 12.
        int end = Math.min(b.length, 8 + le(b, 4, 4));
        int off = 12;
        boolean animated = false;
        while (off + 8 <= end) {
            int size = le(b, off + 4, 4);
            int body = off + 8;
            if (body + size > end) {
                throw new IllegalArgumentException("truncated chunk");
            }
            if (tag(b, off, "VP8X")) {
                // Bit 0x02 of the first VP8X byte marks an animation. The 24-bit canvas sizes are
                // stored minus one.
                animated = (b[body] & 0x02) != 0;
                width = le(b, body + 4, 3) + 1;
                height = le(b, body + 7, 3) + 1;
            } else if (tag(b, off, "ANIM")) {
                loopCount = le(b, body + 4, 2);
            } else if (tag(b, off, "ANMF")) {
                // ANMF offsets are stored halved and sizes are stored minus one: a stored x of 5
                // and width of 99 give x 10 and width 100. The frame's own chunks start 16 bytes
                // into the body.
                int x = le(b, body, 3) * 2;
                int y = le(b, body + 3, 3) * 2;
                int w = le(b, body + 6, 3) + 1;
                int h = le(b, body + 9, 3) + 1;
                frameDurations.add(le(b, body + 12, 3));
                // This is a signed byte, but only bits 0x02 (set means NO_BLEND) and 0x01 (set
                // means DISPOSE_TO_BACKGROUND) are tested.
                int flags = b[body + 15];
                infos.add(new FrameInfo(x, y, w, h,
                        (flags & 0x02) != 0 ? FrameInfo.BlendMode.NO_BLEND : FrameInfo.BlendMode.BLEND_WITH_PREVIOUS,
                        (flags & 0x01) != 0 ? FrameInfo.DisposeMode.DISPOSE_TO_BACKGROUND : FrameInfo.DisposeMode.DISPOSE_DO_NOT));
                frameFiles.add(wrapFrame(b, body + 16, body + size, w, h));
            }
            // Chunks are padded to an even length, so a 7-byte body puts the next chunk at body+8.
            off = body + size + (size & 1);
        }
        // Without the animation flag, any ANMF frames are dropped and the whole input becomes one
        // frame with duration 0, drawn at 0,0.
        if (!animated) {
            infos.clear();
            frameFiles.clear();
            frameDurations.clear();
            // Width is still 0 only when no VP8X chunk was seen, so the size comes from the
            // bitstream header.
            if (width == 0) {
                int[] size = stillSize(b);
                width = size[0];
                height = size[1];
            }
            infos.add(new FrameInfo(0, 0, width, height, FrameInfo.BlendMode.NO_BLEND, FrameInfo.DisposeMode.DISPOSE_DO_NOT));
            frameFiles.add(b);
            frameDurations.add(0);
        }
        durations = new int[frameDurations.size()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = frameDurations.get(i);
        }
    }

    /**
     * The canvas size of a simple (VP8 or VP8L) file.
     */
    private static int[] stillSize(byte[] b) {
        // The VP8 frame's 16-bit size fields sit at 26 and 28, and only their low 14 bits are the
        // size.
        if (tag(b, 12, "VP8 ") && b.length >= 30) {
            return new int[]{le(b, 26, 2) & 0x3fff, le(b, 28, 2) & 0x3fff};
        }
        if (tag(b, 12, "VP8L") && b.length >= 25) {
            // VP8L packs width-1 and height-1 as two 14-bit fields in the 32 bits at 21, so a low
            // field of 99 gives a width of 100.
            int bits = le(b, 21, 4);
            return new int[]{(bits & 0x3fff) + 1, ((bits >> 14) & 0x3fff) + 1};
        }
        throw new IllegalArgumentException("unknown WebP bitstream");
    }

    /**
     * A WebP file holding one frame's chunks; frames with an ALPH chunk get a VP8X header.
     */
    private static byte[] wrapFrame(byte[] b, int from, int to, int w, int h) {
        boolean alpha = to - from >= 4 && tag(b, from, "ALPH");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With alpha, the RIFF body gains an 18-byte VP8X chunk. 100 data bytes give RIFF size 122
        // and a 130-byte file, or 104 and 112 bytes without alpha.
        int payload = to - from + (alpha ? 18 : 0);
        out.write(new byte[]{'R', 'I', 'F', 'F'}, 0, 4);
        writeLe(out, payload + 4, 4);
        out.write(new byte[]{'W', 'E', 'B', 'P'}, 0, 4);
        if (alpha) {
            out.write(new byte[]{'V', 'P', '8', 'X'}, 0, 4);
            writeLe(out, 10, 4);
            writeLe(out, 0x10, 4);
            writeLe(out, w - 1, 3);
            writeLe(out, h - 1, 3);
        }
        out.write(b, from, to - from);
        return out.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frameFiles.size();
    }

    /**
     * 0 means loop forever.
     */
    public int getLoopCount() {
        return loopCount;
    }

    public int[] getFrameDurations() {
        return durations;
    }

    public FrameInfo getFrameInfo(int index) {
        return infos.get(index);
    }

    public WebPFrame getFrame(int index) {
        FrameInfo info = infos.get(index);
        return new WebPFrame(frameFiles.get(index), info.xOffset, info.yOffset, info.width, info.height);
    }

    public boolean rendersWithOffset() {
        return true;
    }

    /**
     * Drops the frame data.
     */
    @Override
    public void finalize() {
        frameFiles.clear();
        infos.clear();
    }
}
