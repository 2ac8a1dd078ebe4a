/*
 * Shows a full-screen, swipeable album of feed photos, opened at the photo whose URL matches the
 * selected URL. onCreate reads the photo groups from a JSON extra or a static handoff, then
 * setupPager locates the selected photo and flattens every group's URLs, thumbnails and types into
 * parallel lists for one pager adapter. Page changes map the flat pager index back to a group and
 * an in-group index, which drive the counter text and the source rectangle given to fragments.
 * Saving an image goes through the storage permission flow and loads the current page's image with
 * Picasso.
 */
package com.meituan.android.myfriends.feed.album;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.base.AppConstants;
import com.meituan.android.base.util.StatisticsUtils;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.common.utils.ToastUtils;
import com.meituan.android.myfriends.feed.model.FeedPhotoModel;
import com.meituan.android.myfriends.feed.utils.ImageSaveUtils;
import com.meituan.android.singleton.PicassoProvider;
import com.sankuai.android.spawn.base.BaseActivity;
import com.sankuai.android.spawn.utils.AnalyseUtils;
import com.sankuai.android.spawn.utils.CollectionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FeedAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, FeedAlbumBaseFragment.FeedAlbumCallback {

    /**
     * Static handoff used when no JSON extra is supplied; onCreate reads it once and sets it back
     * to null so a later launch cannot pick up stale photos.
     */
    public static ArrayList<FeedPhotoModel> pendingPhotos;
    /**
     * Placeholder handed over the same way as pendingPhotos; onCreate always takes it and clears
     * it, whichever source the photos come from.
     */
    public static Drawable pendingDrawable;

    private ImageView closeButton;
    private FrameLayout headerLayout;
    private ViewPager viewPager;
    private TextView indexText;
    private TextView countText;

    private Picasso picasso;
    /**
     * Picasso holds targets only weakly, so this field keeps the save callback reachable until the
     * bitmap arrives.
     */
    private Target saveTarget;

    private ArrayList<FeedPhotoModel> photos;
    private Drawable drawable;
    private String selectedUrl;
    /**
     * minVisited and maxVisited start at the opening page and track the furthest page reached in
     * each direction; onStop reports their difference.
     */
    private int minVisited;
    private int maxVisited;
    /**
     * Starts at -1 so that findPhotoPosition, which increments it once per URL scanned, ends on
     * the flat pager index of the selected photo.
     */
    private int currentPage = -1;
    private int photoIndex;
    private int groupIndex;
    /**
     * Group of the originally selected photo, set once in setupPager; unlike groupIndex it does
     * not follow later page changes.
     */
    private int currentGroup = 0;
    private int fromPage;
    private int[] types;
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> thumbnailUrls = new ArrayList<>();
    private ArrayList<Rect> sourceRects = new ArrayList<>();
    private boolean permissionRequested;
    /**
     * Allows exactly one true result from consumeFirstTransition.
     */
    private boolean firstTransition = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picasso = PicassoProvider.getPicasso();

        setContentView(R.layout.myfriends_feed_album_activity);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // The JSON extra takes precedence over the static pendingPhotos handoff.
        if (getIntent().hasExtra("arg_feed_json_photos")) {
            String jsonPhotos = getIntent().getStringExtra("arg_feed_json_photos");
            Type type = new TypeToken<ArrayList<FeedPhotoModel>>() {
            }.getType();
            photos = AppConstants.gson.fromJson(jsonPhotos, type);
        } else {
            photos = pendingPhotos;
            pendingPhotos = null;
        }
        drawable = pendingDrawable;
        pendingDrawable = null;
        sourceRects = extras.getParcelableArrayList("arg_feed_rect_photos");
        selectedUrl = extras.getString("arg_selected_url");
        fromPage = extras.getInt("arg_from_feed_page", 0);
        // Rotation follows the sensor only when the caller passed source page 1 or 2 and the
        // system auto-rotate setting is on; every other case is locked to portrait.
        if ((fromPage == 1 || fromPage == 2) &&
                isAutoRotateEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 空数组、不合法
        if (CollectionUtils.isEmpty(photos) || TextUtils.isEmpty(selectedUrl)) {
            finish();
            return;
        }
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Window window = getWindow();
        if (window != null) {
            applyStatusBarFlags(window);
        }

        findViews();
        bindListeners();

        // Views and listeners must exist before setupPager, which writes the counter text and
        // attaches the adapter.
        setupPager();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyStatusBarFlags(Window window) {
        // KitKat alone gets a translucent status bar; Lollipop and later replace that flag and
        // draw behind the status bar themselves.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyImmersiveFlags(window);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyImmersiveFlags(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content extend under the status bar while
        // insets stay constant.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** 找列表页对应的原图位置 */
    private Rect findSourceRect() {
        // Returns a rectangle only while the shown photo is still in the group the album opened
        // from, indexed by its position within that group; any other case returns null.
        if (sourceRects == null) {
            return null;
        }
        int size = sourceRects.size();
        if (size == 0) {
            return null;
        }
        if (groupIndex != currentGroup) {
            return null;
        }
        if (photoIndex >= 0 && photoIndex < size) {
            return sourceRects.get(photoIndex);
        }
        return null;
    }

    private void findViews() {
        headerLayout = (FrameLayout) findViewById(R.id.head);
        closeButton = (ImageView) findViewById(R.id.feed_img_close);
        indexText = (TextView) findViewById(R.id.feed_img_index);
        countText = (TextView) findViewById(R.id.feed_img_count);
        viewPager = (ViewPager) findViewById(R.id.feed_img_viewpager);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    private void setupPager() {
        // Must run before collectUrls because it also sets currentPage, minVisited and maxVisited;
        // if the URL is not found nothing is set up and the pager stays empty.
        PhotoPosition position = findPhotoPosition(photos, selectedUrl);
        if (position != null) {
            photoIndex = position.photoIndex;
            groupIndex = position.groupIndex;
            currentGroup = position.groupIndex;
            collectUrls(urls, thumbnailUrls);
            // types is sized to the flattened URL count so collectTypes can fill it with one
            // running index across all groups.
            types = new int[urls.size()];
            collectTypes(types);
            updateIndexText(photoIndex + 1, photos.get(groupIndex).photos != null ? photos.get(groupIndex).photos.length : 0);
            FeedAlbumPagerAdapter adapter = new FeedAlbumPagerAdapter(getSupportFragmentManager(), urls, thumbnailUrls, types);
            viewPager.setAdapter(adapter);
            // Opens on the flat index of the selected photo, for example groups of sizes 3 and 4
            // with the selected photo second in the second group gives page 4.
            viewPager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feed_img_close) {
            HashMap<String, Object> valueManager = new HashMap<>();
            valueManager.put("type", "2");
            // Sends the close click statistic before finishing, then replaces the default exit
            // animation with a fade.
            StatisticsUtils.clickEvent("b_2exjpolb", valueManager).withCid(this, "c_ob2euifq").send();
            finish();
            overridePendingTransition(R.anim.myfriends_feed_fade_in, R.anim.myfriends_feed_fade_out);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the span of pages swiped across, for example opening at 5, swiping to 7 and back
        // to 3 reports 4.
        AnalyseUtils.mge(getString(R.string.myfriends_feed_album_mge_cid_page),
                getString(R.string.myfriends_feed_album_mge_act_scroll_image),
                "", String.valueOf(maxVisited - minVisited));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reaching the last flattened page makes the header fully opaque and shows a last-image
        // toast.
        if (urls != null && position == urls.size() - 1) {
            setBackgroundAlpha(255);
            ToastUtils.showToast(this, getString(R.string.myfriends_feed_album_last_img), true);
        }

        // Moving backward can only lower minVisited and moving forward can only raise maxVisited,
        // so the pair brackets every page seen.
        if (currentPage > position) {
            minVisited = Math.min(minVisited, position);
        } else {
            maxVisited = Math.max(maxVisited, position);
        }
        currentPage = position;

        // Converts the flat page into a group and an in-group index before the counter is
        // refreshed, since the counter shows the position within the current group.
        updateGroupForIndex(position);
        updateIndexText(photoIndex + 1, photos.get(groupIndex).photos != null ? photos.get(groupIndex).photos.length : 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void saveImage() {
        if (!hasStoragePermission()) {
            // Records whether a rationale would be shown before the request;
            // onRequestPermissionsResult compares this with the state after a denial.
            permissionRequested = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ImageSaveUtils.saveBitmap(FeedAlbumActivity.this, bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };
        saveTarget = target;
        // Loads the image for the page currently shown, through FeedAlbumUtils.toAlbumUrl, and
        // writes the bitmap via ImageSaveUtils when it arrives; failures are ignored.
        picasso.load(Uri.parse(FeedAlbumUtils.toAlbumUrl(urls.get(currentPage)))).into(target);
    }

    private void updateIndexText(int current, int count) {
        // Shows a 1-based position and the group size, such as "2" and "/5".
        indexText.setText(String.valueOf(current));
        countText.setText("/" + count);
    }

    private PhotoPosition findPhotoPosition(ArrayList<FeedPhotoModel> photos, String selectedUrl) {
        if (CollectionUtils.isEmpty(photos) || TextUtils.isEmpty(selectedUrl)) {
            return null;
        }

        PhotoPosition position = null;
        boolean selectedSizeMore480 = false;

        // The outer loop stops once the match is found, so currentPage counts only the URLs up to
        // and including the selected one; null groups and groups without photos are skipped
        // without counting.
        for (int i = 0; i < photos.size() && !selectedSizeMore480; i++) {
            if (photos.get(i) != null && photos.get(i).photos != null) {
                String[] photoUrls = photos.get(i).photos;
                for (int j = 0; j < photoUrls.length; j++) {
                    currentPage++;

                    if (TextUtils.equals(selectedUrl, photoUrls[j])) {
                        position = new PhotoPosition();
                        position.photoIndex = j;
                        position.groupIndex = i;
                        selectedSizeMore480 = true;
                        break;
                    }
                }
            }
        }

        // Both visit bounds start at the opening page.
        minVisited = currentPage;
        maxVisited = currentPage;

        return position;
    }

    private void collectUrls(ArrayList<String> urls, ArrayList<String> thumbnailUrls) {
        if (!CollectionUtils.isEmpty(photos)) {
            for (int i = 0; i < photos.size(); i++) {
                FeedPhotoModel photoModel = photos.get(i);
                if (photoModel != null) {
                    // Groups are appended in order, keeping urls and thumbnailUrls index-aligned
                    // so a pager position means the same photo in both lists.
                    urls.addAll(Arrays.asList(photoModel.photos));
                    thumbnailUrls.addAll(Arrays.asList(photoModel.thumbnailsPhotos));
                }
            }
        }
    }

    private void collectTypes(int[] types) {
        int index = 0;
        if (CollectionUtils.isEmpty(photos) || urls == null) {
            return;
        }
        for (int i = 0; i < photos.size(); i++) {
            FeedPhotoModel photoModel = photos.get(i);
            if (photoModel != null && photoModel.types != null) {
                for (int j = 0; j < photoModel.types.length; j++) {
                    // index keeps running across groups, so group boundaries vanish and each type
                    // lines up with its flattened URL.
                    types[index++] = photoModel.types[j];
                }
            }
        }
    }

    private void updateGroupForIndex(int index) {
        if (!CollectionUtils.isEmpty(photos)) {
            int length = 0;
            for (int i = 0; i < photos.size(); i++) {
                length += photos.get(i) != null && photos.get(i).photos != null ? photos.get(i).photos.length : 0;
                if (index < length) {
                    groupIndex = i;
                    // The running total is the end of group i, so the in-group index is the group
                    // size minus the distance to that end; with group sizes 3 and 2, page 4 gives
                    // total 5, group 1 and index 2-(5-4)=1.
                    photoIndex = photos.get(i).photos.length - (length - index);
                    return;
                }
            }
        }
    }

    private boolean hasStoragePermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.myfriends_feed_album_permission_sdcard));
        builder.setPositiveButton(R.string.myfriends_feed_album_permission_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's details page in system settings so storage access can be
                // granted by hand.
                intent.setData(Uri.fromParts("package",
                        getPackageName(), null));
                startActivityForResult(intent, 1);
            }
        });
        builder.setNegativeButton(R.string.myfriends_feed_album_permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check if the only required permission has been granted
        if (requestCode == 1 && hasStoragePermission()) {
            // Returning from the settings screen retries the save only if storage access is now
            // granted.
            saveImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                if (hasStoragePermission()) {
                    saveImage();
                } else {
                    boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // The settings dialog appears only when no rationale was offered before or
                    // after the request, the state in which Android no longer shows the permission
                    // prompt.
                    if (!(permissionRequested || shouldShowRationale)) {
                        showPermissionDialog();
                    }
                }
            }
        }
    }

    @Override
    public void setBackgroundAlpha(int alpha) {
        // Maps the 0–255 range onto view alpha 0.0–1.0, so 255 is fully opaque and 128 is about
        // half.
        headerLayout.setAlpha(alpha / 255.0f);
    }

    @Override
    public Rect getSourceRect() {
        return findSourceRect();
    }

    @Override
    public boolean consumeFirstTransition() {
        // Returns true on the first call only and false on every later call.
        if (firstTransition) {
            firstTransition = false;
            return true;
        } else {
            return firstTransition;
        }
    }

    @Override
    public Drawable getPlaceholderDrawable() {
        // Returns the handed-over drawable only while currentGroup falls inside the bounds of the
        // flattened URL list; otherwise null.
        if (!CollectionUtils.isEmpty(urls)
                && currentGroup >= 0 && currentGroup < urls.size()) {
            return drawable;
        }
        return null;
    }

    class PhotoPosition {
        public int photoIndex;
        public int groupIndex;
    }

    private boolean isAutoRotateEnabled() {
        // Reads the system auto-rotate setting, treating a missing value as off; only the value 1
        // counts as on.
        return (1 == Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0));
    }
}
