/*
 * setPhotos rebuilds one child per shown item: a plain image view for a photo, or a
 * FeedVideoItemView for a video. Child index therefore equals item index, which the click handler
 * and both layout passes rely on. onMeasure fits three equal square cells and two gaps into the
 * given width and sizes every child to the same square. onLayout then places the children row by
 * row using the first child's measured size. A tap on a video cell goes to the video listener; any
 * other tap goes to the photo listener and then to the exit-animation listener, which gets rects
 * for the photo cells only.
 */
package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.meituan.android.myfriends.common.utils.DisplayUtils;
import com.meituan.android.myfriends.feed.album.FeedAlbumUtils;
import com.meituan.android.myfriends.feed.model.FeedModel;
import com.meituan.android.myfriends.feed.model.FeedPhotoModel;

import java.util.ArrayList;

/**
 * The photos and videos of a feed entry in rows of three, at most maxPhotoCount of them. With the
 * NORMAL style a single photo is shown twice as large; videos show their cover with a play mark.
 * A tap on a photo reports its grid position and bitmap, and, for the album's zoom-in, the photos
 * without the videos, the tapped photo's place among them and the screen rects of the photo cells.
 */
public class FeedGridPhotoView extends ViewGroup {

    public enum GridPhotoStyle {
        NORMAL,
        SQUARED,
    }

    public interface GridPhotoClickListener {
        void onGridPhotoClick(int pos, Bitmap bitmap);
    }

    public interface GridPhotoExitAnimListener {
        void onGridPhotoExitAnim(int pos, FeedPhotoModel model, ArrayList<Rect> rectList);
    }

    public interface GridVideoClickListener {
        void onGridVideoClick(int pos, String videoUrl);
    }

    private static final int COLUMNS = 3;

    private final int spacing;
    private GridPhotoStyle style = GridPhotoStyle.SQUARED;
    private int maxPhotoCount = 9;
    private String moduleName;
    private FeedModel feedModel;
    private GridPhotoClickListener photoClickListener;
    private GridPhotoExitAnimListener exitAnimListener;
    private GridVideoClickListener videoClickListener;

    public FeedGridPhotoView(Context context) {
        this(context, null);
    }

