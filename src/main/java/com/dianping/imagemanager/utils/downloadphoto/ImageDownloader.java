/*
 * Resolves an ImageRequest into a DownloadResult. load tries the memory cache, then a local path
 * or the disk cache, then HTTP. It passes the bytes through the registered PhotoTransformers and
 * stores network bytes on disk. Finally it either returns a file path for type 3 requests or
 * decodes into a bitmap or an animated drawable. exec runs load on the shared four-thread pool and
 * relays events to the listener on the main thread, while execSync runs it on the caller's thread
 * without events. Cancellation is a flag on the request, checked between stages and once per
 * network read chunk.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.dianping.imagemanager.animated.AnimatedImageDrawable;
import com.dianping.imagemanager.animated.webp.AnimatedWebpImage;
import com.dianping.imagemanager.base.ImageEnvironment;
import com.dianping.imagemanager.base.ImageRequestQueue;
import com.dianping.imagemanager.image.cache.CacheType;
import com.dianping.imagemanager.image.cache.ImageCacheManager;
import com.dianping.imagemanager.image.cache.memory.MemoryCache;
import com.dianping.imagemanager.utils.FileUtils;
import com.dianping.imagemanager.utils.ImageManagerLog;
import com.dianping.imagemanager.utils.ImageOrientation;
import com.dianping.imagemanager.utils.ImageTypeUtils;
import com.dianping.imagemanager.utils.PhotoTransformer;
import com.dianping.imagemanager.utils.StatsEvents;
import com.dianping.imagemanager.utils.StreamOpener;
import com.dianping.imagemanager.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images: memory cache, then the local file or the disk cache, then the network (the file
 * is kept in the disk cache), then decodes. Error codes: 1 canceled, 2 not cached (cacheOnly),
 * 3 read or network failure, 4 HTTP status (code2 holds it), 5 undecodable data.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";
    private static final ImageDownloader INSTANCE = new ImageDownloader();

    public static ImageDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the request on the image worker pool; the listener hears on the main thread.
     */
    public void exec(final ImageRequest request, final DownloadListener listener) {
        // A request canceled before a worker picks it up gets only onDownloadCanceled, with no
        // started event.
        ImageRequestQueue.getInstance().add(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    post(listener, request, null, 1);
                    return;
                }
                post(listener, request, null, 0);
                DownloadResult result = load(request, listener);
                // Cancellation takes precedence even over a successful result. Otherwise success
                // posts 3, which reaches onDownloadSucceed through the default case, and any
                // failure posts 2.
                post(listener, request, result, request.isCanceled() ? 1 : result.isSuccess() ? 3 : 2);
            }
        });
    }

    /**
     * The decoded bitmap the memory cache holds for the request, or null.
     */
    public Bitmap getCachedBitmap(ImageRequest request) {
        // Uses the same rule as useMemory in load: requests with imageType above 0, and forced
        // downloads, never read the memory cache, so this returns null for them.
        if (!request.memoryCacheEnabled || request.imageType > 0 || request.forceDownload) {
            return null;
        }
        return MemoryCache.getInstance().getBitmap(request.getCacheKey(), CacheType.DEFAULT, false, false);
    }

    /**
     * Runs the request on the calling thread.
     */
    public DownloadResult execSync(ImageRequest request) {
        // With no listener there are no start, progress or completion events, and the call may
        // block on disk and network reads.
        return load(request, null);
    }

    /**
     * Event codes are 0 started, 1 canceled, 2 failed, and any other value succeeded. A null
     * listener drops the event.
     */
    private static void post(final DownloadListener listener, final DownloadInfo info, final DownloadResult result, final int event) {
        if (listener == null) {
            return;
        }
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0:
                        listener.onDownloadStarted(info);
                        break;
                    case 1:
                        listener.onDownloadCanceled(info);
                        break;
                    case 2:
                        listener.onDownloadFailed(info, result);
                        break;
                    default:
                        listener.onDownloadSucceed(info, result);
                }
            }
        });
    }

    DownloadResult load(final ImageRequest request, final DownloadListener listener) {
        DownloadResult result = new DownloadResult();
        String url = request.getUrl();
        // An empty or null URL fails with code 3 without touching any cache.
        if (TextUtils.isEmpty(url)) {
            result.errorCode = 3;
            return result;
        }
        // Only imageType 0 or -1 requests without forceDownload use the memory cache, both for the
        // lookup here and for the put after decoding.
        boolean useMemory = request.memoryCacheEnabled && request.imageType <= 0 && !request.forceDownload;
        if (useMemory) {
            Bitmap cached = MemoryCache.getInstance().getBitmap(request.getCacheKey(), CacheType.DEFAULT, false, false);
            // A hit returns with no disk access, network or transformers. Width and height come
            // from the cached bitmap, which may be a downsampled one.
            if (cached != null) {
                result.result = cached;
                result.width = cached.getWidth();
                result.height = cached.getHeight();
                result.fromCache = true;
                return result;
            }
        }

        long start = System.currentTimeMillis();
        byte[] data = null;
        String path = localPath(url);
        boolean fromNetwork = false;
        ImageCacheManager disk = ImageCacheManager.getInstance();
        // forceDownload skips the disk cache. cacheDuration caps the age of a disk hit through
        // ImageCacheManager.getFile, where 0 or less accepts any age.
        if (path == null && disk != null && !request.forceDownload) {
            path = disk.getFile(url, request.cacheDuration);
        }
        if (path != null) {
            // fromCache is set for a disk-cache hit but not for a local file.
            result.fromCache = !isLocal(url);
            result.filePath = path;
            // Path requests stop here without reading the bytes, so fileSize, imageType and
            // downloadTime stay unset.
            if (request.imageType == 3) {
                result.result = path;
                return result;
            }
            // A null read, from a missing file or a failed stream, falls through to the code 3
            // failure below.
            data = StreamOpener.isContentUri(path) ? readStream(StreamOpener.openStream(path)) : FileUtils.readFileBytes(new File(path));
        } else if (request.cacheOnly) {
            result.errorCode = 2;
            return result;
        } else {
            // download sets code 4 for an HTTP status or 3 for an IO error. A canceled read
            // returns null with the code still 0.
            data = download(request, listener, result);
            fromNetwork = data != null;
        }
        // Checked after the fetch so that a cancel during the download or disk read reports code
        // 1, overriding any failure code set meanwhile.
        if (request.isCanceled()) {
            result.errorCode = 1;
            return result;
        }
        if (data == null) {
            // Keeps the code 4 or 3 set by download. A null from a file read arrives here with 0
            // and becomes 3.
            if (result.errorCode == 0) {
                result.errorCode = 3;
            }
            return result;
        }
        DownloadContent content = new DownloadContent(url, data);
        // Each transformer receives the previous one's output, and a null return keeps the current
        // content. fromNetwork tells it whether the bytes are freshly fetched.
        for (PhotoTransformer transformer : ImageEnvironment.getListeners()) {
            DownloadContent out = transformer.transform(fromNetwork, content);
            if (out != null) {
                content = out;
            }
        }
        data = content.data;
        // The disk cache stores the transformed bytes. A later disk hit passes them through the
        // transformers again with fromNetwork false.
        if (fromNetwork && disk != null) {
            disk.put(url, data);
        }
        // The time covers cache lookup, fetch, transformers and the disk write, but not decoding.
        result.downloadTime = System.currentTimeMillis() - start;
        result.fileSize = data.length;
        result.imageType = ImageTypeUtils.getImageType(data);
        if (request.imageType == 3) {
            // Only network fetches reach here for type 3, because local and disk hits returned
            // earlier. The path is the disk copy just written; with no disk cache or no stored
            // file, the request fails with code 3.
            String cachedPath = disk != null ? disk.getFile(url, 0) : null;
            result.result = cachedPath;
            result.filePath = cachedPath;
            if (cachedPath == null) {
                result.errorCode = 3;
            }
            return result;
        }
        decode(request, data, result);
        // Only still bitmaps are cached, after any processor has run. Animated drawables are never
        // put in the memory cache.
        if (result.result instanceof Bitmap && useMemory) {
            MemoryCache.getInstance().putBitmap(request.getCacheKey(), CacheType.DEFAULT, (Bitmap) result.result, false);
        }
        if (fromNetwork) {
            // Reported for network fetches only: 200 on success, -1 when decoding failed, with the
            // elapsed milliseconds as the value.
            StatsEvents.reportEvent("imagedownload", result.isSuccess() ? 200 : -1, 0, 0, (int) result.downloadTime);
        }
        return result;
    }

    /**
     * The path to read for a local image: a file path, file:// or content:// URI; null for http.
     */
    static String localPath(String url) {
        if (url.startsWith("file://")) {
            return url.substring("file://".length());
        }
        if (url.startsWith("/") || StreamOpener.isContentUri(url)) {
            return url;
        }
        return null;
    }

    private static boolean isLocal(String url) {
        return localPath(url) != null;
    }

    private static byte[] download(ImageRequest request, DownloadListener listener, DownloadResult result) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Allows 15 seconds to connect and 20 seconds of silence between reads.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            int status = conn.getResponseCode();
            // Any status outside 200–299 fails with code 4 and is logged; for example, 404 / 100 =
            // 4, which is not 2.
            if (status / 100 != 2) {
                result.errorCode = 4;
                ImageManagerLog.warn(TAG, "http " + status + " for " + request.getUrl());
                return null;
            }
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            // The buffer is presized to Content-Length when the server sends one (getContentLength
            // gives -1 otherwise), else to 16 KB.
            ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? total : 16384);
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    // Checked once per chunk of up to 8 KB. Returning null leaves errorCode at 0,
                    // and load then reports code 1.
                    if (request.isCanceled()) {
                        return null;
                    }
                    out.write(buf, 0, n);
                    if (listener != null) {
                        // Posted once per chunk; total is -1 when the server sent no length, so
                        // listeners can't always compute a fraction.
                        progress(listener, request, out.size(), total);
                    }
                }
            } finally {
                // Closes the stream even on the cancel return; the outer finally disconnects the
                // connection in every case.
                in.close();
            }
            return out.toByteArray();
        } catch (IOException e) {
            ImageManagerLog.warnWithThrowable(TAG, "download failed " + request.getUrl(), e);
            result.errorCode = 3;
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void progress(final DownloadListener listener, final DownloadInfo info, final int done, final int total) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadProgress(info, done, total);
            }
        });
    }

    /**
     * Reads a whole stream and always closes it. A null stream or an IO error gives null, which
     * load turns into code 3.
     */
    private static byte[] readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Decodes into result: animated WebP (types -1 and 2) as an animated drawable, anything else
     * as a bitmap no larger than the request bounds, turned upright by its EXIF orientation.
     */
    static void decode(ImageRequest request, byte[] data, DownloadResult result) {
        // Animated WebP becomes an animated drawable unless imageType is 0. If read doesn't return
        // 0 or no frames are found, decoding falls through to the bitmap path below.
        if (result.imageType == ImageTypeUtils.ImageType.ANIMATED_WEBP && request.imageType != 0) {
            AnimatedWebpImage webp = new AnimatedWebpImage();
            if (webp.read(data) == 0 && webp.getFrameCount() > 0) {
                webp.setCacheKey(request.getCacheKey());
                result.width = webp.getWidth();
                result.height = webp.getHeight();
                result.result = new AnimatedImageDrawable(webp);
                return;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This bounds-only pass reads the size without allocating pixels; a non-positive size
        // means the data can't be decoded, giving code 5.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            result.errorCode = 5;
            return;
        }
        int rotation = result.imageType == ImageTypeUtils.ImageType.JPEG ? ImageOrientation.readJpegOrientation(data) : 0;
        // An EXIF rotation of 90 or 270 swaps the axes. Reported width and height describe the
        // upright image, and the limits are swapped to compare against the stored, unrotated size.
        boolean swap = rotation == 90 || rotation == 270;
        result.width = swap ? opts.outHeight : opts.outWidth;
        result.height = swap ? opts.outWidth : opts.outHeight;
        int sample = 1;
        int maxW = swap ? request.maxHeight : request.maxWidth;
        int maxH = swap ? request.maxWidth : request.maxHeight;
        // Takes the largest power of two that still keeps a side at or above its limit. For a
        // stored 4000x3000 with maxWidth 1000 and no height limit: 4000/2 = 2000 ≥ 1000 gives 2,
        // 4000/4 = 1000 ≥ 1000 gives 4, and 4000/8 = 500 stops the loop, decoding at 1000x750.
        while ((maxW > 0 && opts.outWidth / (sample * 2) >= maxW) || (maxH > 0 && opts.outHeight / (sample * 2) >= maxH)) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        boolean alpha = result.imageType == ImageTypeUtils.ImageType.PNG_A || result.imageType == ImageTypeUtils.ImageType.GIF
                || result.imageType == ImageTypeUtils.ImageType.LOSSLESS_WEBP || result.imageType == ImageTypeUtils.ImageType.EXTENDED_WEBP_WITH_ALPHA
                || result.imageType == ImageTypeUtils.ImageType.ANIMATED_WEBP || result.imageType == ImageTypeUtils.ImageType.UNKNOWN;
        // Formats that may carry transparency, and unknown ones, decode as ARGB_8888. JPEG, opaque
        // PNG, BMP and WebP without alpha use RGB_565, half the bytes per pixel, unless the
        // request sets argb8888.
        opts.inPreferredConfig = request.argb8888 || alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        if (bitmap == null) {
            result.errorCode = 5;
            return;
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself, so the source is recycled only when a new
            // bitmap was made.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        if (request.processor != null) {
            // The processor runs on this worker thread; a null return keeps the unprocessed
            // bitmap.
            Bitmap processed = request.processor.process(bitmap);
            if (processed != null) {
                bitmap = processed;
            }
        }
        result.result = bitmap;
    }
}
