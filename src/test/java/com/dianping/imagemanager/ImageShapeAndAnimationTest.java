/*
 * Checks three DPNetworkImageView features by drawing its drawable into a bitmap and reading
 * pixels: rounded corners and circle clipping, the fade from the placeholder to the loaded image,
 * and playback of an animated WebP. Each test puts image bytes on a local ImageCdnServer, loads
 * the URL, and uses Images.waitFor to run the main looper until the image is shown. The fade and
 * animation checks then advance the main looper's clock by set amounts and sample pixels at each
 * step. animatedWebp builds the animated file by hand from single-frame lossless WebPs, helped by
 * le, chunk and concat.
 */
package com.dianping.imagemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.dianping.imagemanager.animated.AnimatedImageDrawable;
import com.dianping.imagemanager.image.cache.memory.MemoryCache;
import com.dianping.imagemanager.image.drawable.FadingLayerDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import servers.ImageCdnServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShapeAndAnimationTest {
    private ImageCdnServer cdn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        cdn = new ImageCdnServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The memory cache is shared across tests, so it is cleared to make every load decode the
        // bytes from the server instead of reusing an earlier test's bitmap.
        MemoryCache.getInstance().clear();
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    /**
     * Builds a view with a red placeholder and a 100×100 target size. It is attached as the
     * activity's content so it gets laid out and can load.
     */
    private DPNetworkImageView view() {
        DPNetworkImageView view = new DPNetworkImageView(activity);
        view.withPlaceholders(new ColorDrawable(Color.RED), null, null).withImageSize(100, 100);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        return view;
    }

    @Test
    public void roundsOnlyTheCornersAskedAndCircles() throws Exception {
        String url = cdn.put("/sq.png", Images.encode(100, 100, Color.BLUE, Bitmap.CompressFormat.PNG));
        // The flags round only the top corners: both top pixels must be transparent, and both
        // bottom pixels must keep the image's blue.
        final DPNetworkImageView top = view().withFadeIn(false).withCornerRadius(20f, true, true, false, false);
        top.loadImage(url);
        Images.waitFor(() -> DPNetworkImageViewTest.bitmapOf(top) != null);
        Bitmap b = Images.render(top.getDrawable(), 100, 100);
        assertEquals(0, Color.alpha(b.getPixel(1, 1)));
        assertEquals(0, Color.alpha(b.getPixel(98, 1)));
        assertEquals(Color.BLUE, b.getPixel(1, 98));
        assertEquals(Color.BLUE, b.getPixel(98, 98));

        final DPNetworkImageView circle = view().withFadeIn(false).asCircle(true);
        circle.loadImage(url);
        Images.waitFor(() -> DPNetworkImageViewTest.bitmapOf(circle) != null);
        b = Images.render(circle.getDrawable(), 100, 100);
        // With a 100 px diameter the circle is centred at (50,50). (3,3) lies about 66 px from the
        // centre, outside the radius of 50, so it is transparent. (50,2) lies 48 px away, inside,
        // so it stays blue.
        assertEquals(0, Color.alpha(b.getPixel(3, 3)));
        assertEquals(Color.BLUE, b.getPixel(50, 50));
        assertEquals(Color.BLUE, b.getPixel(50, 2));
    }

    @Test
    public void fadesFromThePlaceholderToTheImage() throws Exception {
        final DPNetworkImageView view = view().withFadeInDuration(300);
        view.loadImage(cdn.put("/f.png", Images.encode(100, 100, Color.GREEN, Bitmap.CompressFormat.PNG)));
        // The view only holds a FadingLayerDrawable once the image has arrived and the fade has
        // begun. At that point the clock has not moved, so the centre is still pure placeholder
        // red.
        Images.waitFor(() -> view.getDrawable() instanceof FadingLayerDrawable);
        Drawable d = view.getDrawable();
        assertEquals(Color.RED, Images.render(d, 100, 100).getPixel(50, 50));
        // 150 ms is halfway through the 300 ms fade, so the centre pixel mixes red and green and
        // both channels are non-zero.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        int mid = Images.render(d, 100, 100).getPixel(50, 50);
        assertTrue(Color.green(mid) > 0 && Color.red(mid) > 0);
        // By now 450 ms have passed, more than the fade length, so only the image's green is left.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Color.GREEN, Images.render(d, 100, 100).getPixel(50, 50));
    }

    /** An animated WebP of lossless frames, each the full canvas and shown ms long. */
    public static byte[] animatedWebp(int w, int h, int ms, int... colors) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int color : colors) {
            byte[] still = Images.encode(w, h, color, Bitmap.CompressFormat.WEBP_LOSSLESS);
            ByteArrayOutputStream chunks = new ByteArrayOutputStream();
            // A WebP file opens with a 12-byte RIFF header ("RIFF", size, "WEBP"), so the chunk
            // walk starts at offset 12. Each chunk is a 4-byte tag and a 4-byte little-endian size
            // followed by its payload. Only the image-data chunks (ALPH, "VP8 ", VP8L) are copied;
            // any other chunk of the still image is dropped.
            for (int off = 12; off + 8 <= still.length; ) {
                int size = le(still, off + 4);
                if (new String(still, off, 4).matches("ALPH|VP8 |VP8L")) {
                    chunks.write(still, off, 8 + size + (size & 1));
                }
                // Chunk payloads are padded to an even length, so an odd size adds one byte. For
                // example, size 37 advances the offset by 8 + 37 + 1 = 46.
                off += 8 + size + (size & 1);
            }
            byte[] body = chunks.toByteArray();
            // The 16-byte ANMF header holds the X and Y offsets (zero), then width−1 and height−1
            // as 24-bit values, then a 24-bit duration in ms and a flag byte. Only the low byte of
            // each size is filled, so w and h must be at most 256. Only two duration bytes are
            // filled, so ms must fit in 16 bits. Flag value 2 sets the do-not-blend bit, so each
            // frame replaces the canvas.
            chunk(frames, "ANMF", concat(new byte[]{0, 0, 0, 0, 0, 0, (byte) (w - 1), 0, 0, (byte) (h - 1), 0, 0,
                    (byte) ms, (byte) (ms >> 8), 0, 2}, body));
        }
        ByteArrayOutputStream webp = new ByteArrayOutputStream();
        // In the VP8X flag byte, value 2 is the animation bit. It is followed by three reserved
        // bytes and the canvas width−1 and height−1 as 24-bit values.
        chunk(webp, "VP8X", new byte[]{2, 0, 0, 0, (byte) (w - 1), 0, 0, (byte) (h - 1), 0, 0});
        // ANIM holds a zero background colour and a loop count of 0, which means loop forever.
        chunk(webp, "ANIM", new byte[]{0, 0, 0, 0, 0, 0});
        byte[] rest = concat(webp.toByteArray(), frames.toByteArray());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write('R'); file.write('I'); file.write('F'); file.write('F');
        // The RIFF size covers everything after the size field, so the 4 bytes of "WEBP" are added
        // to the chunk data.
        int size = rest.length + 4;
        file.write(size); file.write(size >> 8); file.write(size >> 16); file.write(size >> 24);
        file.write('W'); file.write('E'); file.write('B'); file.write('P');
        file.write(rest, 0, rest.length);
        return file.toByteArray();
    }

    /**
     * Reads a 32-bit little-endian int. For example, bytes 0x2A, 0x01, 0, 0 give 0x012A = 298.
     */
    private static int le(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /**
     * Writes the tag, the unpadded little-endian length and the body. A zero pad byte follows odd
     * lengths, matching the padding the reader in animatedWebp skips.
     */
    private static void chunk(ByteArrayOutputStream out, String tag, byte[] body) {
        out.write(tag.getBytes(), 0, 4);
        out.write(body.length); out.write(body.length >> 8); out.write(body.length >> 16); out.write(body.length >> 24);
        out.write(body, 0, body.length);
        if ((body.length & 1) != 0) {
            out.write(0);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    public void playsAnAnimatedWebpFrameByFrame() throws Exception {
        final DPNetworkImageView view = view().withFadeIn(false);
        // A 10×10 animation with a red frame then a blue frame, each shown for 100 ms.
        view.loadImage(cdn.put("/anim.webp", animatedWebp(10, 10, 100, Color.RED, Color.BLUE)));
        Images.waitFor(() -> DPNetworkImageViewTest.shown(view) instanceof AnimatedImageDrawable);
        AnimatedImageDrawable anim = (AnimatedImageDrawable) DPNetworkImageViewTest.shown(view);
        assertEquals(10, anim.getIntrinsicWidth());
        assertEquals(Color.RED, anim.getCurrentFrame().getPixel(5, 5));
        assertTrue(view.isImageAnimating());
        int first = anim.getCurrentFrame().getPixel(5, 5);
        // Advancing the clock by one frame length must change the shown colour. Either colour is
        // accepted, because the test only requires the frame to have moved on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        int second = anim.getCurrentFrame().getPixel(5, 5);
        assertTrue(first != second && (second == Color.RED || second == Color.BLUE));
        view.stopImageAnimation();
        assertFalse(view.isImageAnimating());
    }
}
