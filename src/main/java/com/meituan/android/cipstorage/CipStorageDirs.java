package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.File;

/**
 * Storage center of the app: getChannelDir(context, channel, name) gives the private folder of a
 * storage channel (files/cips/&lt;channel&gt;[/&lt;name&gt;]); the caller creates it.
 */
public class CipStorageDirs {
    public static File getChannelDir(Context context, String channel, String name) {
        File dir = new File(new File(context.getFilesDir(), "cips"), channel);
        return name == null ? dir : new File(dir, name);
    }
}
