/*
 * One cell of the image list, where position 0 shows a camera layout and any other position shows
 * a loaded image with a selection check box. bind or setData stores the cell's position, id and
 * Uri and sets the check box; clicks on the image or camera layout, and check changes, are passed
 * with those stored values to the OnItemActionListener set by setListener. The preventSelect flag
 * keeps check changes made by code from reaching that listener.
 */
package com.sankuai.meituan.imagepicker.ui.block;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.review.image.common.ImageLoader;
import com.sankuai.meituan.review.image.common.ImageRequest;
import com.sankuai.meituan.review.utils.ImageUtils;
import com.squareup.picasso.Picasso;

/**
 * 图片列表的单项
 */
public class PhotoGridItemView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public interface OnItemActionListener {
        public void onItemClick(View v, int position, long id, Uri uri);

        public void onItemCheckedChanged(CompoundButton buttonView, int position, long id, Uri uri, boolean isChecked);
    }

    private ImageView imageView = null;
    private LinearLayout cameraLayout = null;
    private CompoundButton checkBox = null;
    private int position;
    private long itemId;
    private Uri uri;
    private OnItemActionListener listener;
    /**
     * While true, onCheckedChanged does not notify the listener.
     */
    private boolean preventSelect;
    private Picasso picasso;

    public PhotoGridItemView(Context context) {
        // Passes null attributes and style 0 to the full constructor.
        this(context, null, 0);
    }

    public PhotoGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.imagepicker_imagelist_griditem, this);
        picasso = Picasso.with(context.getApplicationContext());
        imageView = (ImageView) findViewById(R.id.image);
        cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
        checkBox = (CompoundButton) findViewById(R.id.select);
        imageView.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * Resets the cell to position 0, id 0 and no Uri, so it always shows the camera layout and
     * hides the image and check box.
     */
    public void setData(boolean isChecked) {
        this.position = 0;
        this.itemId = 0;
        this.uri = null;
        // The flag is raised around setChecked so this change made by code does not reach the
        // listener.
        preventSelect = true;
        checkBox.setChecked(isChecked);
        preventSelect = false;
        imageView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        cameraLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        checkBox.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    public void bind(ImageRequest imageRequest, int position, long itemId, Uri uri, boolean isChecked) {
        this.position = position;
        this.itemId = itemId;
        this.uri = uri;
        // The image is loaded with the Uri's EXIF orientation, and the default image resource is
        // passed along with it.
        ImageLoader.loadImage(imageRequest, uri != null ? uri : null, imageView, R.drawable.imagepicker_deallist_default_image,
                ImageUtils.getExifOrientation(uri), null);
        preventSelect = true;
        checkBox.setChecked(isChecked);
        preventSelect = false;
        // Position 0 is the camera cell, so its image and check box are hidden.
        imageView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        cameraLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        checkBox.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both the image and the camera layout report here; v tells which one was clicked.
        if (listener != null) {
            listener.onItemClick(v, position, itemId, uri);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!preventSelect && listener != null) {
            listener.onItemCheckedChanged(buttonView, position, itemId, uri, isChecked);
        }
    }

    /**
     * Lets callers silence check-change callbacks themselves; bind and setData lower the flag
     * after their own setChecked.
     */
    public void setPreventSelectListener(boolean b) {
        this.preventSelect = b;
    }
}
