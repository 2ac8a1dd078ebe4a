package com.meituan.android.myfriends.feed.album;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.SparseArray;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.imagemanager.Images;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.mtcontent.bridge.FeedDetail;
import com.dianping.mtcontent.bridge.FeedShareCallback;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassocontroller.vc.PicassoVcListenerTest;
import com.meituan.android.mtplayer.video.MTVideoPlayerView;
import com.meituan.android.mtplayer.video.proxy.ProxyConfig;
import com.meituan.android.mtplayer.video.proxy.ProxyManager;
import com.meituan.android.mtplayer.video.utils.VideoUtils;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.feed.model.FeedPhotoModel;
import com.meituan.android.myfriends.feed.widget.FeedDragView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import com.sankuai.android.share.bean.ShareBaseBean;

import servers.ImageCdnServer;
import uk.co.senab.photoview.PhotoView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed album: opened from a feed's photos, paged per group, closed by a drag, saving a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedAlbumTest {
    private ImageCdnServer cdn;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field videoUtils = VideoUtils.class.getDeclaredField("instance");
        videoUtils.setAccessible(true);
        videoUtils.set(null, null);
        // each test is a fresh process: Picasso's worker threads end with the test before
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        cdn = new ImageCdnServer();
        for (String name : new String[]{"a", "b", "c", "d", "e"}) {
            cdn.put("/feed/800.480/" + name + ".png", Images.encode(40, 30, Color.BLUE, Bitmap.CompressFormat.PNG));
            cdn.put("/feed/thumb/" + name + ".png", Images.encode(8, 6, Color.GREEN, Bitmap.CompressFormat.PNG));
        }
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    private String pic(String name) {
        return "{ thumbnailUrl: '" + cdn.url("/feed/thumb/" + name + ".png") + "', photoUrl: '"
                + cdn.url("/feed/w.h/" + name + ".png") + "', type: 1 }";
    }

    /** The content detail page as far as the feed bridge needs it (its photo taps open the album). */
    public static class FeedPage extends Activity implements FeedShareCallback {
        @Override
        public void onFeedDetailLoaded(FeedDetail feedDetail) {
        }

        @Override
        public void onShareRequested(View anchor, String channelKey, String customImageKey, JsCallback callback) {
        }

        @Override
        public void onShareBeansLoaded(SparseArray<ShareBaseBean> shareBaseBeans) {
        }

        @Override
        public void onStatusChanged(int status) {
        }
    }

    private FeedPhotoModel photos(String... names) {
        FeedPhotoModel model = new FeedPhotoModel();
        model.photos = new String[names.length];
        model.thumbnailsPhotos = new String[names.length];
        model.types = new int[names.length];
        model.titles = new String[names.length];
        model.uploadTimes = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            model.photos[i] = cdn.url("/feed/w.h/" + names[i] + ".png");
            model.thumbnailsPhotos[i] = cdn.url("/feed/thumb/" + names[i] + ".png");
            model.types[i] = FeedPhotoModel.TYPE_PIC;
        }
        return model;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PhotoView pagePhoto(FeedAlbumActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.feed_img_viewpager);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedAlbumBaseFragment && f.getUserVisibleHint() && f.getView() != null) {
                return (PhotoView) f.getView().findViewById(R.id.imageView);
            }
        }
        throw new AssertionError("no page shown for item " + pager.getCurrentItem());
    }

    private static FeedAlbumActivity open(Intent intent) {
        ActivityController<FeedAlbumActivity> controller = Robolectric.buildActivity(FeedAlbumActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void feedPhotoOpensTheAlbumAtThatPhotoInItsFullSize() throws Exception {
        Activity feed = Robolectric.buildActivity(FeedPage.class).setup().get();
        PicassoVcListener page = new PicassoVcListener(feed, "Picasso.controller({ tap: function () {\n"
                + "  Picasso.call('FeedDetailBridge', 'feedPicClickMethod', { clickedIndex: 1, viewTags: [], feedPics: ["
                + pic("a") + "," + pic("b") + "," + pic("c") + "] }); } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        page.onLoad();
        page.callControllerMethod("tap");
        PicassoVcListenerTest.waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        page.onDestroy();

        Intent intent = shadowOf(feed).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(FeedAlbumActivity.class.getName(), target.activityInfo.name);
        final FeedAlbumActivity album = open(intent);

        assertEquals("2", text(album, R.id.feed_img_index));
        assertEquals("/3", text(album, R.id.feed_img_count));
        assertEquals(1, ((ViewPager) album.findViewById(R.id.feed_img_viewpager)).getCurrentItem());
        Images.waitFor(() -> pagePhoto(album).getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) pagePhoto(album).getDrawable()).getBitmap().getWidth());
        assertTrue(cdn.hits("/feed/800.480/b.png") > 0);
        assertNull("the photos are handed over once", FeedAlbumActivity.pendingPhotos);
    }

    @Test
    public void headerCountsWithinTheGroupOfTheShownPhoto() {
        Intent intent = new Intent("com.meituan.android.intent.action.myfriend_feed_album");
        intent.putExtra("arg_feed_json_photos", "[{\"photos\":[\"" + cdn.url("/feed/w.h/a.png") + "\",\""
                + cdn.url("/feed/w.h/b.png") + "\",\"" + cdn.url("/feed/w.h/c.png") + "\"],\"thumbnailsPhotos\":[\"t1\",\"t2\",\"t3\"]},"
                + "{\"photos\":[\"" + cdn.url("/feed/w.h/d.png") + "\",\"" + cdn.url("/feed/w.h/e.png") + "\"],\"thumbnailsPhotos\":[\"t4\",\"t5\"]}]");
        intent.putExtra("arg_selected_url", cdn.url("/feed/w.h/d.png"));
        FeedAlbumActivity album = open(intent);
        ViewPager pager = (ViewPager) album.findViewById(R.id.feed_img_viewpager);

        assertEquals(3, pager.getCurrentItem());
        assertEquals("1", text(album, R.id.feed_img_index));
        assertEquals("/2", text(album, R.id.feed_img_count));

        pager.setCurrentItem(2);
        assertEquals("3", text(album, R.id.feed_img_index));
        assertEquals("/3", text(album, R.id.feed_img_count));

        pager.setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        assertEquals("2", text(album, R.id.feed_img_index));
        assertNotNull("the last photo says so", findText((ViewGroup) album.findViewById(android.R.id.content),
                album.getString(R.string.myfriends_feed_album_last_img)));
    }

    @Test
    public void albumWithAnEmptyGroupOpensAndCountsTheNextGroup() {
        Intent intent = new Intent("com.meituan.android.intent.action.myfriend_feed_album");
        intent.putExtra("arg_feed_json_photos", "[null,{\"photos\":[\"" + cdn.url("/feed/w.h/a.png") + "\",\""
                + cdn.url("/feed/w.h/b.png") + "\"],\"thumbnailsPhotos\":[\"t1\",\"t2\"]}]");
        intent.putExtra("arg_selected_url", cdn.url("/feed/w.h/b.png"));
        FeedAlbumActivity album = open(intent);

        ((ViewPager) album.findViewById(R.id.feed_img_viewpager)).setCurrentItem(0);
        assertEquals("1", text(album, R.id.feed_img_index));
        assertEquals("/2", text(album, R.id.feed_img_count));
    }

    @Test
    public void albumAsksTheImageCdnForTheLargeSizeAndItsWebpCopy() {
        assertEquals("http://p0.cdn.example/p/800.480/a.jpg.webp", FeedAlbumUtils.toAlbumUrl("http://p0.cdn.example/p/w.h/a.jpg"));
        assertEquals("http://p1.cdn.example/p/800.480/a.WEBP", FeedAlbumUtils.toAlbumUrl("http://p1.cdn.example/p/w.h/a.WEBP"));
        assertEquals("http://img.example/p/800.480/a.jpg", FeedAlbumUtils.toAlbumUrl("http://img.example/p/w.h/a.jpg"));
        assertEquals("", FeedAlbumUtils.toAlbumUrl(null));
    }

    @Test
    public void albumWithoutTheSelectedPhotoClosesAndOneWithoutExtrasToo() {
        Intent intent = new Intent("com.meituan.android.intent.action.myfriend_feed_album");
        intent.putExtra("arg_feed_json_photos", "[]");
        intent.putExtra("arg_selected_url", "x");
        assertTrue(open(intent).isFinishing());
        assertTrue(open(new Intent("com.meituan.android.intent.action.myfriend_feed_album")).isFinishing());
    }

    /** Touches down at the first point, moves through the others and lifts at the last. */
    private static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    @Test
    public void shortDragSpringsBackAndALongOneClosesTheAlbum() throws Exception {
        final FeedAlbumActivity album = openSingle(photos("a"));
        Images.waitFor(() -> pagePhoto(album).getDrawable() instanceof BitmapDrawable);
        FeedDragView drag = (FeedDragView) ((View) pagePhoto(album).getParent());
        View page = (View) drag.getParent();

        long t = SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertTrue(page.getBackground().getAlpha() < 255);
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, drag.getTranslationY(), 0.01f);
        assertEquals(255, page.getBackground().getAlpha());

        // Dragged down, then back up to the start row but to the side: it slides back sideways.
        drag(drag, 100, 50, 100, 100, 160, 50);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, drag.getTranslationX(), 0.01f);
        assertFalse(album.isFinishing());

        drag(drag, 100, 50, 100, 300, 100, 600);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(album.isFinishing());
        assertEquals(0, page.getBackground().getAlpha());
    }

    @Test
    public void longPressSavesThePhotoAfterTheUserAllowsStorageInSettings() throws Exception {
        final FeedAlbumActivity album = openSingle(photos("a"));
        Images.waitFor(() -> pagePhoto(album).getDrawable() instanceof BitmapDrawable);
        FeedDragView drag = (FeedDragView) ((View) pagePhoto(album).getParent());

        long t = SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        String[] asked = shadowOf(album).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        album.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(album).getNextStartedActivityForResult().intent;
        if (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(album).getNextStartedActivityForResult().intent;
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(album).receiveResult(settings, Activity.RESULT_CANCELED, null);

        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "meituan");
        Images.waitFor(() -> dir.list() != null && dir.list().length == 1);
        assertTrue(dir.listFiles()[0].getName().endsWith(".jpg"));
        Images.waitFor(() -> findText((ViewGroup) album.findViewById(android.R.id.content), "图片保存成功") != null);
    }

    @Test
    public void quickTapWhileMovingIsOffOffersNoSave() throws Exception {
        final FeedAlbumActivity album = openSingle(photos("a"));
        Images.waitFor(() -> pagePhoto(album).getDrawable() instanceof BitmapDrawable);
        FeedDragView drag = (FeedDragView) ((View) pagePhoto(album).getParent());
        drag.setEnableMove(false);

        long t = SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 50, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void videoPagePlaysOnWifiOrFromTheCacheAndShowsTheErrorOtherwise() throws Exception {
        FeedPhotoModel video = photos("c");
        video.types[0] = FeedPhotoModel.TYPE_VIDEO;
        String movie = cdn.put("/feed/movie.mp4", new byte[3000]);
        video.photos[0] = movie;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        View page = pageView(openSingle(video));
        assertEquals(View.VISIBLE, page.findViewById(R.id.error).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        page.findViewById(R.id.error).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(((MTVideoPlayerView) page.findViewById(R.id.video_player_view)).isPlaying());
        ProgressBar progress = (ProgressBar) page.findViewById(R.id.video_progress_bar);
        Images.waitFor(() -> progress.getMax() == 5000);

        // once the video has been read whole through the proxy, it plays without a network
        ProxyConfig cache = new ProxyConfig(new File(app.getCacheDir(), "mtplayer/videorecord"));
        String local = ProxyManager.getInstance().createProxy(movie, cache, movie).getProxyUrl(movie);
        try (InputStream in = new URL(local).openStream()) {
            while (in.read(new byte[1024]) != -1) {
            }
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page = pageView(openSingle(video));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(((MTVideoPlayerView) page.findViewById(R.id.video_player_view)).isPlaying());
    }

    private FeedAlbumActivity openSingle(FeedPhotoModel model) {
        FeedAlbumActivity.pendingPhotos = new ArrayList<>(Collections.singletonList(model));
        Intent intent = new Intent("com.meituan.android.intent.action.myfriend_feed_album");
        intent.putExtra("arg_selected_url", model.photos[0]);
        return open(intent);
    }

    private static View pageView(FeedAlbumActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page");
    }

    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
