/*
 * Builds one page fragment per image URL for the album pager. The media type at the same index
 * chooses between FeedAlbumFragment and FeedVideoFragment, and the URLs are passed in the fragment
 * arguments. The page count follows imageUrls alone. A missing type defaults to 1, and a missing
 * URL becomes an empty string.
 */
package com.meituan.android.myfriends.feed.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sankuai.android.spawn.utils.CollectionUtils;

import java.util.ArrayList;

public class FeedAlbumPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> imageUrls;
    private ArrayList<String> thumbUrls;
    private int[] mediaTypes;

    public FeedAlbumPagerAdapter(FragmentManager fm, ArrayList<String> imageUrls, ArrayList<String> thumbUrls, int[] mediaTypes) {
        super(fm);
        this.imageUrls = imageUrls;
        this.thumbUrls = thumbUrls;
        this.mediaTypes = mediaTypes;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        Fragment fragment = null;
        // Types 0 and 1 get an image fragment, and type 2 gets a video fragment that also receives
        // its thumbnail URL. Any other type returns null.
        if (getMediaType(position) == 1 || getMediaType(position) == 0) {
            args.putString("feed_img_url", getImageUrl(position));
            fragment = new FeedAlbumFragment();
            fragment.setArguments(args);
        } else if (getMediaType(position) == 2) {
            args.putString("feed_img_url", getImageUrl(position));
            args.putString("feed_thumb_url", getThumbUrl(position));
            fragment = new FeedVideoFragment();
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(imageUrls) ? 0 : imageUrls.size();
    }

    private String getImageUrl(int position) {
        return !CollectionUtils.isEmpty(imageUrls)
                && position >= 0 && position < imageUrls.size() ?
                imageUrls.get(position) : "";
    }

    private String getThumbUrl(int position) {
        return !CollectionUtils.isEmpty(thumbUrls)
                && position >= 0 && position < thumbUrls.size() ?
                thumbUrls.get(position) : "";
    }

    private int getMediaType(int position){
        // A null or empty array, or an index past the end, gives type 1. For example, position 3
        // with only two types shows an image page.
        return (mediaTypes != null && mediaTypes.length > 0 && position <= mediaTypes.length-1) ? mediaTypes[position] : 1;
    }
}