    public FeedGridPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4dp gap between cells, both across and down, used by both onMeasure and onLayout.
        spacing = DisplayUtils.dpToPx(context, 4);
    }

    public void setStyle(GridPhotoStyle style) {
        this.style = style;
        requestLayout();
    }

    public void setMaxPhotoCount(int maxPhotoCount) {
        // Takes effect only at the next setPhotos; the current children are not rebuilt.
        this.maxPhotoCount = maxPhotoCount;
    }

    public void setPhotoModuleName(String name) {
        this.moduleName = name;
    }

    public void setOnPhotoClickListener(GridPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    public void setOnExitAnimClickListener(GridPhotoExitAnimListener listener) {
        this.exitAnimListener = listener;
    }

    public void setOnVideoClickListener(GridVideoClickListener listener) {
        this.videoClickListener = listener;
    }

    public void setPhotos(FeedModel model) {
        // Old children are removed first so the new ones start at index 0 and match their photo
        // positions.
        removeAllViews();
        feedModel = model;
        FeedPhotoModel photos = model.feedPhotoModel;
        if (photos == null || photos.photos == null) {
            return;
        }
        int count = Math.min(photos.photos.length, maxPhotoCount);
        // This is the size requested for image loading, a third of the screen width. It ignores
        // the gaps and the view's real width, which onMeasure uses instead.
        int cellSize = DisplayUtils.getScreenWidth(getContext()) / COLUMNS;
        for (int i = 0; i < count; i++) {
            // Falls back to the full photo url when there is no thumbnail list or it is shorter
            // than the photos.
            String thumb = photos.thumbnailsPhotos != null && i < photos.thumbnailsPhotos.length
                    ? photos.thumbnailsPhotos[i] : photos.photos[i];
            DPNetworkImageView image = new DPNetworkImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (moduleName != null) {
                image.withModule(moduleName);
            }
            View cell;
            if (isVideo(photos, i)) {
                FeedVideoItemView video = new FeedVideoItemView(getContext(), image);
                video.setCover(i, cellSize, thumb);
                video.setVideoData(photos.photos[i], "");
                video.setPlayerMode(2);
                cell = video;
            } else {
                image.withImageSize(cellSize, cellSize).loadImage(thumb);
                cell = image;
            }
            final int position = i;
            // position is captured per cell, so each listener reports its own index.
            cell.setOnClickListener(v -> onCellClick(position));
            addView(cell);
        }
    }

    /**
     * A missing or too-short types array makes the item count as a photo.
     */
    private static boolean isVideo(FeedPhotoModel photos, int index) {
        return photos.types != null && index < photos.types.length
                && photos.types[index] == FeedPhotoModel.TYPE_VIDEO;
    }

    private void onCellClick(int position) {
        FeedPhotoModel photos = feedModel.feedPhotoModel;
        if (isVideo(photos, position)) {
            if (videoClickListener != null) {
                videoClickListener.onGridVideoClick(position, photos.photos[position]);
            }
            return;
        }
        // A photo cell is the image view itself. The bitmap passed on is null when no
        // BitmapDrawable is shown.
        Drawable shown = ((ImageView) getChildAt(position)).getDrawable();
        if (photoClickListener != null) {
            photoClickListener.onGridPhotoClick(position,
                    shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null);
        }
        if (exitAnimListener != null) {
            // With no videos the whole photo model is copied; otherwise
            // FeedAlbumUtils.filterImagePhotos builds it from the feed model.
            FeedPhotoModel images = FeedAlbumUtils.countVideos(photos) == 0
                    ? photos.copyOf() : FeedAlbumUtils.filterImagePhotos(feedModel);
            ArrayList<Rect> rects = new ArrayList<>();
            int imageIndex = -1;
            for (int i = 0; i < getChildCount(); i++) {
                if (!isVideo(photos, i)) {
                    // imageIndex counts only photo cells. With types photo, video, photo, tapping
                    // position 2 gives imageIndex 1 and two rects.
                    if (i == position) {
                        imageIndex = rects.size();
                    }
                    Rect rect = new Rect();
                    getChildAt(i).getGlobalVisibleRect(rect);
                    rects.add(rect);
                }
            }
            if (images != null) {
                // The tapped cell's current drawable is handed to the listener inside the model.
                images.bitmap = shown;
            }
            exitAnimListener.onGridPhotoExitAnim(imageIndex, images, rects);
        }
    }

    private int cellSize(int width) {
        // Three equal cells and two gaps fill the width. For example, 1080 px with 12 px spacing
        // gives (1080 - 24) / 3 = 352.
        return (width - spacing * (COLUMNS - 1)) / COLUMNS;
    }

    private boolean isSingleLarge() {
        return style == GridPhotoStyle.NORMAL && getChildCount() == 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int count = getChildCount();
        int height = 0;
        if (isSingleLarge()) {
            // A lone NORMAL photo spans two columns and the gap between them: 352 * 2 + 12 = 716.
            cell = cell * 2 + spacing;
            height = cell;
        } else if (count > 0) {
            // Rows round up: 4 cells give 2 rows and a height of 2 * 352 + 12 = 716. With no
            // children the height stays 0.
            int rows = (count + COLUMNS - 1) / COLUMNS;
            height = rows * cell + (rows - 1) * spacing;
        }
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child has the same measured size, so the first child's width gives the cell size,
        // including the enlarged single cell.
        int cell = getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Positions are relative to this view. With a 352 cell and a 12 gap, child 4 sits in
            // column 1, row 1, at left 364 and top 364.
            int left = (i % COLUMNS) * (cell + spacing);
            int top = (i / COLUMNS) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
