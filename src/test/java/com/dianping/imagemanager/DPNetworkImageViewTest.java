/*
 * Robolectric tests of DPNetworkImageView loading from a local image CDN server. setUp() starts a
 * new server and activity for each test and clears the process-wide memory cache, so no test
 * starts with a bitmap cached by another. attach() makes a 100 by 100 view with three colour
 * placeholders and no fade, and shown() unwraps what the view displays so tests can tell
 * placeholder from bitmap. The tests cover runtime start-up, loading with memory and disk caching,
 * the empty and failure placeholders, decoding size and orientation, and a load cut off by
 * destroying the activity.
 */
package com.dianping.imagemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.dianping.imagemanager.base.ImageEnvironment;
import com.dianping.imagemanager.base.ImageRuntime;
import com.dianping.imagemanager.image.cache.ImageCacheManager;
import com.dianping.imagemanager.image.cache.memory.MemoryCache;
import com.dianping.imagemanager.image.drawable.FadingLayerDrawable;
import com.dianping.imagemanager.image.drawable.RoundedCornerDrawable;
import com.dianping.imagemanager.utils.LoadChangeListener;
import com.dianping.videoview.base.VideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import servers.ImageCdnServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DPNetworkImageViewTest {
    private ImageCdnServer cdn;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        cdn = new ImageCdnServer();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // The memory cache is a singleton; clearing it keeps bitmaps from earlier tests out of
        // this one.
        MemoryCache.getInstance().clear();
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    private DPNetworkImageView attach() {
        DPNetworkImageView view = new DPNetworkImageView(activity);
        // As the tests show: red while loading, green for an empty URL, blue after a failed load.
        // withImageSize(100, 100) caps the decoded size.
        view.withPlaceholders(new ColorDrawable(Color.RED), new ColorDrawable(Color.GREEN), new ColorDrawable(Color.BLUE))
                .withFadeIn(false).withImageSize(100, 100);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        return view;
    }

    /** The image (or placeholder) the view shows, unwrapped from its fade and shape. */
    static Drawable shown(BaseImageView view) {
        // A faded drawable keeps the current image in layer 1. Anything else must be a
        // RoundedCornerDrawable, or the cast throws.
        Drawable d = view.getDrawable();
        if (d instanceof FadingLayerDrawable) {
            d = ((FadingLayerDrawable) d).getDrawable(1);
        }
        return ((RoundedCornerDrawable) d).getWrappedDrawable();
    }

    static Bitmap bitmapOf(BaseImageView view) {
        Drawable d = shown(view);
        // null while a placeholder, a ColorDrawable, is shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void applicationStartsTheImageServices() {
        assertTrue(ImageRuntime.sInitialized);
        assertTrue(ImageEnvironment.getInstance().initialized);
        assertTrue(VideoManager.getInstance().initialized);
        assertNotNull(ImageCacheManager.getInstance());
        assertNotNull(ImageRuntime.getInstance().dispatcher);
    }

    @Test
    public void loadsShowsAndCachesAnImage() throws Exception {
        // Serves a 50 by 30 magenta PNG and returns its URL.
        final String url = cdn.put("/a.png", Images.encode(50, 30, Color.MAGENTA, Bitmap.CompressFormat.PNG));
        final DPNetworkImageView view = attach();
        // events[0] records the load start and events[1] the success.
        final boolean[] events = new boolean[2];
        view.withLoadChangeListener(new LoadChangeListener() {
            public void onImageLoadStart() { events[0] = true; }
            public void onImageLoadSuccess(Bitmap bitmap) { events[1] = true; }
            public void onImageLoadFailed() { }
        });
        view.loadImage(url);
        // Checked right after loadImage: the loading placeholder is up before the download
        // completes.
        assertEquals(Color.RED, ((ColorDrawable) shown(view)).getColor());
        Images.waitFor(() -> bitmapOf(view) != null);
        assertTrue(events[0] && events[1]);
        assertEquals(50, bitmapOf(view).getWidth());
        assertEquals(Color.MAGENTA, bitmapOf(view).getPixel(10, 10));
        assertEquals(1, cdn.hits("/a.png"));

        // memory cache: shown at once, no second request
        DPNetworkImageView second = attach();
        second.loadImage(url);
        // The same Bitmap instance, available without waiting, so it came from memory.
        assertSame(bitmapOf(view), bitmapOf(second));

        // disk cache once the memory cache is gone
        Images.waitFor(() -> ImageCacheManager.getInstance().getFile(url, 0) != null);
        MemoryCache.getInstance().clear();
        final DPNetworkImageView third = attach();
        third.loadImage(url);
        Images.waitFor(() -> bitmapOf(third) != null);
        assertEquals(Color.MAGENTA, bitmapOf(third).getPixel(1, 1));
        assertEquals(1, cdn.hits("/a.png"));
    }

    @Test
    public void emptyAndFailedLoadsShowTheirPlaceholders() throws Exception {
        final DPNetworkImageView view = attach();
        view.loadImage("");
        assertEquals(Color.GREEN, ((ColorDrawable) shown(view)).getColor());
        final boolean[] failed = new boolean[1];
        view.withLoadChangeListener(new LoadChangeListener() {
            public void onImageLoadStart() { }
            public void onImageLoadSuccess(Bitmap bitmap) { }
            public void onImageLoadFailed() { failed[0] = true; }
        });
        // The server has nothing at this path, so the load fails and the failure placeholder
        // shows.
        view.loadImage(cdn.url("/missing.png"));
        Images.waitFor(() -> failed[0]);
        assertEquals(Color.BLUE, ((ColorDrawable) shown(view)).getColor());
    }

    @Test
    public void decodesUprightAndNoLargerThanAsked() throws Exception {
        final DPNetworkImageView rotated = attach();
        // A 40 by 20 JPEG with EXIF orientation 6, a 90° rotation, decodes upright as 20 wide and
        // 40 high.
        rotated.loadImage(cdn.put("/r.jpg", Images.jpegWithOrientation(40, 20, Color.WHITE, 6)));
        Images.waitFor(() -> bitmapOf(rotated) != null);
        assertEquals(20, bitmapOf(rotated).getWidth());
        assertEquals(40, bitmapOf(rotated).getHeight());

        final DPNetworkImageView big = attach();
        // A 400 by 400 WebP is decoded down to the 100 px width set in attach().
        big.loadImage(cdn.put("/big.webp", Images.encode(400, 400, Color.CYAN, Bitmap.CompressFormat.WEBP)));
        Images.waitFor(() -> bitmapOf(big) != null);
        assertEquals(100, bitmapOf(big).getWidth());
    }

    @Test
    public void destroyingTheActivityCancelsTheLoad() throws Exception {
        String url = cdn.put("/late.png", Images.encode(8, 8, Color.BLACK, Bitmap.CompressFormat.PNG));
        DPNetworkImageView view = attach();
        view.loadImage(url);
        // Destroyed right after the load starts; the sleep and wait give any download time to
        // finish, yet a placeholder must still show.
        controller.pause().stop().destroy();
        Thread.sleep(300);
        Images.waitFor(() -> true);
        assertTrue(shown(view) instanceof ColorDrawable);
    }
}
