package com.dianping.imagemanager.utils;

import android.net.Uri;

import com.dianping.imagemanager.base.ImageRuntime;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StreamOpener {
    public StreamOpener() {
    }

    public static InputStream openStream(String path) {
        InputStream is = null;

        try {
            if (StreamOpener.isContentUri(path)) {
                Uri uri = Uri.parse(path);
                is = ImageRuntime.getInstance().contentResolver.openInputStream(uri);
            } else {
                is = new FileInputStream(path);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is;
    }

    public static boolean isContentUri(String url) {
        // Null and empty strings count as non-content paths, so openStream hands them to
        // FileInputStream.
        return url == null || url.length() == 0 ? false : url.startsWith("content://");
    }
}
