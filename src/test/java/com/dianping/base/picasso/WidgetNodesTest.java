package com.dianping.base.picasso;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.picasso.widget.GifImageView;
import com.dianping.base.picasso.widget.LazyViewPager;
import com.dianping.base.picasso.widget.RockView;
import com.dianping.imagemanager.Images;
import com.dianping.imagemanager.ZoomImageView;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Widget nodes of a page script become the widgets the app registers for them at start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WidgetNodesTest {
    private PicassoVcListener vc;

    @After
    public void tearDown() {
        if (vc != null) {
            vc.onDestroy();
        }
    }

    private PicassoView page(String script) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoView picassoView = new PicassoView(activity);
        activity.setContentView(picassoView, new FrameLayout.LayoutParams(-1, -1));
        vc = new PicassoVcListener(activity, script, new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.setPicassoView(picassoView);
        vc.onLoad();
        return picassoView;
    }

    static <T extends View> T find(View root, Class<T> type) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    all.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        return null;
    }

    static String text(PicassoView view, String tag) {
        View v = view.findViewWithTag(tag);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    @Test
    public void widgetNodesBecomeTheirWidgets() throws Exception {
        final PicassoView view = page("Picasso.controller({ taps: 0,\n"
                + "  layout: function () { var self = this; return { type: 'group', width: 360, height: 600, subviews: [\n"
                + "    { type: 'text', tag: 'taps', width: 100, height: 20, text: 'taps ' + this.taps },\n"
                + "    { type: 'gif', y: 20, width: 100, height: 100, gifGroup: 'feed', gifPriority: 2, placeholderColor: '#ff0000', fadeEffect: false },\n"
                + "    { type: 'rock', y: 120, width: 32, height: 32, highlight: false,\n"
                + "      onClick: function () { self.taps++; self.needLayout(); } },\n"
                + "    { type: 'gravityImage', y: 160, width: 100, height: 100, contentMode: 3 }] }; } });");
        waitFor(() -> find(view, RockView.class) != null);

        GifImageView gif = find(view, GifImageView.class);
        assertEquals("feed", gif.getGifIvGroup());
        assertEquals(2.0, gif.getGifPriority(), 0);
        // with no image yet, the static image shows the placeholder colour
        assertEquals(Color.RED, Images.render(((ImageView) gif.getChildAt(1)).getDrawable(), 10, 10).getPixel(5, 5));
        assertNotNull(find(view, ZoomImageView.class));

        // a tap on the rock icon shakes it and reaches the script
        RockView rock = find(view, RockView.class);
        rock.performClick();
        assertTrue(rock.isAnimating());
        waitFor(() -> "taps 1".equals(text(view, "taps")));
    }

    @Test
    public void pageScrollNodeTellsTheScriptWhichPageShows() throws Exception {
        final PicassoView view = page("Picasso.controller({ page: -1, shown: function () { return this.page; },\n"
                + "  layout: function () { var self = this; var pages = [];\n"
                + "    for (var i = 0; i < 3; i++) pages.push({ type: 'text', width: 300, height: 100, text: 'page ' + i });\n"
                + "    return { type: 'pageScroll', width: 300, height: 100, showPageControl: true, pageViews: pages,\n"
                + "        onPageChanged: function (p) { self.page = p.pageIndex; } }; } });");
        waitFor(() -> "0".equals(vc.syncCallControllerMethod("shown")));
        LazyViewPager pager = find(view, LazyViewPager.class);
        ViewPager inner = find(pager, ViewPager.class);
        assertEquals(3, inner.getAdapter().getCount());
        // one page view each, and the dots show for a horizontal pager of several pages
        assertEquals(1, ((ViewGroup) inner.getChildAt(0)).getChildCount());
        assertEquals(View.VISIBLE, pager.getChildAt(1).getVisibility());
        inner.setCurrentItem(2);
        waitFor(() -> "2".equals(vc.syncCallControllerMethod("shown")));
    }

    @Test
    public void pageScrollNodeShowsItsPagesInAWrappedContext() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView view = new PicassoView(new ContextWrapper(activity));
        activity.setContentView(view, new FrameLayout.LayoutParams(-1, -1));
        vc = new PicassoVcListener(activity, "Picasso.controller({ layout: function () { var pages = [];\n"
                + "    for (var i = 0; i < 2; i++) pages.push({ type: 'text', tag: 'p' + i, width: 300, height: 100, text: 'page ' + i });\n"
                + "    return { type: 'pageScroll', width: 300, height: 100, pageViews: pages }; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.setPicassoView(view);
        vc.onLoad();
        waitFor(() -> "page 0".equals(text(view, "p0")) && "page 1".equals(text(view, "p1")));
    }

    @Test
    public void doubleTapZoomsTheGravityImageAndBack() throws Exception {
        final PicassoView view = page("Picasso.controller({ layout: function () {\n"
                + "  return { type: 'gravityImage', width: 100, height: 100 }; } });");
        waitFor(() -> find(view, ZoomImageView.class) != null);
        ZoomImageView image = find(view, ZoomImageView.class);
        image.setImageDrawable(new BitmapDrawable(image.getResources(), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        image.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 200, 200);
        ImageView.ScaleType rest = image.getScaleType();

        doubleTap(image, 50, 50);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
        doubleTap(image, 50, 50);
        assertEquals(rest, image.getScaleType());
        assertFalse(rest == ImageView.ScaleType.MATRIX);
    }

    private static void doubleTap(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 80, t + 80, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 80, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
