/*
 * Opens ShareDialog in a Robolectric activity with a seven-item adapter and a 300 by 100 bitmap,
 * and checks its grid, its image and how it closes. The share SDK's manage client is pointed by
 * reflection at a local ApiServer whose /sdk/manage answer decides the outcome. With available
 * true the panel stays until the user cancels; with available false it closes itself, not as a
 * cancel, and shows the server's tip as a toast. Every close is recorded in closes through the
 * dismiss listener.
 */
package com.sankuai.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.ApiServer;

/** The share panel: its targets and image, and how it closes (cancelled, or by the share SDK's version check). */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    /**
     * One entry per dismissal, true when the panel was cancelled; shared by both panels the test
     * opens.
     */
    private final List<Boolean> closes = new ArrayList<>();

    /**
     * show only schedules a fragment transaction; executePendingTransactions runs it so the
     * panel's view exists when this returns.
     */
    private ShareDialog open(FragmentActivity activity, RecyclerView.Adapter adapter) {
        ShareDialog panel = new ShareDialog();
        panel.setAdapter(adapter);
        // A 300 by 100 bitmap is wider than high, the case checked below for FIT_XY and a 120 dp
        // height.
        panel.setImage(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888), true);
        panel.setDismissListener(new ShareDialog.DismissListener() {
            @Override
            public void onDismissed(DialogInterface dialog, boolean cancelled) {
                closes.add(cancelled);
            }
        });
        panel.show(activity.getSupportFragmentManager(), "share");
        activity.getSupportFragmentManager().executePendingTransactions();
        return panel;
    }

    /**
     * The client keeps its host and instance in static fields; clearing instance makes the next
     * use build a client that reads the new host, and the finally block calls this again to put
     * the default host back.
     */
    private static void sdkServer(String host) throws Exception {
        Class<?> client = Class.forName("com.meituan.android.sdkmanager.SdkManageClient");
        Field field = client.getDeclaredField("host");
        field.setAccessible(true);
        field.set(null, host);
        field = client.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, until the server has seen the given
     * number of requests, then waits 200 ms and runs 300 ms of main-looper time so the reply is
     * handled before the caller checks the panel.
     */
    private static void waitFor(ApiServer server, int requests) throws InterruptedException {
        for (int i = 0; i < 500 && server.requests().size() < requests; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(requests, server.requests().size());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void thePanelShowsItsTargetsAndClosesAsCancelledOrWhenTheShareSdkIsTurnedDown() throws Exception {
        ApiServer server = new ApiServer();
        sdkServer(server.url("/"));
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                    return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 7;
                }
            };
            // Queued before the panel opens, since opening it sends the check counted by waitFor.
            server.json("/sdk/manage", 200, "{\"available\":true}");
            ShareDialog panel = open(activity, adapter);
            View root = panel.getView();
            RecyclerView grid = (RecyclerView) root.findViewById(R.id.share_recycle);
            assertSame(adapter, grid.getAdapter());
            // Seven items laid out five per row.
            assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            // a wide image spans the panel at 120 dp
            ImageView image = (ImageView) root.findViewById(R.id.share_image);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
            // 120 dp converted with the display density and rounded, so at density 2.0 the height
            // is 240 pixels.
            assertEquals(Math.round(120 * activity.getResources().getDisplayMetrics().density), image.getLayoutParams().height);

            // the share SDK may run: the panel stays until the user cancels it
            waitFor(server, 1);
            assertTrue(panel.isAdded());
            root.findViewById(R.id.share_cancel).performClick();
            // The dismissal completes on the main looper, so 300 ms of it run before closes is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(Arrays.asList(true), closes);
            assertTrue(!panel.isAdded());

            // a turned-down share SDK closes the panel (not as a cancel) and tells the user why
            server.json("/sdk/manage", 200, "{\"available\":false,\"tip\":\"请升级分享组件\"}");
            ShareDialog second = open(activity, adapter);
            waitFor(server, 2);
            // The first entry is the earlier cancel; false is this panel closing itself.
            assertEquals(Arrays.asList(true, false), closes);
            assertTrue(!second.isAdded());
            assertEquals("请升级分享组件", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
            sdkServer("http://sdk-config.example");
        }
    }
}
