/*
 * Full-screen swipeable preview of images, with a checkbox that adds the shown image to the
 * inherited selection or removes it. The image list comes either from a MediaStore query over one
 * album or over all images, or directly from selectedUris. initData chooses between them using the
 * select mode and bucket that onCreate reads from saved state or, on a first start, from the
 * launching intent. showImages builds a fresh PreviewPagerAdapter and resyncs the checkbox and
 * counter, and onPageSelected keeps currentPosition and both widgets in step while swiping. Back
 * and send both end the screen through the inherited submit with RESULT_OK.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.imagepicker.ui.viewpager.HackyViewPager;
import com.sankuai.meituan.imagepicker.util.ImageCursorLoader;
import com.sankuai.meituan.review.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewActivity extends ImagePickBaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PhotoViewAttacher.OnPhotoTapListener {

    /**
     * Copy of the list shown in the pager; currentPosition indexes into it.
     */
    private ArrayList<Uri> previewUris;
    /**
     * True while the checkbox is being set from code, so onCheckedChanged ignores those changes.
     */
    private boolean suppressCallback;
    private String bucketId;
    private String bucketName;
    private HackyViewPager pager;
    private View titleBar;
    private ImageView backButton;
    private TextView countText;
    private CompoundButton selectCheckBox;
    private Button sendButton;
    private View bottomBar;
    private int screenWidth;
    private int screenHeight;
    /**
     * Index of the page shown; restored from "pos" and saved again in onSaveInstanceState.
     */
    private int currentPosition = 0;
    /**
     * False here, but true when state exists without a select_mode key.
     */
    private boolean selectMode = false;
    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picasso = Picasso.with(getApplicationContext());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Falling back to the intent extras lets one block handle both a fresh launch and a
        // restored instance, since both use the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            bucketId = savedInstanceState.getString("bucket_id");
            bucketName = savedInstanceState.getString("bucket_name");
            currentPosition = savedInstanceState.getInt("pos", 0);
            selectMode = savedInstanceState.getBoolean("select_mode", true);
        }
        setContentView(R.layout.imagepicker_fragment_image_preview);
        backButton = (ImageView) findViewById(R.id.back);
        countText = (TextView) findViewById(R.id.count);
        selectCheckBox = (CompoundButton) findViewById(R.id.select);
        sendButton = (Button) findViewById(R.id.send);
        pager = (HackyViewPager) findViewById(R.id.pager);
        titleBar = findViewById(R.id.title);
        bottomBar = findViewById(R.id.bottom);
        // Top padding equals the status bar height so the title bar sits below it; bottom padding
        // is 14dp.
        titleBar.setPadding(0, getStatusBarHeight(this), 0, com.sankuai.meituan.review.common.DisplayUtils.dpToPx((Context) this, 14));
        setupUi();
        // Screen size in pixels is what each loaded bitmap is downsampled against.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void initData() {
        super.initData();
        // Parsed as (bucket and name set) or not select mode: an album or grid launch queries
        // MediaStore, while a preview of the selection alone shows selectedUris directly.
        if (!TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(bucketName) || !selectMode) {
            getSupportLoaderManager().initLoader(0, null, this);
        } else {
            showImages(selectedUris);
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bucket_id", bucketId);
        outState.putString("bucket_name", bucketName);
        outState.putInt("pos", currentPosition);
        outState.putBoolean("select_mode", selectMode);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] columns = new String[] { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA };
        String selection = "_data like '%.%' ";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(bucketName)) {
            selection = MediaStore.Images.Media.BUCKET_ID + "=? AND "
                    + MediaStore.Images.Media.DATA + " like '%.%' ";
            selectionArgs = new String[] { bucketId };
        }
        return new ImageCursorLoader(this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED
                        + " DESC, " + MediaStore.Images.Media._ID + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // Rows whose file is gone are skipped; the grid's start index already subtracts them,
            // so pos lands on the tapped image.
            ArrayList<Uri> uris = new ArrayList<Uri>(data.getCount());
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                File file = new File(data.getString(data
                        .getColumnIndex(MediaStore.Images.Media.DATA)));
                if (file.exists()) {
                    uris.add(Uri.fromFile(file));
                }
            }
            showImages(uris);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    
    /**
     * getIdentifier returns 0 when the system dimen does not exist, which leaves the height at 0.
     */
    private int getStatusBarHeight(Context context) {
    	int statusBarHeight = 0;
    	int sbh = context.getResources().getIdentifier("status_bar_height","dimen", "android");
    	if (sbh > 0) {
    		statusBarHeight = context.getResources().getDimensionPixelSize(sbh);
    	}
    	return statusBarHeight; 
    }

    private void updateSendButton() {
        // Example: with 2 selected the label is the pick string followed by "(2)".
        int selectCount = selectedUris.size();
        if (selectCount == 0) {
            sendButton.setText(R.string.imagepicker_image_pick);
        } else {
            sendButton.setText(getString(R.string.imagepicker_image_pick)
                    + "(" + selectCount + ")");
        }
    }

    private void showImages(ArrayList<Uri> uris) {
        // An empty or null list returns early, leaving the pager without an adapter and the
        // listeners unset.
        if (!CollectionUtils.isEmpty(uris)) {
            int count;
            previewUris = new ArrayList<Uri>(uris);
            count = uris.size();
            updateSendButton();
            backButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            // A new adapter is set for each list, so the pager always shows previewUris.
            PreviewPagerAdapter adapter = new PreviewPagerAdapter(
                    previewUris);
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentPosition, false);
            // Removing before adding keeps a single registration when showImages runs again after
            // a reload.
            pager.removeOnPageChangeListener(this);
            pager.addOnPageChangeListener(this);
            // Guards against a restored position past the end of a shorter list; the checkbox is
            // then left unchanged.
            if (currentPosition < count) {
                suppressCallback = true;
                selectCheckBox.setChecked(selectedUris
                        .contains(previewUris.get(currentPosition)));
                suppressCallback = false;
            }
            selectCheckBox.setOnCheckedChangeListener(this);
            // Example: currentPosition 2 with 10 images shows "3/10".
            countText.setText(String.format("%d/%d", currentPosition + 1,
                    pager.getAdapter().getCount()));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressCallback) {
            // prevent recursive callback
            return;
        }
        // The uri comes from the adapter at currentPosition. When canSelect refuses, the box is
        // unchecked; when updateSelection refuses, the box is flipped back under suppressCallback
        // so this method is not entered again.
        if (buttonView.getId() == R.id.select) {
            PreviewPagerAdapter adapter = (PreviewPagerAdapter) pager
                    .getAdapter();
            Uri itemUri = adapter.getUri(currentPosition);
            if (!canSelect(itemUri)) {
                buttonView.setChecked(false);
            } else {
                if (!updateSelection(itemUri, isChecked)) {
                    suppressCallback = true;
                    selectCheckBox.setChecked(!isChecked);
                    suppressCallback = false;
                }
                updateSendButton();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Keeps currentPosition current for onCheckedChanged and onSaveInstanceState, and shows
        // the new page's selection state without treating it as a user change.
        currentPosition = pos;
        suppressCallback = true;
        PreviewPagerAdapter adapter = (PreviewPagerAdapter) pager.getAdapter();
        selectCheckBox.setChecked(selectedUris
                .contains(adapter.getUri(pos)));
        suppressCallback = false;
        countText.setText(String.format("%d/%d", pos + 1, pager.getAdapter()
                .getCount()));

    }
    
    @Override
    public void onPhotoTap(final View view, final float x, final float y) {
    	// Taps on the image hide or show the title and bottom bars together, both following the
    	// title bar's current visibility.
    	if (titleBar.getVisibility() == View.VISIBLE) {
    		titleBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
    	} else {
    		titleBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
    	}
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Back and send both submit RESULT_OK, so checkbox changes made here are returned either
        // way.
        if (i == R.id.back || i == R.id.send) {
            submit(Activity.RESULT_OK);
        }

    }

    /**
     * Pages are the inflated views themselves, which is why isViewFromObject compares identity.
     */
    private class PreviewPagerAdapter extends PagerAdapter {
        private final ArrayList<Uri> uris;

        private PreviewPagerAdapter(ArrayList<Uri> uris) {
            this.uris = uris;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	return createPageView(container, position);
        }

        public View createPageView(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.imagepicker_image_preview_layout, container, false);
            // Positions outside the list return an inflated view that is never added to the
            // container.
            if (uris != null && position < uris.size()) {
                Uri uri = uris.get(position);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.review_image_preview_photo_view);
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
                photoView.setOnPhotoTapListener(ImagePreviewActivity.this);
                PreviewLoadTarget target = new PreviewLoadTarget(photoView, progress);
                // Picasso keeps only a weak reference to a Target, so the tag keeps the target
                // alive as long as the page view exists.
                view.setTag(target);
                picasso.load(uri).placeholder(R.drawable.imagepicker_deallist_default_image).into(target);
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return uris == null ? 0 : uris.size();
        }

        private Uri getUri(int position) {
            // Returns null for any position outside the list rather than throwing.
            return uris != null && position >= 0 && position < uris.size() ? uris.get(position) : null;
        }

    }

    /**
     * Receives the decoded bitmap, downsamples it against the screen width and height, and hides
     * the page's spinner; the failure and prepare callbacks do nothing, so a failed page keeps its
     * spinner.
     */
    private class PreviewLoadTarget implements Target {

        private final PhotoView photoView;
        private final ProgressBar progressBar;

        private PreviewLoadTarget(PhotoView photoView, ProgressBar progressBar) {
            this.photoView = photoView;
            this.progressBar = progressBar;
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            bitmap = ImageUtils.downsample(bitmap, screenWidth,screenHeight);
            photoView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }

    }

}
