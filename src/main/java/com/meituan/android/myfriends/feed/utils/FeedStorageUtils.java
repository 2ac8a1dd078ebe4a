/*
 * Opens the key-value storage named "homepage_feed" for a context, so that storage name is kept in
 * one place.
 */
package com.meituan.android.myfriends.feed.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.cipstorage.KeyValueStorage;

public class FeedStorageUtils {
    public static KeyValueStorage getFeedStorage(@NonNull Context context) {
        return KeyValueStorage.instance(context, "homepage_feed");
    }
}
