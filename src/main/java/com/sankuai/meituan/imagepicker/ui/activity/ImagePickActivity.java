/*
 * Shows the device's images as a selectable grid, optionally preceded by a camera cell, and hands
 * selection, preview and photo-taking off to other screens. initData starts a MediaStore loader
 * whose query depends on bucketId and bucketName, which are set when the album selector reports a
 * choice. onLoadFinished records which rows point at files that no longer exist and feeds the
 * cursor to ImagePickAdapter. Checking a cell updates the inherited selectedUris and refreshes
 * both bottom buttons. ImagePreviewActivity is started with request code 1, and the list it
 * returns replaces selectedUris.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.android.ui.widget.MessageBar;
import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.imagepicker.ui.block.PhotoGridItemView;
import com.sankuai.meituan.imagepicker.util.ImageCursorLoader;
import com.sankuai.meituan.review.image.common.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickActivity extends ImagePickBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, ImageAlbumSelectorDialogFragment.OnAlbumSelectedListener,
        ImageAlbumSelectorDialogFragment.OnAlbumDismissListener {
    /**
     * Created on the first finished load and reused afterwards; later loads only swap its cursor.
     */
    private ImagePickAdapter adapter;
    /**
     * Entry i holds how many rows from 0 through i point at missing files; it is rebuilt on every
     * load, so it always matches the current cursor.
     */
    private List<Integer> missingCounts = new ArrayList<>();
    public ImageLoader imageLoader;
    private LinearLayout progressContainer;
    private GridView gridView;
    private TextView previewButton;
    private TextView completeButton;
    /**
     * Both stay null until an album is picked; the loader filters by bucket only when both are
     * non-empty.
     */
    private String bucketId;
    private String bucketName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_activity_image_pick);
        // Views must be bound before the empty view is inserted and before the listeners and
        // button state below are set.
        bindViews();
        // The empty view takes the grid's place above the bottom bar while the grid is empty.
        final ViewGroup gridParent = (ViewGroup) gridView.getParent();
        final View emptyView = getLayoutInflater().inflate(R.layout.imagepicker_empty_image_view, gridParent, false);
        gridParent.addView(emptyView, gridParent.indexOfChild(gridView) + 1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        gridView.setEmptyView(emptyView);
        imageLoader = new ImageLoader(this, imageCache);
        imageLoader.setDefaultImage(R.drawable.imagepicker_deallist_default_image);
        completeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        // Sets button state from whatever selection the base class already holds, before any image
        // has loaded.
        updatePreviewButton();
        updateCompleteButton();
        setupUi();
    }

    @Override
    protected void initData() {
        super.initData();
        setupAlbumButton();
        // Loader id 0 is the only loader here; onAlbumSelected restarts this same id.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onExit() {
        super.onExit();
        finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one startPreview uses, so only results coming back from the
        // preview screen are handled.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                // The preview screen's selection replaces this one wholesale;
                // notifyDataSetInvalidated makes the grid rebind every cell so the checkboxes
                // match it.
                selectedUris = data.getParcelableArrayListExtra("results");
                if (adapter != null) {
                    adapter.notifyDataSetInvalidated();
                }
                updateCompleteButton();
                updatePreviewButton();
            }
        }
    }

    private void bindViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        previewButton = (TextView) findViewById(R.id.btn_preview);
        completeButton = (TextView) findViewById(R.id.btn_complete);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
    }

    /**
     * Puts an album button into the action bar. Each click toggles the album selector fragment in
     * the R.id.album container: it is removed if present, otherwise added with the current
     * bucketId. commitAllowingStateLoss lets the transaction run even after state has been saved,
     * at the cost of it not being restored.
     */
    private void setupAlbumButton() {
        final View view = getLayoutInflater().inflate(R.layout.imagepicker_layout_image_album, null);
        final Button button = (Button) view.findViewById(R.id.text);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.album);
                if (fragment instanceof ImageAlbumSelectorDialogFragment) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().add(R.id.album,ImageAlbumSelectorDialogFragment.newInstance(bucketId)).commitAllowingStateLoss();
                }
            }
        });
        // Without an action bar the button is inflated but never shown.
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setCustomView(view, new ActionBar.LayoutParams(Gravity.RIGHT));
        }
    }

    @Override
    public void onAlbumSelected(final String bucketId, final String bucketName) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {
            ((Button) getSupportActionBar().getCustomView().findViewById(R.id.text)).setText(bucketName);
        }
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onAlbumDismissed() {
        // Removes the selector only if it is still attached, so a second dismiss does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.album);
        if (fragment instanceof ImageAlbumSelectorDialogFragment) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Only _ID and DATA are read; DATA is the file path used for existence checks and Uris.
        final String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        // Keeps rows whose path contains a dot; once a bucket is chosen, its id is passed as a
        // bound argument rather than concatenated into the query.
        String selection = "_data like '%.%' ";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(bucketName)) {
            selection = MediaStore.Images.Media.BUCKET_ID + "=? AND " + MediaStore.Images.Media.DATA
                    + " like '%.%' ";
            selectionArgs = new String[] { bucketId };
        }
        // Newest first by DATE_ADDED, with _ID descending breaking ties; ImagePreviewActivity uses
        // the same query, so both screens list images in the same order.
        return new ImageCursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection,
                selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // A null cursor leaves the grid and the progress indicator as they were.
        if (data != null) {
            // running count of missing files up to each row, used to map grid positions to preview positions
            int missingCount = 0;
            missingCounts.clear();
            // Rewinds before the scan because the cursor may already have been read. Example: rows
            // 0..4 with only row 1 missing give missingCounts [0,1,1,1,1].
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                File file = new File(data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA)));
                if (!file.exists()) {
                    missingCount++;
                }
                missingCounts.add(missingCount);
            }
            if (adapter == null) {
                adapter = new ImagePickAdapter(this, data);
                gridView.setAdapter(adapter);
            } else {
                // swapCursor, unlike changeCursor, does not close the old cursor, which the loader
                // owns.
                adapter.swapCursor(data);
            }
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Cursor adapter whose position 0 is a camera cell when the inherited showCameraItem is set,
     * which shifts every image down by one.
     */
    private class ImagePickAdapter extends CursorAdapter {

        public ImagePickAdapter(final Context context, final Cursor c) {
            super(context, c, false);
        }

        @Override
        public int getCount() {
            // Example: 5 images with the camera cell on give a count of 6.
            return showCameraItem ? super.getCount() + 1 : super.getCount();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup viewGroup) {
            View view;
            // Non-camera positions map to cursor row position-1 when the camera cell is on,
            // otherwise to row position; for example, position 3 with the camera cell reads row 2.
            if (position > 0 || !showCameraItem) {
                if (!mCursor.moveToPosition(showCameraItem ? position - 1 : position)) {
                    // A row that cannot be reached gets a fresh, unbound view instead of a
                    // recycled one.
                    view = newView(mContext, mCursor, viewGroup);
                } else {
                    view = convertView == null ? newView(mContext, mCursor, viewGroup) : convertView;
                    bindView(view, mContext, mCursor);
                }
            } else {
                view = convertView == null ? newView(mContext, mCursor, viewGroup) : convertView;
                // The camera cell is bound with a null cursor, which bindView turns into
                // setData(false).
                bindView(view, mContext, null);
            }
            return view;
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
            final PhotoGridItemView itemView = new PhotoGridItemView(context);
            itemView.setListener(new PhotoGridItemView.OnItemActionListener() {
                @Override
                public void onItemClick(final View view, final int position, final long itemId, final Uri itemUri) {
                    // The position here is the cursor row plus one, as bindView sets it.
                    if (position > 0 || !showCameraItem) {
                        if (itemUri != null && new File(itemUri.getPath()).exists()) {
                            // Maps a grid row to its index in the preview list, which leaves out
                            // missing files. With rows 0..4 and row 1 missing, clicking row 3
                            // gives position 4; missingCounts[3] is 1, so the preview starts at
                            // 4-1-1 = 2.
                            startPreview(position - 1 - missingCounts.get(position - 1), false);
                        } else {
                            new MessageBar(itemView,getString(R.string.imagepicker_image_can_not_load), -1).show();
                        }
                    } else {
                        // Camera cell: hands over to TakePhotoActivity with the current limit and
                        // selection. FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result
                        // target on, so TakePhotoActivity answers whoever started this one, and
                        // this screen finishes.
                        final Intent intent = TakePhotoActivity.createIntent(limitCount, completionText, cameraUri,
                                selectedUris);
                        intent.putExtra("custom_format_list", customFormatList);
                        intent.putExtra("custom_size", customSize);
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onItemCheckedChanged(final CompoundButton buttonView, final int position,
                        final long itemId, final Uri itemUri, final boolean checked) {
                    // bindView gives missing files a null uri, so those cells are unchecked again
                    // and a message is shown. A non-null uri whose file has disappeared since
                    // binding changes nothing.
                    if (itemUri != null) {
                        if (new File(itemUri.getPath()).exists()) {
                            // canSelect decides first; when it refuses, the box is unchecked and
                            // the buttons are left alone.
                            if (!canSelect(itemUri)) {
                                buttonView.setChecked(false);
                            } else {
                                // When updateSelection refuses the change, the box is flipped back
                                // with the item view's prevent-select flag turned on just for that
                                // call.
                                if (!updateSelection(itemUri, checked)) {
                                    itemView.setPreventSelectListener(true);
                                    buttonView.setChecked(!checked);
                                    itemView.setPreventSelectListener(false);
                                }
                                // Both buttons are refreshed after every change that got past
                                // canSelect, whether updateSelection accepted it or not.
                                updatePreviewButton();
                                updateCompleteButton();
                            }
                        }
                    } else {
                        buttonView.setChecked(false);
                        new MessageBar(itemView,getString(R.string.imagepicker_image_can_not_load), -1).show();
                    }
                }
            });
            return itemView;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            // The row position plus one is passed as the item position, matching the offset
            // onItemClick subtracts. A file missing on disk is bound with id 0, a null uri and
            // unchecked; an existing one is checked when selectedUris contains its file Uri.
            if (cursor != null) {
                final long itemId = cursor
                        .getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                final String path = cursor
                        .getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                final File file = new File(path);
                if (file != null && file.exists()) {
                    final Uri uri = Uri.fromFile(file);
                            ((PhotoGridItemView) view).bind(imageLoader, cursor.getPosition() + 1, itemId, uri, selectedUris.contains(uri));
                } else {
                    ((PhotoGridItemView) view).bind(imageLoader, cursor.getPosition() + 1, 0, null, false);
                }
            } else {
                ((PhotoGridItemView) view).setData(false);
            }
            
        }
    }

    /**
     * Example: with 3 selected the label is "(3)" followed by completionText; with none it is
     * completionText alone, disabled and grey.
     */
    private void updateCompleteButton() {
        String prefix = "";
        if (!CollectionUtils.isEmpty(selectedUris)) {
            prefix = "(" + selectedUris.size() + ")";
        }
        completeButton.setText(prefix + completionText);
        completeButton.setEnabled(!CollectionUtils.isEmpty(selectedUris));
        completeButton.setTextColor(!CollectionUtils.isEmpty(selectedUris) ? getResources().getColor(R.color.green)
                : getResources().getColor(R.color.black3));
    }

    /**
     * Enabled and green only while something is selected.
     */
    private void updatePreviewButton() {
        previewButton.setEnabled(!CollectionUtils.isEmpty(selectedUris));
        previewButton.setTextColor(!CollectionUtils.isEmpty(selectedUris) ? getResources().getColor(R.color.green)
                : getResources().getColor(R.color.black3));
    }

	@Override
	public void onClick(View v) {
		// Preview opens in select mode at index 0 with no bucket extras, so the preview screen
		// shows the selection itself; Complete calls the inherited submit with RESULT_OK.
		int id = v.getId();
		if (id == R.id.btn_preview) {
			startPreview(0, true);
		} else if (id == R.id.btn_complete) {
			submit(Activity.RESULT_OK);
		}

	}

	/**
	 * mode true previews the selection; mode false previews the current album starting at index
	 * start, so the bucket and position are added only in that case. Request code 1 routes the
	 * result back to onActivityResult.
	 */
	private void startPreview(int start, boolean mode) {
		Intent intent = new Intent(this, ImagePreviewActivity.class);
		intent.putExtra("select_mode", mode);
		intent.putExtra("selected",
				selectedUris);
		intent.putExtra("lmits", limitCount);
		intent.putExtra("alert_text", alertText);
		intent.putExtra("custom_size",
				customSize);
		intent.putExtra("custom_format_list",
				customFormatList);
		if (!mode) {
			intent.putExtra("bucket_id", bucketId);
			intent.putExtra("bucket_name", bucketName);
			intent.putExtra("pos", start);
		}
		intent.setPackage(getPackageName());
		startActivityForResult(intent, 1);
	}

	/**
	 * Builds an implicit intent, addressed by action string, carrying the limit, label,
	 * preselected Uris and a results list; the "lmits" and "selected" keys match those
	 * startPreview sends.
	 */
	public static Intent createPickIntent(int limitCount,
			String completionText, ArrayList<Uri> selectedUris,
			ArrayList<Uri> resultUris) {
		Intent intent = new Intent("com.meituan.android.intent.action.pick_review_photo");
		intent.putExtra("lmits", limitCount);
		intent.putExtra("completion_text", completionText);
		intent.putExtra("selected", selectedUris);
		intent.putExtra("results", resultUris);
		return intent;
	}

}
