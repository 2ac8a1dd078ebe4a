/*
 * Helpers that open the album screen and prepare its data. filterImagePhotos builds a
 * FeedPhotoModel that keeps only image entries, type 0 or 1, and drops type 2. It also copies the
 * feed's fields, preferring live like and comment numbers from the comment model.
 * startAlbumActivity passes the photos and the cover drawable to FeedAlbumActivity through static
 * fields and passes the selected URL and the source rects in the intent. toAlbumUrl,
 * replaceSizeParam and toWebpUrl rewrite an image URL into a sized variant, adding a .webp suffix
 * on some hosts.
 */
package com.meituan.android.myfriends.feed.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.myfriends.feed.model.FeedCommentModel;
import com.meituan.android.myfriends.feed.model.FeedModel;
import com.meituan.android.myfriends.feed.model.FeedPhotoModel;

import java.util.ArrayList;

public class FeedAlbumUtils {
    /**
     * Returns an empty FeedPhotoModel when the input, its photo model or its photos array is null.
     * It returns null when every entry is a video. For example, types [0, 2, 1] give length 3 - 1
     * = 2, and indexes 0 and 2 are copied to slots 0 and 1.
     */
    public static FeedPhotoModel filterImagePhotos(FeedModel feedModel) {
        FeedPhotoModel imagePhotos = new FeedPhotoModel();
        if (feedModel != null && feedModel.feedPhotoModel != null && feedModel.feedPhotoModel.photos != null) {
            FeedPhotoModel photos = feedModel.feedPhotoModel;
            FeedCommentModel commentModel = feedModel.feedCommentModel;
            // The output size is the total count minus the type-2 entries. It counts on the types
            // array being parallel to photos and as long as it.
            int length = photos.photos.length - FeedAlbumUtils.countVideos(photos);
            int k = 0; //影响到多少张图
            if (length > 0) {
                imagePhotos.thumbnailsPhotos = new String[length];
                imagePhotos.photos = new String[length];
                imagePhotos.types = new int[length];
                imagePhotos.uploadTimes = new String[length];
                imagePhotos.titles = new String[length];
                imagePhotos.feedbackId = photos.feedbackId;
                imagePhotos.feedContent = photos.feedContent;
                // When a comment model exists, its like count, comment count and own-like flag win
                // over the values stored with the photos. The boolean hasOwnLike is stored as 1 or
                // 0.
                imagePhotos.likeCount = commentModel != null ? commentModel.likeCount : photos.likeCount;
                imagePhotos.commentCount = commentModel != null ? commentModel.commentCount : photos.commentCount;
                imagePhotos.feedDetailUrl = photos.feedDetailUrl;
                imagePhotos.feedStar = photos.feedStar;
                imagePhotos.hasOwnLike = commentModel != null ? (commentModel.hasOwnLike ? 1 : 0) : photos.hasOwnLike;
                imagePhotos.feedType = photos.feedType;
                imagePhotos.feedUserId = photos.feedUserId;
                imagePhotos.ID = photos.ID;
                imagePhotos.reviewType = feedModel.reviewType;

                for(int i = 0; i < photos.photos.length; ++i) {
                    if(photos.types[i] == 1 || photos.types[i] == 0) {
                        imagePhotos.thumbnailsPhotos[k] = photos.thumbnailsPhotos[i];
                        imagePhotos.photos[k] = photos.photos[i];
                        imagePhotos.types[k] = photos.types[i];
                        imagePhotos.uploadTimes[k] = photos.uploadTimes[i];
                        imagePhotos.titles[k] = photos.titles[i];
                        ++k;
                    }
                }
            } else {
                // A feed made only of videos gives null instead of an empty model, so callers must
                // check for null.
                imagePhotos = null;
            }
        }
        return imagePhotos;
    }

    /**
     * Counts the entries whose type is 2. A null model or null types array gives 0.
     */
    public static int countVideos(FeedPhotoModel photos) {
        int count = 0;
        if(photos != null && photos.types != null){
            int[] types = photos.types;
            int[] typeArray = types;
            int typeCount = types.length;
            for (int index = 0; index < typeCount; ++index) {
                int type = typeArray[index];
                count += type == 2 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Does nothing when the context or photos are null, or when selectedIndex is outside 0 to
     * photos.length - 1. The photo model and the cover drawable go through static fields of
     * FeedAlbumActivity, not the intent, so the activity must read them from there.
     */
    public static void startAlbumActivity(Context context, int selectedIndex,
                                          FeedPhotoModel feedPhotoModel, int fromFeedPage, ArrayList<Rect> feedRect) {
        if (context != null && feedPhotoModel != null
                && feedPhotoModel.photos != null
                && selectedIndex >= 0 && selectedIndex < feedPhotoModel.photos.length) {
            String selectedUrl = feedPhotoModel.photos[selectedIndex];
            ArrayList<FeedPhotoModel> pendingPhotos = new ArrayList<>();
            // The activity gets a copy of the model, so changes it makes do not reach the caller's
            // feed model.
            pendingPhotos.add(feedPhotoModel.copyOf());
            Intent intent = new Intent("com.meituan.android.intent.action.myfriend_feed_album");
            Bundle bundle = new Bundle();
            FeedAlbumActivity.pendingPhotos = pendingPhotos;
            FeedAlbumActivity.pendingDrawable = feedPhotoModel.bitmap;
            bundle.putString("arg_selected_url", selectedUrl);
            bundle.putInt("arg_from_feed_page", fromFeedPage);
            bundle.putParcelableArrayList("arg_feed_rect_photos", feedRect);
            intent.putExtras(bundle);
            // Setting the package limits the implicit action to activities inside this app.
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
            // overridePendingTransition(0, 0) turns off the system window animation, so the
            // album's own enter animation is the only one seen.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Picks the 800.480 size variant of the image URL.
     */
    public static String toAlbumUrl(String bitmapUrl) {
        return replaceSizeParam(bitmapUrl, "/800.480/");
    }

    public static String replaceSizeParam(String bitmapUrl, String placeHolder) {
        if (TextUtils.isEmpty(bitmapUrl)) {
            return "";
        } else {
            return toWebpUrl(bitmapUrl.replace("/w.h/", placeHolder));
        }
    }

    /**
     * Appends ".webp" only when the URL does not already end in .webp (in any case) and its host
     * matches one of two image hosts. Other URLs come back unchanged, and an empty one comes back
     * as "".
     */
    public static String toWebpUrl(String originUrl) {
        // Below API 18, and on the device model named here, the URL is returned as is, before the
        // empty check, so a null input is returned as null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || "Nokia_X".equals(Build.MODEL)) {
            return originUrl;
        }
        String url;
        if (TextUtils.isEmpty(originUrl)) {
            url = "";
        } else {
            url = originUrl;
            if (!originUrl.toLowerCase().endsWith(".webp")) {
                // 只有这两个图片域名需要加.webp后缀
                String host = Uri.parse(originUrl).getHost();
                // The host match is by substring, so any host that contains one of these names
                // also gets the suffix.
                if (!TextUtils.isEmpty(host) &&
                        (host.contains("p0.cdn.example") || host.contains("p1.cdn.example"))) {
                    url = originUrl + ".webp";
                }
            }
        }
        return url;
    }
}
