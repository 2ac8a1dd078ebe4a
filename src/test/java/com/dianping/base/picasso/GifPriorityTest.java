/*
 * Checks that of two gif nodes sharing one gifGroup, only the one with the lower gifPriority value
 * animates and the other stays still. One animated WebP is served from a local image server under
 * two URLs, so the two gifs differ only in their group settings. A Picasso page script lays both
 * out, and the test waits for the GifImageView widgets to exist before it inspects the animated
 * view and the static image inside each.
 */
package com.dianping.base.picasso;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.base.picasso.widget.GifImageView;
import com.dianping.imagemanager.BaseImageView;
import com.dianping.imagemanager.ImageShapeAndAnimationTest;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import servers.ImageCdnServer;

/** Of the gifs of one group on screen, only those of the lowest priority value play. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifPriorityTest {

    /**
     * The animated image is child 0 of a GifImageView. Child 1 is the static image checked later
     * for visibility.
     */
    private static BaseImageView animated(GifImageView gif) {
        return (BaseImageView) gif.getChildAt(0);
    }

    @Test
    public void onlyTheFirstGifOfAGroupPlays() throws Exception {
        ImageCdnServer cdn = new ImageCdnServer();
        byte[] anim = ImageShapeAndAnimationTest.animatedWebp(10, 10, 100, Color.RED, Color.BLUE);
        // Both paths serve the same bytes, so any difference in playback can only come from
        // gifPriority.
        String first = cdn.put("/first.webp", anim);
        String second = cdn.put("/second.webp", anim);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView view = new PicassoView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(-1, -1));
        // The priority-2 gif is listed first and sits at the top, so layout order is the reverse
        // of priority order. Code that simply played the first gif of a group would fail this
        // test.
        PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ layout: function () {\n"
                + "  return { type: 'group', width: 300, height: 300, subviews: [\n"
                + "    { type: 'gif', width: 100, height: 100, gifUrl: '" + second + "', gifGroup: 'feed', gifPriority: 2 },\n"
                + "    { type: 'gif', y: 100, width: 100, height: 100, gifUrl: '" + first + "', gifGroup: 'feed', gifPriority: 1 }] }; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.setPicassoView(view);
        vc.onLoad();
        waitFor(() -> WidgetNodesTest.find(view, GifImageView.class) != null);
        View group = view.getChildAt(0);
        // Child 1 is the second subview, the gifPriority 1 gif that is expected to play.
        final GifImageView low = (GifImageView) ((android.view.ViewGroup) group).getChildAt(1);
        final GifImageView high = (GifImageView) ((android.view.ViewGroup) group).getChildAt(0);
        // The high-priority-value gif is checked only after the low one has started. Its negative
        // check is therefore not made before images have had time to load.
        waitFor(() -> animated(low).isImageAnimating());
        assertFalse(animated(high).isImageAnimating());
        // once a gif has loaded, the static image over it steps aside
        assertTrue(low.getChildAt(1).getVisibility() == View.GONE);
        // The controller is destroyed before the server that served the images is stopped.
        vc.onDestroy();
        cdn.stop();
    }
}
