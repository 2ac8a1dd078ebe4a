package com.sankuai.meituan.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.sankuai.meituan.imagepicker.ui.activity.ImagePickActivity;
import com.sankuai.meituan.imagepicker.ui.activity.ImagePreviewActivity;
import com.sankuai.meituan.imagepicker.ui.activity.TakePhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picker as the web bridge opens it (action pick_review_photo): media-store grid with a
 * camera tile, limited check marks, preview, camera hand-over and the "results" handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickActivityTest {
    /** The media store: one row per file, newest first, in two buckets. */
    public static class Media extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                if (args != null && !args[0].equals(row[2])) {
                    continue;
                }
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    List<String> cols = Arrays.asList("_id", "_data", "bucket_id", "bucket_display_name");
                    out[i] = row[cols.indexOf(projection[i])];
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private final List<Uri> files = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        Media.rows.clear();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String[][] images = {{"a.jpg", "cam"}, {"gone.jpg", "cam"}, {"b.jpg", "dl"}, {"c.jpg", "cam"}};
        for (int i = 0; i < images.length; i++) {
            File f = new File(dir, images[i][0]);
            if (!f.getName().equals("gone.jpg")) {
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(new byte[]{1, 2, 3});
                }
                files.add(Uri.fromFile(f));
            }
            Media.rows.add(new Object[]{(long) i + 1, f.getPath(), images[i][1], images[i][1].equals("cam") ? "Camera" : "Download"});
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Media.class));
    }

    private static void idleUntilLoaded(GridView grid) throws InterruptedException {
        for (int i = 0; i < 300 && grid.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("grid loaded", grid.getAdapter());
    }

    private ImagePickActivity openPicker(int limit) throws InterruptedException {
        Intent intent = ImagePickActivity.createPickIntent(limit, null, null, null);
        intent.putExtra("take_photo", true);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ImagePickActivity.class.getName(), info.activityInfo.name);
        ImagePickActivity activity = Robolectric.buildActivity(ImagePickActivity.class, intent).setup().get();
        idleUntilLoaded((GridView) activity.findViewById(R.id.gridview));
        return activity;
    }

    private static View tile(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void check(Activity activity, int position) {
        ((CompoundButton) tile(activity, position).findViewById(R.id.select)).setChecked(true);
    }

    @Test
    public void picksUpToTheLimitAndHandsBackFileUris() throws Exception {
        ImagePickActivity activity = openPicker(2);
        assertEquals("camera tile + 4 rows", 5, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
        TextView complete = (TextView) activity.findViewById(R.id.btn_complete);
        assertFalse(complete.isEnabled());

        check(activity, 1);
        check(activity, 3);
        assertEquals("(2)完成", complete.getText().toString());

        CompoundButton third = (CompoundButton) tile(activity, 4).findViewById(R.id.select);
        third.setChecked(true);
        assertFalse("over the limit is refused", third.isChecked());
        assertEquals("最多支持2张图片", ShadowToast.getTextOfLatestToast());

        CompoundButton missing = (CompoundButton) tile(activity, 2).findViewById(R.id.select);
        missing.setChecked(true);
        assertFalse("a file that is gone cannot be picked", missing.isChecked());

        complete.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // read as the web bridge reads it
        assertEquals(Arrays.asList(files.get(0), files.get(1)),
                shadowOf(activity).getResultIntent().getSerializableExtra("results"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyStoreShowsTheNoImageTextAboveTheButtons() throws Exception {
        Media.rows.clear();
        Intent intent = ImagePickActivity.createPickIntent(9, null, null, null);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ImagePickActivity activity = Robolectric.buildActivity(ImagePickActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        idleUntilLoaded(grid);
        TextView empty = (TextView) grid.getEmptyView();
        assertTrue(empty.isShown());
        assertEquals("没有图片", empty.getText().toString());
        View buttons = (View) activity.findViewById(R.id.btn_complete).getParent();
        assertTrue("the buttons stay below", empty.getBottom() <= buttons.getTop() && buttons.getTop() > 0);
    }

    @Test
    public void previewOpensAtTheTappedImageAndItsSelectionComesBack() throws Exception {
        ImagePickActivity picker = openPicker(9);
        tile(picker, 3).findViewById(R.id.image).performClick();
        Intent browse = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewActivity.class.getName(), browse.getComponent().getClassName());
        assertFalse(browse.getBooleanExtra("select_mode", true));
        assertEquals("row 2 minus the missing row before it", 1, browse.getIntExtra("pos", -1));

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, browse).setup().get();
        for (int i = 0; i < 300 && ((android.support.v4.view.ViewPager) preview.findViewById(R.id.pager)).getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.count)).getText().toString());
        ((CompoundButton) preview.findViewById(R.id.select)).setChecked(true);
        assertEquals("完成(1)", ((TextView) preview.findViewById(R.id.send)).getText().toString());
        preview.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        shadowOf(picker).receiveResult(browse, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals("(1)完成", ((TextView) picker.findViewById(R.id.btn_complete)).getText().toString());
    }

    @Test
    public void aNewPhotoWhilePreviewingKeepsThePick() throws Exception {
        ImagePickActivity picker = openPicker(9);
        tile(picker, 3).findViewById(R.id.image).performClick();
        Intent browse = shadowOf(picker).getNextStartedActivityForResult().intent;
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, browse).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) preview.findViewById(R.id.pager);
        for (int i = 0; i < 300 && pager.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ((CompoundButton) preview.findViewById(R.id.select)).setChecked(true);
        assertEquals("完成(1)", ((TextView) preview.findViewById(R.id.send)).getText().toString());

        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new.jpg");
        assertTrue(photo.createNewFile());
        Media.rows.add(0, new Object[]{5L, photo.getPath(), "cam", "Camera"});
        preview.getSupportLoaderManager().getLoader(0).onContentChanged();
        for (int i = 0; i < 300 && pager.getAdapter().getCount() != 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("完成(1)", ((TextView) preview.findViewById(R.id.send)).getText().toString());
    }

    @Test
    public void cameraTileForwardsTheResultToTakePhoto() throws Exception {
        ImagePickActivity picker = openPicker(9);
        check(picker, 1);
        tile(picker, 0).findViewById(R.id.camera_layout).performClick();
        Intent take = shadowOf(picker).getNextStartedActivity();
        assertTrue((take.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals(TakePhotoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(take, 0).activityInfo.name);
        assertTrue(picker.isFinishing());

        TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = take.getParcelableExtra("camera_uri");
        assertTrue(new File(photo.getPath()).createNewFile());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(Arrays.asList(files.get(0), photo),
                shadowOf(camera).getResultIntent().getParcelableArrayListExtra("results"));
    }
}
