/*
 * Builds the album list once, when the view is created. It scans the media store for image bucket
 * ids and names, newest first, and counts the images in each bucket. Three parallel lists keep
 * each row's bucket id, plain name and label at the same index, with index 0 for all images and a
 * null id. The bucket passed to newInstance is checked on open; a row click reports that row's id
 * and name to the host activity, then asks the host to dismiss.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sankuai.meituan.imagepicker.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album list over the picker grid: "all images" and one row per media-store bucket with its
 * image count. A pick goes to the activity's {@link OnAlbumSelectedListener}; a pick or a tap
 * outside the list closes it through {@link OnAlbumDismissListener}.
 */
public class ImageAlbumSelectorDialogFragment extends DialogFragment {

    /**
     * Implemented by the hosting activity; bucketId is null for the all-images row.
     */
    public interface OnAlbumSelectedListener {
        void onAlbumSelected(String bucketId, String bucketName);
    }

    /**
     * Implemented by the hosting activity; close() only calls this, and the fragment does not
     * dismiss itself.
     */
    public interface OnAlbumDismissListener {
        void onAlbumDismissed();
    }

    /**
     * bucketId is the album shown as checked; null or empty checks the all-images row.
     */
    public static ImageAlbumSelectorDialogFragment newInstance(String bucketId) {
        ImageAlbumSelectorDialogFragment fragment = new ImageAlbumSelectorDialogFragment();
        Bundle args = new Bundle();
        args.putString("bucket_id", bucketId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imagepicker_album_selector, container, false);
        final List<String> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Each bucket holds a one-element int array so its count can be incremented in place.
        // LinkedHashMap keeps buckets in order of first appearance, which with the date-descending
        // query puts the bucket of the newest image first.
        Map<String, int[]> counts = new LinkedHashMap<>();
        Map<String, String> bucketNames = new LinkedHashMap<>();
        int total = 0;
        // The selection keeps only rows whose _data path contains a dot.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
                "_data like '%.%' ", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // A bucket's name is taken from its first row, the newest image in it.
                    if (!counts.containsKey(id)) {
                        counts.put(id, new int[1]);
                        bucketNames.put(id, cursor.getString(1));
                    }
                    counts.get(id)[0]++;
                    total++;
                }
            } finally {
                cursor.close();
            }
        }
        // Index 0 is all images with a null id, so list positions line up with the ids and names
        // lists.
        ids.add(null);
        names.add(getString(R.string.imagepicker_all_images));
        // total counts every row, so buckets of 7 and 5 images give 12 on this first row.
        labels.add(names.get(0) + " (" + total + ")");
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            ids.add(e.getKey());
            names.add(bucketNames.get(e.getKey()));
            labels.add(bucketNames.get(e.getKey()) + " (" + e.getValue()[0] + ")");
        }

        ListView list = (ListView) view.findViewById(R.id.album_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, labels));
        String current = getArguments() == null ? null : getArguments().getString("bucket_id");
        // An id not in the list (indexOf gives -1) falls back to row 0, so a bucket that no longer
        // holds images opens with all images checked.
        list.setItemChecked(TextUtils.isEmpty(current) ? 0 : Math.max(0, ids.indexOf(current)), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The pick is reported before close(), so the host knows the new album before it
                // is asked to dismiss.
                if (getActivity() instanceof OnAlbumSelectedListener) {
                    ((OnAlbumSelectedListener) getActivity()).onAlbumSelected(ids.get(position), names.get(position));
                }
                close();
            }
        });
        // A tap on the backdrop closes the list without reporting a selection.
        view.findViewById(R.id.album_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    private void close() {
        if (getActivity() instanceof OnAlbumDismissListener) {
            ((OnAlbumDismissListener) getActivity()).onAlbumDismissed();
        }
    }
}
