/*
 * Test helpers shared by the image tests. encode produces solid-colour image bytes.
 * jpegWithOrientation splices a one-tag EXIF segment into such a JPEG. render draws any drawable
 * into a fresh ARGB bitmap for pixel checks. waitFor alternates short real sleeps with advances of
 * Robolectric's main-looper clock, so both background decode threads and delayed main-thread
 * messages make progress.
 */
package com.dianping.imagemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Test images and waiting for the image workers. */
public final class Images {
    public static byte[] encode(int w, int h, int color, Bitmap.CompressFormat format) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(format, 100, out);
        return out.toByteArray();
    }

    /** A JPEG with an EXIF APP1 segment whose orientation tag is the given value. */
    public static byte[] jpegWithOrientation(int w, int h, int color, int orientation) {
        byte[] jpeg = encode(w, h, color, Bitmap.CompressFormat.JPEG);
        // APP1 marker FFE1 with length 34, which counts the two length bytes and the 32 bytes
        // after them (36 bytes in total minus the marker). Next come "Exif\0\0", a big-endian "MM"
        // TIFF header with magic 42 and an IFD at offset 8. The IFD has one entry: tag 0x0112
        // (orientation), type 3 (SHORT), count 1, with the value in the first two bytes of the
        // value field. A next-IFD offset of 0 ends it.
        byte[] app1 = {(byte) 0xff, (byte) 0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0,
                0, 0, 0, 0};
        byte[] out = new byte[jpeg.length + app1.length];
        // The segment goes right after the 2-byte SOI marker, so it comes before every segment of
        // the encoded JPEG.
        System.arraycopy(jpeg, 0, out, 0, 2);
        System.arraycopy(app1, 0, out, 2, app1.length);
        System.arraycopy(jpeg, 2, out, 2 + app1.length, jpeg.length - 2);
        return out;
    }

    /**
     * The bounds are set before drawing so the drawable fills the whole w×h bitmap.
     */
    public static Bitmap render(Drawable d, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper (and the clock, for delayed messages) until the condition holds. */
    public static void waitFor(Condition c) throws InterruptedException {
        // There is a real-time limit of 10 s. Each round sleeps 5 ms so worker threads can deliver
        // results, then advances the looper clock by 10 ms so posted and delayed callbacks, such
        // as fade frames, run too.
        long end = System.currentTimeMillis() + 10000;
        while (!c.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private Images() {
    }
}
