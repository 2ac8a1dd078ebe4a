/*
 * Supplies the cells of a photo picker grid. Each position maps to a picked photo Uri or to one of
 * two placeholder Uris, and a new cell view is inflated for it on every getView call. getItemUri
 * decides the kind of slot and getCount limits how many slots appear. createItemView turns the
 * slot into a photo, a camera tile or an add tile, plus a delete button tagged with the photo Uri.
 * The latest view for each position is recorded in addedViews.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.review.common.DisplayUtils;
import com.sankuai.meituan.review.image.common.ImageLoader;
import com.sankuai.meituan.review.image.common.ImageRequest;
import com.sankuai.meituan.review.utils.ImageUtils;
import com.sankuai.meituan.review.widget.CircularProgressBar;
import com.sankuai.meituan.review.widget.ReviewListAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照list的adapter
 */
public class PhotoGridAdapter extends ReviewListAdapter {
    /**
     * Marker Uris that getItemUri returns for placeholder slots; createItemView compares against
     * them with equals to choose the tile drawable.
     */
    private static final Uri cameraUri = Uri.parse("additional://camera");
    private static final Uri plusUri = Uri.parse("additional://plus");
    /**
     * Caps the total number of cells, photos included, and decides which add tile gets the
     * last-slot drawable.
     */
    private int maxCount;
    private Picasso picasso;
    private int itemSize;
    private View.OnClickListener deleteClickListener;
    private List<View> addedViews = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getItemUri(position);
    }

    public PhotoGridAdapter(Context context, List<Uri> list, View.OnClickListener deleteClickListener, int itemSize, int maxCount) {
        super(context, list);
        picasso = Picasso.with(context.getApplicationContext());
        this.deleteClickListener = deleteClickListener;
        // A size of zero or less falls back to 90dp; the value sizes both the square image and the
        // ImageRequest.
        this.itemSize = itemSize <= 0 ? DisplayUtils.dpToPx(context, 90) : itemSize;
        this.maxCount = maxCount;
    }

    @Override
    public View createItemView(final int position) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.imagepicker_take_picture_image, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemSize, itemSize);
        imageView.setLayoutParams(lp);

        ImageView deleteView = (ImageView) convertView.findViewById(R.id.btn_delete);
        // Every cell shares one listener, which can tell photos apart only through the view tag
        // set further down.
        deleteView.setOnClickListener(deleteClickListener);
        deleteView.setPadding(0, 5, 5, 0);
        deleteView.setImageResource(R.drawable.imagepicker_ic_del_for_camera);

        CircularProgressBar progressView = (CircularProgressBar) convertView.findViewById(R.id.image_progress);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        int pSize = DisplayUtils.dpToPx(context, 40);
        layoutParams.width = pSize;
        layoutParams.height = pSize;
        progressView.setLayoutParams(layoutParams);


        Uri imageUri = getItemUri(position);
        hideStatusViews(convertView);
        deleteView.setVisibility(View.INVISIBLE);
        // Placeholder cells keep a null tag and an invisible delete button; only real photos get
        // the Uri tag and a visible button.
        deleteView.setTag(null);
        if (cameraUri.equals(imageUri)) {
            imageView.setImageResource(R.drawable.imagepicker_bg_comment_upload_camera_selector);
        } else if (plusUri.equals(imageUri)) {
            // With maxCount 9 and 7 photos, getCount is 9, so position 8 is the final add tile and
            // takes the last-slot drawable.
            if (position == maxCount - 1) {
                imageView.setImageResource(R.drawable.imagepicker_bg_comment_upload_add_last_selector);
            } else {
                imageView.setImageResource(R.drawable.imagepicker_bg_comment_upload_add_selector);
            }
        } else if (imageUri != null) {
            deleteView.setTag(imageUri);
            deleteView.setVisibility(View.VISIBLE);
            ImageRequest imageRequest = new ImageRequest(context, itemSize);
            ImageLoader.loadImage(imageRequest, imageUri, imageView, R.drawable.imagepicker_deallist_default_image, ImageUtils.getExifOrientation(imageUri), null);

        }
        // The latest view built for each position is kept in addedViews.
        while (addedViews.size() <= position) {
            addedViews.add(null);
        }
        addedViews.set(position, convertView);
        return convertView;
    }

    /**
     * 刷新状态的View
     */
    private void hideStatusViews(View imageContainerView) {
        imageContainerView.findViewById(R.id.image_progress).setVisibility(View.GONE);
        imageContainerView.findViewById(R.id.update_failed).setVisibility(View.GONE);
        imageContainerView.findViewById(R.id.image_progress).setVisibility(View.GONE);
    }

    public Uri getItemUri(int position) {
        int count = getPhotoCount();
        if (count == 0) {
            // With no photos, slot 0 is the camera tile and the rest are add tiles, e.g. camera,
            // plus, plus when maxCount is at least 3.
            return position == 0 ? cameraUri : plusUri;
        } else {
            // With photos, positions past the end of the list are add tiles; e.g. 2 photos make
            // positions 2 to 4 plus tiles.
            return position < count ? (Uri) items.get(position) : plusUri;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored; every call inflates a fresh cell.
        return createItemView(position);
    }

    @Override
    public int getCount() {
        // Adds three extra cells beyond the photos, capped at maxCount: 2 photos with maxCount 9
        // gives 5.
        int rawCount = getPhotoCount() + 3;
        return Math.min(rawCount, maxCount);
    }

    private int getPhotoCount() {
        return items != null ? items.size() : 0;
    }
}
