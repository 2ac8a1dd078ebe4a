/*
 * Builds an image request with fluent setters, then into() either gives it to the host loader
 * registered as "Proxy_ImageLoader" or loads it itself. A resource id is set at once. A URL is
 * downloaded on the IO pool, downsampled toward the requested size and posted back to the main
 * thread. A failed download shows the error image when one is set, else leaves the placeholder or
 * whatever the view held.
 */
package com.sankuai.xm.integration.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.xm.base.util.IoUtil;
import com.sankuai.xm.file.proxy.FileProxyUtils;
import com.sankuai.xm.integration.ProxyManager;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpUtils;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.io.InputStream;
import java.util.Map;

/**
 * Loads chat images into views: through the host's loader when there is one, else itself (a
 * resource directly, a URL on a pool thread, with the file server's auth headers for IM files).
 */
public class ImageLoader {
    /**
     * The context is carried in the request, but the built-in path never reads it; the view's own
     * resources resolve resId.
     */
    public static Request load(Context context, int resId) {
        Request request = new Request();
        request.context = context;
        request.resId = resId;
        return request;
    }

    public static Request load(String url) {
        Request request = new Request();
        request.url = url;
        return request;
    }

    public static class Request {
        Context context;
        int resId;
        String url;
        int width;
        int height;
        ImageScaleType scaleType;
        boolean gif;
        boolean autoPlay = true;
        /**
         * The built-in path never reads loopCount or type; autoPlay matters there only for an
         * animated resource drawable.
         */
        int loopCount = -1;
        int type;
        int errorImage;
        int placeholder;

        public Request size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The scale type by its ImageScaleType index.
         */
        public Request scaleType(int scaleType) {
            // The index must be an ImageScaleType ordinal (0 to 7); any other value throws
            // ArrayIndexOutOfBoundsException here. ImageScaleType.fromScaleType produces such an
            // index.
            this.scaleType = ImageScaleType.values()[scaleType];
            return this;
        }

        public Request asGif() {
            gif = true;
            return this;
        }

        public Request autoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Request loopCount(int loopCount) {
            this.loopCount = loopCount;
            return this;
        }

        public Request setType(int type) {
            this.type = type;
            return this;
        }

        public Request setErrorImage(int errorImage) {
            this.errorImage = errorImage;
            return this;
        }

        public Request setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public int getResId() {
            return resId;
        }

        public void into(View target) {
            // A target that is not an ImageView is ignored, even when a host loader exists.
            if (!(target instanceof ImageView)) {
                return;
            }
            ImageView view = (ImageView) target;
            // The host loader takes the whole request, so scale type, placeholder and error image
            // are left to it.
            IImageLoader host = ProxyManager.getProxy("Proxy_ImageLoader");
            if (host != null) {
                host.load(this, view);
                return;
            }
            if (scaleType != null) {
                view.setScaleType(scaleType.toScaleType());
            }
            // No URL means a resource request, applied to the view on the caller's thread.
            if (url == null) {
                view.setImageResource(resId);
                Drawable drawable = view.getDrawable();
                // Only a drawable that is Animatable is started, and only when the request asked
                // for a GIF with autoplay on.
                if (gif && autoPlay && drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
                return;
            }
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            fetch(view);
        }

        private void fetch(final ImageView view) {
            // The handler is bound to the main looper, not the caller's, so the result reaches the
            // view on the UI thread wherever into() was called.
            final Handler main = new Handler(Looper.getMainLooper());
            IoTaskScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = download();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap stands for every failure of download(): a non-200
                            // status, an I/O error, an exception or data that does not decode.
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            } else if (errorImage != 0) {
                                view.setImageResource(errorImage);
                            }
                        }
                    });
                }
            });
        }

        private Bitmap download() {
            HttpConnection connection = null;
            InputStream in = null;
            try {
                connection = HttpUtils.openConnection(url);
                // Headers from FileProxyUtils for this URL and its request tag are copied onto the
                // connection before the response code is read.
                Map<String, String> headers = FileProxyUtils.getRequestHeaders(url, FileProxyUtils.getRequestTag(url));
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.setHeader(e.getKey(), e.getValue());
                }
                // Any status other than 200 gives null.
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                in = connection.getInputStream();
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                // The whole body is buffered so it can be decoded twice, first for bounds, then
                // for pixels.
                byte[] data = bytes.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                // The sample size doubles while halving once more still leaves both sides at least
                // the requested size. For a 4000x3000 image and a 1000x700 request: 2000x1500
                // passes, so sample 2; 1000x750 passes, so 4; 500 is below 1000, so it stops at 4
                // and decodes 1000x750. With no size set, sample stays 1.
                while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                        && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                // Fresh options drop inJustDecodeBounds, so this decode returns pixels.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (Exception e) {
                return null;
            } finally {
                // Stream and connection are released on every path, including the early return for
                // a non-200 status.
                IoUtil.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
