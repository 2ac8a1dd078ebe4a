package com.dianping.titans.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Local ids name image files of this device to a page: knbmedia://local/&lt;path&gt;?query. The web
 * container serves them to the page; getFile turns one back into its file.
 */
public final class LocalIdUtils {

    public static final String SCHEME = "knbmedia";

    private LocalIdUtils() {
    }

    /**
     * The existing file a local id names, or null (also for anything that isn't a local id).
     */
    public static File getFile(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return null;
        }
        Uri uri = Uri.parse(localId);
        if (!SCHEME.equals(uri.getScheme()) || TextUtils.isEmpty(uri.getPath())) {
            return null;
        }
        File file = new File(uri.getPath());
        return file.isFile() ? file : null;
    }

    public static class Builder {
        private final Uri.Builder builder;

        public Builder(File file) {
            builder = new Uri.Builder().scheme(SCHEME).authority("local").path(file.getAbsolutePath());
        }

        public Builder appendQuery(String name, String value) {
            builder.appendQueryParameter(name, value);
            return this;
        }

        public String build() {
            return builder.build().toString();
        }
    }
}
